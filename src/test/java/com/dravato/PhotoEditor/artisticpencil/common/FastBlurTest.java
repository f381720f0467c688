/*
 * Checks FastBlur.doBlur on small bitmaps under Robolectric: a black-to-white edge must become a
 * rising ramp only within the radius, a single colour must survive unchanged, and the boolean
 * argument picks between a new bitmap and blurring the input in place.
 */
package com.dravato.PhotoEditor.artisticpencil.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastBlurTest {

    // 40x4, black on the left half, white on the right
    static Bitmap edge() {
        Bitmap bitmap = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 4; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void aSharpEdgeIsSoftenedOverTheRadius() {
        Bitmap blurred = FastBlur.doBlur(edge(), 5, false);
        // With radius 5, x=14 reaches only to x=19 and x=25 back only to x=20, so both keep their
        // pure colour.
        assertEquals(Color.BLACK, blurred.getPixel(14, 2));
        assertEquals(Color.WHITE, blurred.getPixel(25, 2));
        int last = -1;
        // Every column between must be strictly brighter than the last and neither pure black nor
        // pure white.
        for (int x = 15; x <= 24; x++) {
            int level = Color.red(blurred.getPixel(x, 2));
            assertTrue("softened at " + x, level > last && level > 0 && level < 255);
            last = level;
        }
    }

    @Test
    public void aFlatImageStaysFlat() {
        Bitmap flat = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(120, 60, 200));
        Bitmap blurred = FastBlur.doBlur(flat, 7, false);
        // Samples a diagonal, x=0,7,14,21,28 against y=19,16,12,9,5, so a bottom corner is
        // included.
        for (int x = 0; x < 30; x += 7) {
            assertEquals(Color.rgb(120, 60, 200), blurred.getPixel(x, 19 - x / 2));
        }
    }

    @Test
    public void theFlagDecidesWhetherTheInputIsChanged() {
        Bitmap input = edge();
        Bitmap copy = FastBlur.doBlur(input, 3, false);
        assertNotSame(input, copy);
        assertEquals(Color.BLACK, input.getPixel(19, 0));
        // Blurring in place returns the input itself, so its edge pixel must now match the earlier
        // copy.
        assertSame(input, FastBlur.doBlur(input, 3, true));
        assertEquals(copy.getPixel(19, 0), input.getPixel(19, 0));
    }
}
