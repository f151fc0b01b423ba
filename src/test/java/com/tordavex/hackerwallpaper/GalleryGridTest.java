/*
 * Robolectric tests of the launcher's thumbnail grid and of the loader. They check the column
 * count derived from the display, one cell per thumbnail with matching pixels, and ImageLoadTask
 * on a recycled view and on a missing asset. The static helpers, which decode assets, read
 * streams, build the long-press menu and unwrap a chooser, are also used by PhotoContentTest,
 * ShareTest and WallpaperTest.
 */
package com.tordavex.hackerwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    /**
     * The asset folder of the gallery photos; Gallery216814_Content builds its paths from the same
     * prefix.
     */
    static final String FOLDER = "Gallery216814/gallery_1030377_881776_216814/";

    static Bitmap asset(Activity activity, String path) throws Exception {
        // Decodes the asset directly, without BitmapLoader, to give expected pixels to compare
        // with what the app shows.
        return BitmapFactory.decodeStream(activity.getAssets().open(path));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8 KiB at a time until read returns -1 at end of stream; the stream is closed
        // afterwards, so callers pass in a fresh one.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The context menu that a long press on the cell at position opens. */
    static ContextMenuBuilder contextMenu(RecyclerView grid, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(grid.getContext());
        // createContextMenu fills the builder through the cell's context-menu callbacks, as a long
        // press would, without any touch event.
        grid.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /** The intent inside the chooser that the activity started next, after checking both. */
    static Intent chosen(Activity activity, int titleRes, String action) {
        // getNextStartedActivity takes the next recorded start off Robolectric's list, so
        // successive calls see successive starts and none is checked twice.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(titleRes), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT, and its own action and title are
        // checked first.
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, chosen.getAction());
        return chosen;
    }

    @Test
    public void startShowsEveryThumbnailInColumnsFromTheDisplay() throws Exception {
        Activity activity = Start.launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] thumbnails = activity.getResources()
                .getStringArray(R.array.Gallery216814_photo_index_files);

        assertEquals(activity.getString(R.string.Gallery216814_activity_title), activity.getTitle());
        // The default display is 320x470: cells of min(320, 470) / 3 = 106 fit 3.02 times across,
        // so the count rises to 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // getChildCount counts only cells that are laid out, so this equality holds only while
        // every thumbnail fits on the screen.
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            assertEquals(80, grid.getChildAt(i).findViewById(R.id.thumbnail).getLayoutParams().width);
            // One corner pixel against the direct decode shows each cell got its own asset and in
            // the array's order.
            assertEquals(asset(activity, FOLDER + thumbnails[i]).getPixel(0, 0),
                    Start.thumbnail(grid, i).getPixel(0, 0));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDisplayThatCellsFillExactlyKeepsItsColumnCount() throws Exception {
        RecyclerView grid = Start.launch().findViewById(R.id.recycler);
        // 720x1280: cells of 240 fit 3 times exactly.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // 720 / 3 = 240 with no remainder, so no column loses or gains a pixel.
        assertEquals(240, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void aLoadedImageGoesOnlyToTheViewStillWaitingForItAndIsThenCached() throws Exception {
        Activity activity = Start.launch();
        BitmapLoader loader = BitmapLoader.from(activity);
        ImageView recycled = new ImageView(activity);
        // The task is for photo2, but the tag set next names photo3, as in a cell that was rebound
        // before its load finished.
        ImageLoadTask task = new ImageLoadTask(recycled, FOLDER + "photo2_thumb.jpg");
        recycled.setTag(FOLDER + "photo3_thumb.jpg");

        // A fresh loader has an empty cache, so load returns null and starts the task.
        assertNull(loader.load(FOLDER + "photo2_thumb.jpg", task));
        // get waits for doInBackground; onPostExecute is posted to the main looper, and idle then
        // runs it.
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The tags differ, so the drawable is withheld and the tag stays as it was.
        assertNull(recycled.getDrawable());
        assertEquals(FOLDER + "photo3_thumb.jpg", recycled.getTag());
        // A cache hit never touches the task, so null is allowed; decode stored photo2 even though
        // no view took it.
        assertNotNull(loader.load(FOLDER + "photo2_thumb.jpg", null));

        ImageView waiting = new ImageView(activity);
        waiting.setTag(FOLDER + "missing.jpg");
        ImageLoadTask missing = new ImageLoadTask(waiting, FOLDER + "missing.jpg");
        // Here the tag matches, but decode throws on the missing asset, so the result is null and
        // the view still gets nothing.
        loader.load(FOLDER + "missing.jpg", missing);
        assertNull(missing.get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(waiting.getDrawable());
    }
}
