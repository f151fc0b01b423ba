/*
 * Tests the set-as-wallpaper item of the long-press menu. With storage permission it copies the
 * photo into a folder under Pictures, registers the copy in MediaStore and offers it through an
 * ATTACH_DATA chooser. Without the permission it asks first, through a rationale dialog if one is
 * wanted, and a denial copies nothing. When no app takes ATTACH_DATA, the system picker opens, or
 * below KitKat the asset is set directly through WallpaperManager. Every test starts from a newly
 * launched gallery whose thumbnails have loaded.
 */
package com.tordavex.hackerwallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private Activity gallery;
    private RecyclerView grid;

    @Before
    public void start() throws Exception {
        // Runs before each test, so no state carries over between tests through the activity.
        gallery = Start.launch();
        grid = gallery.findViewById(R.id.recycler);
    }

    private boolean setAsWallpaper(int position) {
        // Item 0 of the long-press menu is set-as-wallpaper.
        return gallery.onContextItemSelected(GalleryGridTest.contextMenu(grid, position).getItem(0));
    }

    private File copy(String name) {
        // The expected copy location, compared exactly, folder name and capitals included.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Hacker WAllpaper HD/" + name);
    }

    /** Checks the set-as chooser that was started next and the copy of the photo it offers. */
    private void assertSetAsChooser(String copyName, String photo) throws Exception {
        Intent attach = GalleryGridTest.chosen(gallery, R.string.set_as_chooser_title,
                Intent.ACTION_ATTACH_DATA);
        Uri row = attach.getData();
        // The data URI with its last segment, the row id, removed must be the external images
        // table, so the URI is a MediaStore row.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
                row.toString().substring(0, row.toString().lastIndexOf('/')));
        List<InsertStatement> inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
        // The last insert is the newest copy, and its DATA column must hold the copy's absolute
        // path.
        assertEquals(copy(copyName).getAbsolutePath(), inserts.get(inserts.size() - 1)
                .getContentValues().get(MediaStore.Images.Media.DATA));
        // Equal bytes show the file is the asset copied as it is, not a re-encoded bitmap.
        assertArrayEquals(GalleryGridTest.read(gallery.getAssets().open(GalleryGridTest.FOLDER + photo)),
                GalleryGridTest.read(new FileInputStream(copy(copyName))));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersACopyOfThePhoto() throws Exception {
        // Both items have item id 1 (set-as in group 1, share in group 3), so only the group tells
        // them apart.
        ContextMenuBuilder menu = GalleryGridTest.contextMenu(grid, 1);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(1, menu.getItem(0).getItemId());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(1, menu.getItem(1).getItemId());

        // Without the permission, the item requests it instead of copying; request code 2 links
        // the later result back to this request.
        assertTrue(gallery.onContextItemSelected(menu.getItem(0)));
        PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        // Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS intent; taking
        // it here leaves the chooser as the next start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(gallery).getNextStartedActivity().getAction());

        // The permission is granted before the result arrives, as after a user allows it, so the
        // copy can be written.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        // Position 1 is photo2.jpg, and the first copy is named wallpaper.jpg.
        assertSetAsChooser("wallpaper.jpg", "photo2.jpg");

        // Granted now: another photo is copied at once, beside the first under the next free name.
        assertTrue(setAsWallpaper(3));
        assertSetAsChooser("wallpaper1.jpg", "photo4.jpg");
    }

    @Test
    public void aDenialOrAnEmptyResultCopiesNothing() {
        // A denial and then an empty result, as when the request is cancelled: neither may start
        // anything or write the file.
        setAsWallpaper(0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(gallery).getNextStartedActivity().getAction());
        gallery.onRequestPermissionsResult(2, new String[] { WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(copy("wallpaper.jpg").exists());
    }

    @Test
    public void theRationaleAsksOnlyOnOk() {
        // shouldShowRequestPermissionRationale now returns true, so a dialog comes before any
        // request.
        shadowOf(gallery.getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);

        setAsWallpaper(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog without requesting anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Button handling is posted to the main looper, and idle runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        setAsWallpaper(0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button goes on to request the permission with code 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutASetAsAppThePickerOrElseTheAssetItselfSetsTheWallpaper() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, an intent that no activity resolves cannot be started; only
        // ACTION_SET_WALLPAPER is registered, so no app takes ATTACH_DATA.
        shadowOf(gallery.getApplication()).checkActivities(true);
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SET_WALLPAPER), new ResolveInfo());

        setAsWallpaper(0);
        // At this API level the system wallpaper picker is opened.
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                shadowOf(gallery).getNextStartedActivity().getAction());

        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be below KitKat so hasSystemPicker is false; the finally block restores the
        // real level for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            setAsWallpaper(2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Nothing is started; instead the asset at position 2, photo3.jpg, becomes the system
        // wallpaper.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(GalleryGridTest.asset(gallery, GalleryGridTest.FOLDER + "photo3.jpg").getPixel(0, 0),
                wallpaper.getPixel(0, 0));

        // After the set, the first ACTION_WALLPAPER_CHANGED shows the success toast, and a second
        // broadcast shows none.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully),
                ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
