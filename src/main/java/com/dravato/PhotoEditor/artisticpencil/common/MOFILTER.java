package com.dravato.PhotoEditor.artisticpencil.common;

import android.graphics.Bitmap;

import com.dravato.PhotoEditor.artisticpencil.activity.ImageEditingScreen;

/**
 * Pen and ink: black where the dodge sketch has a stroke, with diagonal hatching that grows denser
 * (one, two, then three directions) as the photo gets darker; white paper elsewhere. Each step of
 * ImageEditingScreen.fifthcp above or below 10 hatches grey levels 6 higher or lower.
 */
public class MOFILTER {

    public static Bitmap getBitmapFilter(Bitmap bitmap) {
        int shift = (ImageEditingScreen.fifthcp - 10) * 6;
        int width = bitmap.getWidth();
        int[] grey = SketchFilter.grey(bitmap);
        int[] strokes = SketchFilter.dodge(grey, width, bitmap.getHeight(), 5);
        int[] ink = new int[grey.length];
        for (int i = 0; i < grey.length; i++) {
            int x = i % width, y = i / width;
            boolean dark = strokes[i] < 200
                    || grey[i] < 170 + shift && (x + y) % 6 == 0
                    || grey[i] < 110 + shift && (x - y + grey.length) % 6 == 0
                    || grey[i] < 55 + shift && y % 3 == 0;
            ink[i] = dark ? 30 : 250;
        }
        return SketchFilter.greyBitmap(ink, width, bitmap.getHeight());
    }
}
