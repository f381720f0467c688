package com.dravato.PhotoEditor.artisticpencil.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

/**
 * Coloured sketch: the photo's colours washed three quarters of the way to white, shaded by the
 * dodge sketch's pencil strokes at three times their darkness.
 */
public class SketchColorFilter {

    public SketchColorFilter(Context context, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int[] pixels = SketchFilter.pixels(bitmap);
        int[] strokes = SketchFilter.dodge(SketchFilter.grey(bitmap), bitmap.getWidth(), bitmap.getHeight(), 7);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], s = Math.max(0, 3 * strokes[i] - 510);
            pixels[i] = Color.rgb((Color.red(c) + 765) * s / 1020, (Color.green(c) + 765) * s / 1020, (Color.blue(c) + 765) * s / 1020);
        }
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
    }
}
