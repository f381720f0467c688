package com.dravato.PhotoEditor.artisticpencil.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dravato.PhotoEditor.artisticpencil.activity.HomeScreen;

import java.io.File;

/**
 * State shared by the screens for as long as the process lives.
 */
public class Share {

    public static int screenWidth;
    public static String Fragment;
    public static Bitmap SAVED_IMAGE;
    public static String IMAGE_PATH = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Artistic Pencil Sketch").getPath();

    /**
     * Returns false, after starting the launcher and finishing the activity, when the app's state
     * is gone (screenWidth is still 0, as after Android killed the process); else true.
     */
    public static boolean RestartApp(Activity activity) {
        if (screenWidth != 0) {
            return true;
        }
        activity.startActivity(new Intent(activity, HomeScreen.class));
        activity.finish();
        return false;
    }

    public static ProgressDialog showProgress(Activity activity, String message) {
        return showProgress1(activity, message);
    }

    /**
     * A non-cancelable progress dialog with the message, not yet shown.
     */
    public static ProgressDialog showProgress1(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
