/*
 * Builds a contour sketch from grey levels given by SketchFilter.grey: a 3x3 Sobel gradient at
 * each pixel, and white minus that gradient's size scaled by thirdcp/100, turned back into a grey
 * bitmap.
 */
package com.dravato.PhotoEditor.artisticpencil.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravato.PhotoEditor.artisticpencil.activity.ImageEditingScreen;

/**
 * Contour sketch: dark lines as strong as the grey image's Sobel gradient, scaled by
 * ImageEditingScreen.thirdcp (35 faint to 125 heavy).
 */
public class CSketchFilter {

    public CSketchFilter(Context context, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int weight = ImageEditingScreen.thirdcp;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] grey = SketchFilter.grey(bitmap);
        int[] sketch = new int[grey.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Neighbours clamp at the border, so edge pixels reuse themselves and a flat area
                // at the frame gives no gradient.
                int l = Math.max(x - 1, 0), r = Math.min(x + 1, width - 1);
                int u = Math.max(y - 1, 0) * width, d = Math.min(y + 1, height - 1) * width, m = y * width;
                int gx = grey[u + r] + 2 * grey[m + r] + grey[d + r] - grey[u + l] - 2 * grey[m + l] - grey[d + l];
                int gy = grey[d + l] + 2 * grey[d + x] + grey[d + r] - grey[u + l] - 2 * grey[u + x] - grey[u + r];
                // Example: weight 90 and |gx|+|gy| = 200 gives 180, so level 75; at that weight,
                // sums of 284 or more go fully black.
                sketch[m + x] = 255 - Math.min(255, (Math.abs(gx) + Math.abs(gy)) * weight / 100);
            }
        }
        return SketchFilter.greyBitmap(sketch, width, height);
    }
}
