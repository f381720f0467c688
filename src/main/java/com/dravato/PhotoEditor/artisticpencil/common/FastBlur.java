package com.dravato.PhotoEditor.artisticpencil.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

public class FastBlur {

    /**
     * Box blur of the given radius, along the rows and then along the columns, each channel on its
     * own; pixels past the border repeat the border pixel. The input is blurred and returned when
     * canReuseInBitmap is true, else it is left unchanged and a blurred copy is returned.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, height, width, width, 1, radius);
        blurLines(pixels, width, height, 1, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Running-sum box blur of each line: lines start lineStep apart, their pixels are step apart
    private static void blurLines(int[] pixels, int lines, int length, int lineStep, int step, int radius) {
        int[] line = new int[length];
        int size = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = line[Math.min(Math.max(i, 0), length - 1)];
                a += Color.alpha(c);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = Color.argb(a / size, r / size, g / size, b / size);
                int in = line[Math.min(i + radius + 1, length - 1)];
                int out = line[Math.max(i - radius, 0)];
                a += Color.alpha(in) - Color.alpha(out);
                r += Color.red(in) - Color.red(out);
                g += Color.green(in) - Color.green(out);
                b += Color.blue(in) - Color.blue(out);
            }
        }
    }
}
