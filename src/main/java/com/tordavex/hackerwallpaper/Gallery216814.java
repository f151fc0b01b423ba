/*
 * Shows the bundled photo assets as a grid or list of thumbnails through PhotoAdapter, opens a
 * content activity with the tapped position, and offers a long-press menu to set a photo as
 * wallpaper or share it. Each menu item's id carries the adapter position and its group id selects
 * the action, which onContextItemSelected routes either to a storage-permission check and
 * applyWallpaper, or to a share chooser. applyWallpaper copies the asset into public Pictures
 * storage through copyToGallery, uniqueFileName and copyAsset. It then finds or inserts a
 * MediaStore row for the copy and hands that Uri to a chooser, falling back to the system picker
 * or a direct WallpaperManager stream. The wallpaperPending flag, set just before a direct stream
 * write, lets the registered receiver toast only for changes that such a write started.
 */
package com.tordavex.hackerwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery216814 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so that the static nested ThumbnailHolder can read it when deciding whether to add
     * the share entry to the context menu.
     */
    private static boolean shareEnabled = true;

    /**
     * True only between a direct WallpaperManager.setStream call made here and either the next
     * wallpaper-changed broadcast or an IOException. The chooser and system-picker paths never set
     * it.
     */
    private boolean wallpaperPending = false;
    /**
     * Passed to requestPermissions and set to 2 before each request, which is the case
     * onRequestPermissionsResult handles to resume the wallpaper action.
     */
    int permissionRequestCode;
    /**
     * Adapter position remembered across the asynchronous permission request, so the grant
     * callback applies the same photo the user long-pressed.
     */
    private int selectedPhotoIndex;

    /**
     * -1 means not yet loaded; onCreate fills it from IndexStore.load only in that case.
     */
    int savedIndex = -1;
    private int lastIndex = -1;

    /**
     * Evaluated once when the class loads, as the negation of LicenseChecker.isLicensed(). It
     * gates both the wallpaper menu entry and applyWallpaper, and is static so ThumbnailHolder can
     * read it.
     */
    private static boolean wallpaperEnabled = !LicenseChecker.isLicensed();

    /**
     * Square cell edge in pixels and column count, both computed in onCreate from the display
     * size.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutMode = 1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    private static AndromoActivity.ConfigHelper appHelper = new AndromoActivity.ConfigHelper();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while the
     * activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps, by the chooser or by the system picker arrive
            // with the flag false and show no toast.
            if (!wallpaperPending) {
                return;
            }
            Toast.makeText(context, R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();
            // Reset so a later, unrelated wallpaper change is ignored.
            wallpaperPending = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperChangedFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; registering without that pairing would leak
        // the receiver.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        if (savedIndex == -1) {
            savedIndex = IndexStore.load(this);
        }

        setActivityTitle(R.string.Gallery216814_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            @SuppressWarnings("deprecation")
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight();

            // Worked example on a 1920x1080 landscape display: min(640, 360) gives 360; 1920/360
            // truncates to 5 columns; 5.33 exceeds 5, so the count becomes 6; the cell becomes
            // 1920/6 = 320. On a 1080-wide portrait display it stays at 3 columns of 360.
            itemSize = Math.min(width / 3, height / 3);
            spanCount = width / itemSize;
            // Rounds the column count up when the width does not divide evenly, so the final
            // itemSize below fills the width with slightly smaller cells rather than leaving a
            // gap.
            if (spanCount < ((double)width / itemSize)) {
                spanCount++;
            }
            itemSize = width / spanCount;

            // Declares that adapter changes do not alter the RecyclerView's own size, letting it
            // skip relayout of itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed both as context and as ItemClickListener, so thumbnail taps
            // come back to onItemClick.
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // Spacing is only added in grid mode; the list layout gets no decoration.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The same banner call is repeated in refreshAds so a refresh re-fills contentAdLayout.
        AdBannerHelper.showBanner(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();

        AdBannerHelper.showBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // grantResults can be empty when the request is cancelled, hence the length check.
                // Only index 0 is read because exactly one permission is requested.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPhotoIndex);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position placed there by onCreateContextMenu. NO_POSITION
        // appears when the holder had no position at long-press time, and such items go to the
        // superclass.
        int itemId = item.getItemId();
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // Group 1 is wallpaper and group 3 is share, as added in
        // ThumbnailHolder.onCreateContextMenu. Group 2 is accepted and does nothing.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Both values are stored before any permission request, because the request
                    // answer arrives later in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    selectedPhotoIndex = itemId;
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, a dialog explains the need first. Only its OK
                        // button issues the request; Cancel just dismisses it, leaving nothing
                        // applied.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String dialogText = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery216814.this,
                                                    new String[] {
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                    .setMessage(dialogText)
                                    .setPositiveButton(android.R.string.ok, dialogCallback)
                                    .setNegativeButton(android.R.string.cancel, dialogCallback);
                            builder.create().show();
                        } else {
                            ActivityCompat.requestPermissions(Gallery216814.this,
                                    new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    permissionRequestCode);
                        }
                        // The wallpaper is not applied here; it is applied in
                        // onRequestPermissionsResult once the grant arrives.
                        return true;
                    }
                    // Permission is already held, so the wallpaper is applied immediately.
                    applyWallpaper(selectedPhotoIndex);
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    // Blank entries in the photo files array yield an empty path and are not
                    // shared. The item is then consumed with no chooser.
                    String assetStr = getAssetPath(itemId);
                    if (assetStr != "") {
                        // Assets are shared through the app's own content provider
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://com.tordavex.hackerwallpaper.provider.FileAssetProvider/"
                                        + assetStr));
                        // The asset is exposed through the app's provider URI as a JPEG stream,
                        // and the user picks the receiving app.
                        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        startActivity(chooser);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group is consumed here, even when its action was disabled, so the menu
        // closes without falling through to the superclass.
        return true;
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery216814_activity_title);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void onItemClick(int position) {
        Class<?> contentClass = null;

        try {
            // Looked up by name at tap time; if the class cannot be loaded, the tap does nothing.
            contentClass = Class.forName("com.tordavex.hackerwallpaper.Gallery216814_Content");
        } catch (ClassNotFoundException e) {
            return;
        }

        if (contentClass != null) {
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing instance of the content activity in the task and drops
            // any activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position travels under the key index_position.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
    }

    @Override
    protected final boolean checkConfig() {
        return appHelper.matches(this, "none");
    }

    @Override
    protected final void setupContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Tries, in order: a direct stream write on builds below API 9 without compat support;
     * otherwise a copy to public storage, a MediaStore Uri and an ATTACH_DATA chooser. If no
     * activity handles the chooser, it falls back to the system wallpaper picker, then to a direct
     * stream write.
     */
    private void applyWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperCompat.isSupported()) {
            String assetStr = getAssetPath(position);
            if (!assetStr.equals("")) {
                try {
                    // Set before the write, so the wallpaper-changed broadcast that the write
                    // triggers finds it true and toasts.
                    wallpaperPending = true;

                    // Get the input stream for the image
                    InputStream inStream = getResources().getAssets().open(assetStr);

                    // Try to set the wallpaper
                    WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                    try {
                        wpMgr.setStream(inStream);
                    } finally {
                        // The finally clause closes the asset stream even when setStream throws.
                        inStream.close();
                    }
                } catch (IOException e) {
                    // Cleared so a later unrelated change does not produce a success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (!wallpaperEnabled) {
            return;
        }
        String assetStr = getAssetPath(position);
        if (assetStr.equals("")) {
            return;
        }
        // asWallpaper is true here, so the copy is named wallpaper plus the asset's extension,
        // with a number appended when that name exists.
        Uri wallpaperUri = copyToGallery(position, wallpaperEnabled);
        if (wallpaperUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        File wallpaperFile = new File(wallpaperUri.getPath());

        String fullImagePath = wallpaperFile.getAbsolutePath();

        // Get the Uri of the image
        Uri mediaUri = null;
        ContentResolver resolver = getContentResolver();

        // Looks for an existing MediaStore image whose DATA column equals the copy's absolute
        // path.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { fullImagePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else {
            // If the media doesn't yet exist in the media store, add it now
            if (wallpaperFile.exists()) {
                // Only the DATA path is supplied; if the file does not exist, mediaUri stays null
                // and the method ends without a chooser.
                ContentValues mediaValues = new ContentValues();
                mediaValues.put(MediaStore.Images.Media.DATA, fullImagePath);
                mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mediaValues);
            }
        }
        // The cursor is closed on both the found and not-found branches.
        if (cursor != null) {
            cursor.close();
        }

        if (mediaUri == null) {
            return;
        }

        // Add the image to a chooser
        Intent actionIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        // ATTACH_DATA with an image type lets installed apps offer to use the image, for example
        // as wallpaper. The grant flags let the chosen app read and write the content Uri.
        actionIntent.setDataAndType(mediaUri, "image/*");
        actionIntent.putExtra("mimeType", "image/*");
        actionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        actionIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooser = Intent.createChooser(actionIntent, getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If no activity can handle the chooser, control falls through to the system picker and
        // then to a direct stream write.
        try {
            startActivity(chooser);
            return;
        } catch (ActivityNotFoundException e) {
        }

        if (WallpaperCompat.hasSystemPicker()) {
            WallpaperCompat.openSystemPicker(this);
            return;
        }

        try {
            if (!assetStr.equals("")) {
                try {
                    // Same direct-write sequence as the early branch above, used as the last
                    // fallback.
                    wallpaperPending = true;

                    // Get the input stream for the image
                    InputStream inStream = getResources().getAssets().open(assetStr);

                    // Try to set the wallpaper
                    WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                    try {
                        wpMgr.setStream(inStream);
                    } finally {
                        inStream.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Adapter positions are counted from the Gallery216814_photo_index_files array but index this
     * separate photo_files array, so the two arrays are read position by position. An empty entry
     * returns an empty string, which callers treat as having no image.
     */
    private String getAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery216814_photo_files);
        if (!photoFiles[index].equals("")) {
            return "Gallery216814/gallery_1030377_881776_216814/" + photoFiles[index];
        } else {
            return "";
        }
    }

    private Uri copyToGallery(int index, boolean asWallpaper) {
        String assetStr = getAssetPath(index);
        if (assetStr != "") {
            Uri inputFileUri = Uri.parse(assetStr);
            if (inputFileUri != null) {
                String baseFileName = inputFileUri.getLastPathSegment();
                // The extension keeps its leading dot, so a last segment of a.png gives .png.
                String fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
                // Wallpaper copies all share the base name wallpaper, numbered by uniqueFileName.
                // Other copies keep the asset's own file name.
                if (asWallpaper) {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    }
                } else {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        baseFileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File saveDir;
                // FROYO and later ask the platform for the public Pictures directory; older builds
                // assemble the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Hacker WAllpaper HD");
                } else {
                    saveDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hacker WAllpaper HD");
                }

                // The mkdirs result is not checked. If the directory is missing, opening the
                // output stream in copyAsset throws, and this method returns null.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                String newFilePath = null;
                String dirPath = saveDir.getAbsolutePath();
                if (dirPath != null) {
                    newFilePath = uniqueFileName(dirPath, baseFileName, fileExtension);
                }

                Uri newFileUri = null;
                if (newFilePath != null) {
                    newFileUri = Uri.parse(newFilePath);
                }

                File newFile = null;
                if (newFileUri != null) {
                    newFile = new File(newFileUri.getPath());
                }

                if (newFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK. For others
                        // it throws an IOException, which the catch below logs. A failed copy
                        // returns null, so no missing or partial file is offered.
                        copyAsset(getResources().getAssets().openFd(assetStr), newFile);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, which is why applyWallpaper can still find no MediaStore
                        // row and insert one itself.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                        return newFileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }

        return null;
    }

    private static String uniqueFileName(String path, String baseName, String extension) {
        String fileName = baseName + extension;
        int version = 0;
        File checkFile = new File(path, fileName);
        while (checkFile.exists()) {
            version++;
            fileName = baseName + version + extension;
            checkFile = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Streams the asset into outputFile in 8192-byte chunks. It prints and rethrows any
     * IOException, so callers see the failure.
     */
    private static void copyAsset(AssetFileDescriptor inputFile, File outputFile)
            throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            byte[] readBuf = new byte[8192];

            inStream = new BufferedInputStream(inputFile.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            int bytesRead = 0;
            // read returns -1 at end of stream. Writing only bytesRead bytes keeps the final short
            // chunk from being padded with stale buffer data.
            while ((bytesRead = inStream.read(readBuf)) != -1) {
                outStream.write(readBuf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    // Closing the buffered stream flushes its remaining bytes to the file; without
                    // this step the tail of the copy could be lost.
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Supplies one thumbnail cell per entry of the photo index array. Each cell is sized to the
     * square itemSize computed by the activity, and its image is requested from BitmapLoader with
     * an ImageLoadTask.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        int photoArrayRes = R.array.Gallery216814_photo_index_files;
        String[] photoFiles;
        private BitmapLoader imageLoader = null;
        private ItemClickListener clickListener;
        private final LayoutInflater inflater;
        private int itemSize;
        Resources resources;

        public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.from(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);

            this.itemSize = size;

            this.clickListener = clickListener;
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * Forces each thumbnail to a size by size square so that the grid cells match the
             * column width computed in onCreate.
             */
            public ThumbnailHolder(View root, int size, ItemClickListener clickListener) {
                super(root);

                this.clickListener = clickListener;

                root.setOnClickListener(this);
                // The context menu is attached only when at least one of wallpaper or share is
                // enabled; otherwise a long press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    root.setOnCreateContextMenuListener(this);
                }
                thumbnail = root.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time rather than bind time, so it reflects the
                    // holder's current place in the adapter.
                    int pos = getAdapterPosition();
                    clickListener.onItemClick(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 and the position as item id are exactly what
                    // onContextItemSelected decodes.
                    menu.add(1, pos, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder receives the same itemSize and the activity's click listener.
            return new ThumbnailHolder(view, itemSize, clickListener);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder vh = (ThumbnailHolder) holder;

            if (vh == null) {
                return;
            }
            if (vh.thumbnail == null) {
                return;
            }
            // Uses the same asset folder prefix as getAssetPath, but with the thumbnail name from
            // the index array.
            String assetStr =
                    "Gallery216814/gallery_1030377_881776_216814/" + photoFiles[position];
            ImageLoadTask task = new ImageLoadTask(vh.thumbnail, assetStr);
            // The tag records which asset this recycled view now expects. It is cleared only when
            // load returns a drawable immediately; otherwise it stays set alongside the
            // ImageLoadTask passed to load.
            vh.thumbnail.setTag(assetStr);
            BitmapDrawable bitmap = imageLoader.load(assetStr, task);
            if (bitmap != null) {
                vh.thumbnail.setImageDrawable(bitmap);
                vh.thumbnail.setTag(null);
            }
        }
    }
}
