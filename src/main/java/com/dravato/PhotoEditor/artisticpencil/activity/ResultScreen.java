/*
 * Shows Share.SAVED_IMAGE, the bitmap the editor stored when saving, in the iv_result view; the
 * screen adds no controls, so back closes it.
 */
package com.dravato.PhotoEditor.artisticpencil.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dravato.PhotoEditor.artisticpencil.R;
import com.dravato.PhotoEditor.artisticpencil.share.Share;

/**
 * Shows the picture just saved; back closes it.
 */
public class ResultScreen extends AppCompatActivity {

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        ((ImageView) findViewById(R.id.iv_result)).setImageBitmap(Share.SAVED_IMAGE);
    }
}
