/*
 * Turns asset paths into drawables and keeps them in a 32-entry LRU cache keyed by path. load
 * returns a cached drawable, or starts the given ImageLoadTask on the shared thread pool and
 * passes this loader to it. The task then calls decode in the background, which both decodes and
 * stores the result, so a later load of the same path hits the cache. Each call to from makes a
 * new loader with its own empty cache, so only callers that keep one loader share its cache.
 */
package com.tordavex.hackerwallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes assets into drawables and keeps the recent ones. A drawable already kept is returned at
 * once; otherwise the given task decodes the asset off the main thread.
 */
public class BitmapLoader {

    private final Resources resources;
    /**
     * sizeOf is not overridden, so the capacity counts entries, not bytes: at most 32 drawables,
     * with the least recently used dropped first.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>(32);

    private BitmapLoader(Context context) {
        resources = context.getResources();
    }

    public static BitmapLoader from(Context context) {
        return new BitmapLoader(context);
    }

    public BitmapDrawable load(String assetPath, ImageLoadTask task) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached == null) {
            // On a miss, load returns null at once and the drawable arrives later through the
            // task, so task must not be null here; an AsyncTask can be executed only once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return cached;
    }

    /** Runs on the task's thread. */
    BitmapDrawable decode(String assetPath) throws IOException {
        InputStream inStream = resources.getAssets().open(assetPath);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(inStream);
            if (bitmap == null) {
                throw new IOException("Not an image: " + assetPath);
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            cache.put(assetPath, drawable);
            return drawable;
        } finally {
            // Runs in finally, so the asset stream is released even when decoding throws.
            inStream.close();
        }
    }
}
