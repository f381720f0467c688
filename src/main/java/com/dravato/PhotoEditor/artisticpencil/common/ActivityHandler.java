package com.dravato.PhotoEditor.artisticpencil.common;

import android.app.Activity;
import android.content.Context;

/**
 * Handed to the sketch filters by the editing screen: the screen and its context.
 */
public class ActivityHandler {

    Activity activity;
    Context context;

    public ActivityHandler(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
