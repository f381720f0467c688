package com.dravato.PhotoEditor.artisticpencil.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravato.PhotoEditor.artisticpencil.activity.ImageEditingScreen;

/**
 * Shaded pencil: broad dodge strokes over the photo's own shading, whose depth is
 * ImageEditingScreen.secp (60 light to 200 deep).
 */
public class SketchFilter2 {

    public SketchFilter2(Context context, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int depth = ImageEditingScreen.secp;
        int[] grey = SketchFilter.grey(bitmap);
        int[] sketch = SketchFilter.dodge(grey, bitmap.getWidth(), bitmap.getHeight(), 10);
        for (int i = 0; i < sketch.length; i++) {
            sketch[i] = sketch[i] * (255 - (255 - grey[i]) * depth / 255) / 255;
        }
        return SketchFilter.greyBitmap(sketch, bitmap.getWidth(), bitmap.getHeight());
    }
}
