package com.dravato.PhotoEditor.artisticpencil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.dravato.PhotoEditor.artisticpencil.activity.HomeScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drives the app in Robolectric as a phone would: the screens it opens and closes, and the taps
 * of a finger. Used by the tests and by AppRunner.
 */
public class AppDriver {

    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    // Threads that were there when the app last had no work
    Set<Thread> known = Thread.getAllStackTraces().keySet();

    /** Starts the launcher and answers its photo pick with the file. */
    public Activity open(File photo) {
        screens.push(Robolectric.buildActivity(HomeScreen.class).setup());
        ShadowActivity home = shadowOf(front());
        home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo.getAbsoluteFile())));
        return settle();
    }

    /** The screen in front, or null when the app has closed them all. */
    public Activity front() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** A click on the view of that id name, or, for "name=N", that SeekBar moved to N and let go. */
    public Activity tap(String step) {
        String[] parts = step.split("=");
        Activity activity = front();
        View view = activity.findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + parts[0] + " on " + activity.getClass().getSimpleName());
        }
        if (parts.length == 1) {
            view.performClick();
        } else {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgress(Integer.parseInt(parts[1]));
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        }
        return settle();
    }

    /** Waits until the app's background work is done, then follows the screens it opened or closed. */
    public Activity settle() {
        while (true) {
            boolean busy = busy();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && !busy() && !navigate()) {
                known = Thread.getAllStackTraces().keySet();
                return front();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // AsyncTasks running or queued, or threads the app started (prepareSketches) still alive
    private boolean busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && !known.contains(thread)) {
                return true;
            }
        }
        return false;
    }

    // Closes the screens that finished and starts those asked for; true if anything changed
    private boolean navigate() {
        List<Intent> started = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            for (Intent intent; (intent = shadowOf(screen.get()).getNextStartedActivity()) != null; ) {
                // Another app's screen (the photo pick) has no component here: open() answers it
                if (intent.getComponent() != null) {
                    started.add(intent);
                }
            }
        }
        boolean changed = false;
        while (!screens.isEmpty() && front().isFinishing()) {
            screens.pop().pause().stop().destroy();
            changed = true;
        }
        for (Intent intent : started) {
            if (!screens.isEmpty()) {
                screens.peek().pause().stop();
            }
            try {
                screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return changed || !started.isEmpty();
    }
}
