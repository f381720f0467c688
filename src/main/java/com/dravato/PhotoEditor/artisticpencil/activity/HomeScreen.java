/*
 * Asks another app for an image through an ACTION_GET_CONTENT pick, copies the chosen file's bytes
 * into a crop folder under the app's private files, stores the screen width in Share, and starts
 * ImageEditingScreen with that folder's path in the "cropfile" extra before closing itself. A
 * cancelled pick, an empty result or a failed copy only closes the screen.
 */
package com.dravato.PhotoEditor.artisticpencil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dravato.PhotoEditor.artisticpencil.share.Share;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Start of the app: asks Android for a photo and opens it in ImageEditingScreen.
 */
public class HomeScreen extends AppCompatActivity {

    static final int PICK_IMAGE = 1;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The pick is asked for only on a first start; after a re-creation with saved state, the
        // pending pick still answers through onActivityResult.
        if (bundle == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // The bytes are copied unchanged, so the EXIF orientation still reaches the editor.
        File folder = new File(getFilesDir(), "crop");
        folder.mkdirs();
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(new File(folder, "profile.png"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Set before the editor starts, because Share.RestartApp takes a width of 0 as lost state.
        Share.screenWidth = getResources().getDisplayMetrics().widthPixels;
        startActivity(new Intent(this, ImageEditingScreen.class).putExtra("cropfile", folder.getAbsolutePath()));
        finish();
    }
}
