/*
 * Gives every grid cell an equal margin on each side, computed once from dp in the constructor.
 */
package com.tordavex.hackerwallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the given number of dp between neighbouring cells, half on each side of every cell. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingDecoration(Context context, float spacingDp) {
        // Converts dp to pixels and halves the result, rounding once: 8 dp at density 2 gives 16
        // px, so 8 px go on each side, and two neighbours add up to the full 16.
        halfSpacing = Math.round(spacingDp
                * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // All four sides get the half, so the outer edges of the grid also get half a gap.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
