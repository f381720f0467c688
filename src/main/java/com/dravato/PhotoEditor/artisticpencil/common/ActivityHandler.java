package com.dravato.PhotoEditor.artisticpencil.common;

import android.app.Activity;
import android.content.Context;

/**
 * Handed to the sketch filters by the editing screen, which builds it from itself.
 */
public class ActivityHandler {

    public ActivityHandler(Activity activity, Context context) {
    }
}
