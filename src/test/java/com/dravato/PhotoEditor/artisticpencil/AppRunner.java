/*
 * Runs the app under Robolectric from the command line: AppDriver opens the photo named by the
 * photo property, then each comma-separated step of the taps property is applied, printing the
 * screen reached and the text of any new toast. Afterwards every PNG in Share.IMAGE_PATH is copied
 * into target/run, and, if a screen is still open, its window is drawn into target/run/screen.png.
 */
package com.dravato.PhotoEditor.artisticpencil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravato.PhotoEditor.artisticpencil.share.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Runs the app as a phone would; not part of the test run, started by name:
 * mvn -B -q test -Dtest=AppRunner -Dphoto=some.jpg -Dtaps=pencil3,iv_save
 * Each step is a view id name (a click) or id=N (that SeekBar moved to N and let go).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        // Toasts seen so far: a higher count after a step means it showed at least one, and only
        // the latest text is printed.
        int toasts = 0;
        Activity screen = app.open(new File(System.getProperty("photo")));
        System.out.println("photo -> " + screen.getClass().getSimpleName());
        for (String step : System.getProperty("taps", "").split(",")) {
            // A missing or empty taps property splits into one empty step, which is skipped here.
            if (step.isEmpty()) {
                continue;
            }
            screen = app.tap(step);
            System.out.println(step + " -> " + (screen == null ? "the app closed" : screen.getClass().getSimpleName()));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        File out = new File("target/run");
        out.mkdirs();
        // listFiles gives null when the folder doesn't exist, which is taken as no files.
        File[] saved = new File(Share.IMAGE_PATH).listFiles((dir, name) -> name.endsWith(".png"));
        for (File file : saved == null ? new File[0] : saved) {
            File copy = new File(out, file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("saved picture: " + copy.getAbsolutePath());
        }
        // The last step may close every screen, leaving nothing to draw.
        if (screen == null) {
            return;
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File screenshot = new File(out, "screen.png");
        try (OutputStream stream = new FileOutputStream(screenshot)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + screenshot.getAbsolutePath());
    }
}
