package com.dravato.PhotoEditor.artisticpencil.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import com.dravato.PhotoEditor.artisticpencil.activity.ImageEditingScreen;

/**
 * Pencil sketch: the grey image colour-dodged by its blurred negative, with the strokes darkened by
 * ImageEditingScreen.firstcp (60 gives them as they are, 180 three times as dark). Its static steps
 * serve the other filters too.
 */
public class SketchFilter {

    public SketchFilter(Context context, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int strength = ImageEditingScreen.firstcp;
        int[] sketch = dodge(grey(bitmap), bitmap.getWidth(), bitmap.getHeight(), 4);
        for (int i = 0; i < sketch.length; i++) {
            sketch[i] = 255 - Math.min(255, (255 - sketch[i]) * strength / 60);
        }
        return greyBitmap(sketch, bitmap.getWidth(), bitmap.getHeight());
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    // Grey level (0 to 255) of each pixel
    static int[] grey(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (77 * Color.red(c) + 150 * Color.green(c) + 29 * Color.blue(c)) >> 8;
        }
        return pixels;
    }

    // Opaque grey bitmap of the given levels
    static Bitmap greyBitmap(int[] levels, int width, int height) {
        int[] pixels = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            pixels[i] = Color.rgb(levels[i], levels[i], levels[i]);
        }
        return Bitmap.createBitmap(pixels, width, height, Config.ARGB_8888);
    }

    // Levels blurred by FastBlur with the given radius
    static int[] blur(int[] levels, int width, int height, int radius) {
        Bitmap blurred = FastBlur.doBlur(greyBitmap(levels, width, height), radius, false);
        int[] pixels = pixels(blurred);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.red(pixels[i]);
        }
        return pixels;
    }

    // Each level colour-dodged by the blurred negative: white where flat, strokes at edges
    static int[] dodge(int[] levels, int width, int height, int radius) {
        int[] negative = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            negative[i] = 255 - levels[i];
        }
        int[] top = blur(negative, width, height, radius);
        for (int i = 0; i < levels.length; i++) {
            top[i] = top[i] == 255 ? 255 : Math.min(255, (levels[i] << 8) / (255 - top[i]));
        }
        return top;
    }
}
