/*
 * Background half of BitmapLoader.load. doInBackground decodes through the loader passed to
 * execute. onPostExecute, on the main thread, sets the result and clears the tag only when the
 * view's tag still equals this path. A failed decode yields null and leaves the view as it was.
 */
package com.tordavex.hackerwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Decodes one asset through the BitmapLoader it is run with, then sets it on the ImageView if the
 * view's tag still names that asset; a recycled view waiting for another asset is left alone.
 */
public class ImageLoadTask extends AsyncTask<BitmapLoader, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(BitmapLoader... loader) {
        try {
            // Only the first argument is read; BitmapLoader.load passes itself as the only one.
            return loader[0].decode(assetPath);
        } catch (IOException e) {
            // The failure is printed and turned into null, which get() then returns.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // equals on the stored path also copes with a null tag: a view whose tag was cleared or
        // changed keeps what it shows.
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
