/*
 * Entry point for running the app on the host, and launch helpers shared by the other tests. main
 * runs this class's single test through JUnit, prints each failure's trace and exits with 0 or 1.
 * launch asks the package manager for the launch intent, builds that activity with Robolectric and
 * waits until every laid-out cell shows a thumbnail. await and thumbnail serve the same waiting
 * and inspection in other tests.
 */
package com.tordavex.hackerwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (mvn -q test-compile exec:exec). Robolectric stands in for the device; this class does
 * the host's part: it starts the activity that the manifest names as launcher, lets the thumbnails
 * load and prints the title and what the grid holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Runs only Start's own test, not the other test classes.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status lets the build fail when the run fails.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher activity as the host does and waits for its thumbnails. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is the same intent a home screen uses, so whichever activity the manifest marks as
        // launcher is started without being named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException at once if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        await(() -> loaded(grid));
        return activity;
    }

    /** Runs the main looper until done holds (images are decoded off the main thread), 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 10 s; on timeout await simply returns and leaves it to the caller's
        // assertions to fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives the pool threads time to decode; idle then runs whatever
            // onPostExecute calls they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The thumbnail's bitmap in cell i, or null where none is set. */
    static Bitmap thumbnail(RecyclerView grid, int i) {
        ImageView view = grid.getChildAt(i).findViewById(R.id.thumbnail);
        // The drawable is cast to BitmapDrawable, the kind ImageLoadTask sets; another kind would
        // throw ClassCastException.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean loaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (thumbnail(grid, i) == null) {
                return false;
            }
        }
        // An empty grid does not count as loaded, so await keeps waiting instead of passing with
        // no cells.
        return grid.getChildCount() > 0;
    }

    @Test
    public void run() throws Exception {
        Activity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Grid: " + grid.getChildCount() + " cells in "
                + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns");
        for (int i = 0; i < grid.getChildCount(); i++) {
            Bitmap bitmap = thumbnail(grid, i);
            System.out.println("  cell " + (i + 1) + ": " + (bitmap == null ? "no image"
                    : String.format("image %dx%d, colour #%06X", bitmap.getWidth(),
                            bitmap.getHeight(), bitmap.getPixel(0, 0) & 0xFFFFFF)));
        }
    }
}
