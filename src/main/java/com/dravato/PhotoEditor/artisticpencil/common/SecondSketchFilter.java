package com.dravato.PhotoEditor.artisticpencil.common;

import android.graphics.Bitmap;

import com.dravato.PhotoEditor.artisticpencil.activity.ImageEditingScreen;

/**
 * Simple line sketch: lines where a pixel is darker than its blurred surroundings, that difference
 * multiplied by ImageEditingScreen.sixcp (1 faint to 16 bold).
 */
public class SecondSketchFilter {

    public Bitmap getSimpleSketch(Bitmap bitmap) {
        int gain = ImageEditingScreen.sixcp;
        int[] grey = SketchFilter.grey(bitmap);
        int[] sketch = SketchFilter.blur(grey, bitmap.getWidth(), bitmap.getHeight(), 3);
        for (int i = 0; i < sketch.length; i++) {
            sketch[i] = 255 - Math.min(255, Math.max(0, sketch[i] - grey[i]) * gain);
        }
        return SketchFilter.greyBitmap(sketch, bitmap.getWidth(), bitmap.getHeight());
    }
}
