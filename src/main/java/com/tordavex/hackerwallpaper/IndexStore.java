/*
 * Reads the saved photo index from the private "IndexStore" preferences under the key
 * "index_position", giving 0 when none is stored.
 */
package com.tordavex.hackerwallpaper;

import android.content.Context;

/** The index position kept in the app's preferences; 0, the first photo, until one is kept. */
public final class IndexStore {

    private IndexStore() {
    }

    public static int load(Context context) {
        return context.getSharedPreferences("IndexStore", Context.MODE_PRIVATE)
                .getInt("index_position", 0);
    }
}
