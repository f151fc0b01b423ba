/*
 * Walks through opening a photo: a tap on the fourth cell must start Gallery216814_Content with
 * index 3. That activity is then built from the same intent and must show photo4.jpg at full size.
 * Width, height and a corner pixel are compared with a direct decode of the asset.
 */
package com.tordavex.hackerwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoContentTest {

    @Test
    public void tappingAThumbnailOpensItsFullSizePhoto() throws Exception {
        Activity gallery = Start.launch();
        RecyclerView grid = gallery.findViewById(R.id.recycler);

        // Position 3 is the fourth cell, hence photo4.jpg below; performClick runs the cell's
        // click handling at once, on this thread.
        grid.getChildAt(3).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery216814_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("index_position", -1));

        // setup runs create, start and resume with the recorded intent, so its extra reaches
        // onCreate.
        Activity content = Robolectric.buildActivity(Gallery216814_Content.class, started).setup().get();
        // The ImageView is what onCreate passed to setContentView, so it is the only child of the
        // content frame.
        ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content))
                .getChildAt(0);
        // The photo is decoded on the thread pool; await keeps running the main looper until
        // onPostExecute has set it.
        Start.await(() -> photo.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        Bitmap expected = GalleryGridTest.asset(gallery, GalleryGridTest.FOLDER + "photo4.jpg");
        assertEquals(expected.getWidth(), shown.getWidth());
        assertEquals(expected.getHeight(), shown.getHeight());
        assertEquals(expected.getPixel(0, 0), shown.getPixel(0, 0));
    }
}
