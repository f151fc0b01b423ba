/*
 * Reads the position extra, builds the photo's asset path from the folder prefix and the string
 * array, and hands a new ImageView to BitmapLoader, which shows the photo at once or later from a
 * background task.
 */
package com.tordavex.hackerwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/** Shows the full-size photo at the extra "index_position" of Gallery216814's photo list. */
public class Gallery216814_Content extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView photo = new ImageView(this);
        setContentView(photo);

        // The position defaults to 0 when the extra is absent; a position past the end of the
        // array throws ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String assetStr = "Gallery216814/gallery_1030377_881776_216814/"
                + getResources().getStringArray(R.array.Gallery216814_photo_files)[position];
        // The tag is set before load, so ImageLoadTask finds this view still waiting. Because from
        // builds a fresh loader with an empty cache, the task path is the one taken here.
        photo.setTag(assetStr);
        BitmapDrawable bitmap = BitmapLoader.from(this).load(assetStr,
                new ImageLoadTask(photo, assetStr));
        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
            photo.setTag(null);
        }
    }
}
