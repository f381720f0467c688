/*
 * Tests the editing screen by driving the app through AppDriver: a generated photo is picked,
 * style buttons and sliders are tapped, and the shown bitmap, the static slider fields, the saved
 * PNG files and the toasts are checked. ImageEditingScreen's static fields outlive each test, so
 * they are set back before every one. The last test calls the colour-dodge, invert and sepia
 * helpers directly on one-pixel bitmaps.
 */
package com.dravato.PhotoEditor.artisticpencil.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.dravato.PhotoEditor.artisticpencil.AppDriver;
import com.dravato.PhotoEditor.artisticpencil.R;
import com.dravato.PhotoEditor.artisticpencil.share.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageEditingScreenTest {

    /**
     * View id names of the ten style buttons, in the order that the items array of
     * eachStyleShowsItsOwnResult follows.
     */
    static final String[] STYLES = {"pencil4", "pencil5", "pencil6", "pencil3", "pencil10", "pencil2", "color1", "color2", "sepia", "sepia2"};

    /**
     * Tests that open several photos make fresh drivers instead, so each photo starts on its own
     * stack of screens.
     */
    AppDriver app = new AppDriver();

    @Before
    public void resetSliderValues() {
        // Without this, values left by eachSliderRerunsItsStyle, such as firstcp 60 or fifthcp 3,
        // would carry into the tests that follow it.
        ImageEditingScreen.item = 1;
        ImageEditingScreen.firstcp = 120;
        ImageEditingScreen.secp = 140;
        ImageEditingScreen.thirdcp = 90;
        ImageEditingScreen.sixcp = 15;
        ImageEditingScreen.fifthcp = 10;
    }

    // A landscape photo: sky, sun, grass, and a red block marking its top-left corner
    static File photo(int orientation) throws IOException {
        // The tests expect this size halved, 320x240, on the editor.
        int w = 640, h = 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.rgb(90, 160, 220));
        paint.setColor(Color.rgb(230, 200, 40));
        canvas.drawCircle(w * 0.6f, h * 0.5f, h * 0.3f, paint);
        paint.setColor(Color.rgb(40, 120, 50));
        canvas.drawRect(0, h * 0.75f, w, h, paint);
        paint.setColor(Color.RED);
        // The block is 80x60 here and 40x30 once halved, so points 5 pixels in from a corner fall
        // inside it after any turn.
        canvas.drawRect(0, 0, w / 8f, h / 8f, paint);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG, so the EXIF tag below can be written; isRed's loose bounds allow for the
            // colour shift of compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Orientation 0 writes no tag, so the photo shows as drawn.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    ImageEditingScreen openEditor() throws IOException {
        return (ImageEditingScreen) app.open(photo(0));
    }

    static Bitmap shown(ImageEditingScreen editor) {
        // The bitmap now on the editor's main image view; assertSame checks on it tell which
        // bitmap the editor chose to show.
        return ((BitmapDrawable) editor.mainImage.getDrawable()).getBitmap();
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static boolean isRed(Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        return Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80;
    }

    static List<String> pngs() {
        // list gives null when the folder doesn't exist, which counts as no files; the lists are
        // compared before and after a save.
        String[] names = new File(Share.IMAGE_PATH).list((dir, name) -> name.endsWith(".png"));
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void openingAPhotoShowsItReducedToTheScreenWidth() throws IOException {
        ImageEditingScreen editor = openEditor();
        assertEquals(320, shown(editor).getWidth());
        assertEquals(240, shown(editor).getHeight());
        // The red corner stays at the top left, so a photo with no EXIF tag is not turned.
        assertTrue(isRed(shown(editor), 5, 5));
    }

    @Test
    public void exifOrientationTurnsThePhoto() throws IOException {
        // 3: turned 180, the red corner goes to the bottom right; 6: 90, top right; 8: -90, bottom left
        int[][] cases = {{3, 315, 235}, {6, 235, 5}, {8, 5, 315}};
        for (int[] c : cases) {
            // A fresh driver for each case, so each photo opens on its own screen stack.
            Bitmap bitmap = shown((ImageEditingScreen) new AppDriver().open(photo(c[0])));
            // A quarter turn (6 or 8) swaps the halved 320x240 into 240x320; a half turn (3) stays
            // 320 wide.
            assertEquals(c[0] == 3 ? 320 : 240, bitmap.getWidth());
            assertTrue("orientation " + c[0], isRed(bitmap, c[1], c[2]));
        }
    }

    @Test
    public void eachStyleShowsItsOwnResult() throws IOException {
        // item after each style: the pencil styles set 2 to 7, the others leave it as it was
        int[] items = {2, 3, 4, 5, 6, 7, 7, 7, 7, 7};
        Map<String, int[]> results = new HashMap<>();
        int[] photo = null;
        for (int i = 0; i < STYLES.length; i++) {
            AppDriver driver = new AppDriver();
            // A fresh driver for each style, so every style starts from the untouched photo and
            // item 1.
            ImageEditingScreen editor = (ImageEditingScreen) driver.open(photo(0));
            // Read before the tap, to check afterwards that the style left originalBitmap's pixels
            // as they were.
            photo = pixels(editor.originalBitmap);
            driver.tap(STYLES[i]);
            results.put(STYLES[i], pixels(shown(editor)));
            assertEquals(STYLES[i], items[i], ImageEditingScreen.item);
            assertArrayEquals("the photo stays as it was", photo, pixels(editor.originalBitmap));
            // Every style button must be enabled again once the style's work has settled.
            for (int id : new int[]{R.id.pencil4, R.id.pencil5, R.id.pencil6, R.id.pencil3, R.id.pencil10, R.id.pencil2, R.id.color1, R.id.color2, R.id.sepia, R.id.sepia2}) {
                assertTrue(STYLES[i] + " leaves every style button enabled", editor.findViewById(id).isEnabled());
            }
        }
        for (String style : STYLES) {
            // photo holds the last run's pixels; every run decodes the same generated JPEG, so it
            // stands for all of them.
            assertFalse(style + " differs from the photo", Arrays.equals(photo, results.get(style)));
            for (String other : STYLES) {
                // Pairwise: no two styles may give identical pixels.
                assertTrue(style + " differs from " + other, style.equals(other) || !Arrays.equals(results.get(style), results.get(other)));
            }
        }
        // pencil3 made by its task once more, after a task has closed its dialog
        AppDriver driver = new AppDriver();
        ImageEditingScreen editor = (ImageEditingScreen) driver.open(photo(0));
        for (int i = 0; i < 2; i++) {
            // Each run is settled before the next, so the second starts after the first has closed
            // its dialog; the picture must still be pencil3Bitmap and the dialog hidden.
            editor.new GrayscaleBlendTask().execute();
            driver.settle();
        }
        assertSame(editor.pencil3Bitmap, shown(editor));
        assertFalse(editor.ringProgressDialog.isShowing());
    }

    @Test
    public void eachSliderRerunsItsStyle() throws IOException {
        // style, its slider let go at another value
        String[][] cases = {{"pencil4", "firstopacity=0"}, {"pencil5", "secondopacity=140"}, {"pencil6", "thirdopacity=0"},
                {"pencil3", "opacity=20"}, {"pencil2", "sixthopacity=0"}, {"pencil10", "fifthopacity=3"}};
        // For each case the style is applied, its shown bitmap kept, and then its slider is moved;
        // the slider must show a new bitmap object with different pixels.
        for (String[] c : cases) {
            AppDriver driver = new AppDriver();
            ImageEditingScreen editor = (ImageEditingScreen) driver.open(photo(0));
            driver.tap(c[0]);
            Bitmap before = shown(editor);
            driver.tap(c[1]);
            assertNotSame(c[1] + " reruns " + c[0], before, shown(editor));
            assertFalse(c[1] + " changes " + c[0], Arrays.equals(pixels(before), pixels(shown(editor))));
        }
        // The statics keep the last values set: firstopacity 0 gives firstcp 60, secondopacity 140
        // gives secp 200, thirdopacity 0 gives thirdcp 35, sixthopacity 0 gives sixcp 1, and
        // fifthopacity 3 gives fifthcp 3.
        assertEquals(60, ImageEditingScreen.firstcp);
        assertEquals(200, ImageEditingScreen.secp);
        assertEquals(35, ImageEditingScreen.thirdcp);
        assertEquals(1, ImageEditingScreen.sixcp);
        assertEquals(3, ImageEditingScreen.fifthcp);
    }

    @Test
    public void noEffectShowsThePhotoAgain() throws IOException {
        ImageEditingScreen editor = openEditor();
        app.tap("pencil4");
        app.tap("none_effect");
        // No effect puts back the very photo bitmap, not a copy, and sets item back to 1.
        assertSame(editor.originalBitmap, shown(editor));
        assertEquals(1, ImageEditingScreen.item);
    }

    @Test
    public void saveWithNoStyleIsRefused() throws IOException {
        ImageEditingScreen editor = openEditor();
        List<String> before = pngs();
        // Saving right after opening stays on the editor, shows a toast asking for a style and
        // writes no file.
        assertSame(editor, app.tap("iv_save"));
        assertEquals("Please choose any style", ShadowToast.getTextOfLatestToast());
        assertEquals(before, pngs());
    }

    @Test
    public void saveWritesTheShownImageAndOpensTheResult() throws IOException {
        ImageEditingScreen editor = openEditor();
        app.tap("pencil3");
        List<String> before = pngs();
        // Save opens ResultScreen, which AppDriver returns as the front screen.
        ResultScreen result = (ResultScreen) app.tap("iv_save");
        List<String> saved = pngs();
        // The new files are those not there before, and exactly one must appear.
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertEquals("Image save sucessfully", ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(new File(Share.IMAGE_PATH, saved.get(0)).getPath());
        assertArrayEquals(pixels(Share.SAVED_IMAGE), pixels(png));
        // what was shown: the pencil3 sketch, drawn at the size of the editor's picture
        assertEquals(editor.pencil3Bitmap.getPixel(100, 100), png.getPixel(100, 100));
        assertSame(Share.SAVED_IMAGE, ((BitmapDrawable) ((ImageView) result.findViewById(R.id.iv_result)).getDrawable()).getBitmap());
        // a folder that can't be made: the user is told and stays on the editor
        String folder = Share.IMAGE_PATH;
        // A path under a regular file (a temp JPEG) cannot be made as a folder, so the save fails.
        Share.IMAGE_PATH = new File(photo(0), "pictures").getPath();
        // IMAGE_PATH is static and read by the other tests, so it is put back even when an
        // assertion fails.
        try {
            AppDriver driver = new AppDriver();
            driver.open(photo(0));
            driver.tap("pencil3");
            assertTrue(driver.tap("iv_save") instanceof ImageEditingScreen);
            assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        } finally {
            Share.IMAGE_PATH = folder;
        }
    }

    @Test
    public void backClosesTheEditor() throws IOException {
        ImageEditingScreen editor = openEditor();
        app.tap("iv_back");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorWithTheAppStateGoneRestartsTheApp() {
        // A screenWidth of 0 is what Share.RestartApp takes as lost state.
        Share.screenWidth = 0;
        // The photo path doesn't exist and the screen is only created; create() alone must finish
        // it and start HomeScreen.
        ImageEditingScreen editor = Robolectric.buildActivity(ImageEditingScreen.class, new Intent().putExtra("cropfile", "/nowhere")).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colorDodgeInvertAndSepiaFollowTheirNumbers() {
        ImageEditingScreen editor = Robolectric.buildActivity(ImageEditingScreen.class).get();
        // Each row holds the bottom level, the top level and the expected level. The expected
        // values fit bottom*256/(255-top) capped at 255: 100 under 128 gives 25600/127 = 201, 200
        // under 200 gives 930 and is capped to 255, and a top of 255 gives 255.
        int[][] dodges = {{100, 128, 201}, {200, 200, 255}, {30, 255, 255}};
        for (int[] d : dodges) {
            Bitmap top = Bitmap.createBitmap(new int[]{Color.rgb(d[1], d[1], d[1])}, 1, 1, Bitmap.Config.ARGB_8888);
            Bitmap bottom = Bitmap.createBitmap(new int[]{Color.rgb(d[0], d[0], d[0])}, 1, 1, Bitmap.Config.ARGB_8888);
            assertEquals(Color.rgb(d[2], d[2], d[2]), editor.ColorDodgeBlend(top, bottom).getPixel(0, 0));
        }
        // Each colour channel becomes 255 minus itself and alpha stays: 0x33 becomes 0xCC, 0x66
        // becomes 0x99, and 0x99 becomes 0x66.
        assertEquals(0xFFCC9966, editor.invert(Bitmap.createBitmap(new int[]{0xFF336699}, 1, 1, Bitmap.Config.ARGB_8888)).getPixel(0, 0));
        // Each row holds a grey level, then the expected red, green and blue, each checked within
        // 2; white keeps a lower blue of 239.
        int[][] sepias = {{128, 173, 154, 120}, {255, 255, 255, 239}};
        for (int[] s : sepias) {
            int c = editor.ConvertToSepia(Bitmap.createBitmap(new int[]{Color.rgb(s[0], s[0], s[0])}, 1, 1, Bitmap.Config.ARGB_8888)).getPixel(0, 0);
            assertEquals(s[1], Color.red(c), 2);
            assertEquals(s[2], Color.green(c), 2);
            assertEquals(s[3], Color.blue(c), 2);
        }
    }
}
