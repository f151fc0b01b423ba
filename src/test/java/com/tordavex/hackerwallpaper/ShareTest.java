/*
 * Checks sharing through the long-press menu and FileAssetProvider. The share item must start a
 * chooser around an image/jpeg ACTION_SEND whose stream URI names the provider and the asset path.
 * Reading that URI back must give exactly the asset's bytes, and a URI for a path with no asset
 * must fail with FileNotFoundException.
 */
package com.tordavex.hackerwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharingAPhotoSendsAUriThatReadsBackAsItsAsset() throws Exception {
        Activity gallery = Start.launch();
        RecyclerView grid = gallery.findViewById(R.id.recycler);

        // Item 1 of the menu is share, and position 2 is the third cell, hence photo3.jpg below.
        assertTrue(gallery.onContextItemSelected(GalleryGridTest.contextMenu(grid, 2).getItem(1)));
        Intent send = GalleryGridTest.chosen(gallery, R.string.share_using, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        String asset = GalleryGridTest.FOLDER + "photo3.jpg";
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path, and openAssetFile strips
        // the slash between them.
        assertEquals("content://com.tordavex.hackerwallpaper.provider.FileAssetProvider/" + asset,
                uri.toString());
        // openInputStream goes through openAssetFile, so equal bytes show that the URI leads to
        // the right asset.
        assertArrayEquals(GalleryGridTest.read(gallery.getAssets().open(asset)),
                GalleryGridTest.read(gallery.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void aUriThatNamesNoAssetCannotBeRead() throws Exception {
        try {
            // No activity is needed here; the application's resolver reaches the provider declared
            // for this authority.
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(
                    "content://com.tordavex.hackerwallpaper.provider.FileAssetProvider/none.jpg"));
            fail();
        } catch (FileNotFoundException e) {
            // The message is passed as the assertion text, so a failure shows the message that
            // actually came back.
            assertTrue(e.getMessage(), e.getMessage().startsWith("No asset none.jpg"));
        }
    }
}
