/*
 * Makes coloured pencil lines by splitting the photo into red, green and blue levels, dodging each
 * with SketchFilter.dodge at radius 7 on its own, and packing the three results back into pixels.
 */
package com.dravato.PhotoEditor.artisticpencil.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

/**
 * Coloured pencil lines on white: each colour channel dodged by its own blurred negative, so the
 * strokes keep the photo's colours.
 */
public class SketchColorFilter2 {

    public SketchColorFilter2(Context context, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = SketchFilter.pixels(bitmap);
        int[][] channels = new int[3][pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            channels[0][i] = Color.red(pixels[i]);
            channels[1][i] = Color.green(pixels[i]);
            channels[2][i] = Color.blue(pixels[i]);
        }
        for (int c = 0; c < 3; c++) {
            // dodge returns a new array, which replaces the channel.
            channels[c] = SketchFilter.dodge(channels[c], width, height, 7);
        }
        for (int i = 0; i < pixels.length; i++) {
            // Color.rgb makes every pixel opaque, so the photo's alpha is dropped.
            pixels[i] = Color.rgb(channels[0][i], channels[1][i], channels[2][i]);
        }
        return Bitmap.createBitmap(pixels, width, height, Config.ARGB_8888);
    }
}
