/*
 * Sets per-cell offsets so that a grid's columns get equal gaps. Each cell's column decides its
 * left and right share of hSpacing, and its row decides the vertical spacing. Items before
 * headerCount get no offsets.
 */
package com.ellelix.zcgamesdk.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a GridLayoutManager list. The first headerCount items are
 * headers and get no spacing; with includeEdge the outer edges are spaced too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int hSpacing;
    private final int vSpacing;
    private final int headerCount;
    private final boolean includeEdge;

    /** Same spacing horizontally and vertically. */
    public SpaceItemDecoration(int spanCount, int spacing, int headerCount, boolean includeEdge) {
        this(spanCount, spacing, spacing, headerCount, includeEdge);
    }

    public SpaceItemDecoration(int spanCount, int hSpacing, int vSpacing, int headerCount, boolean includeEdge) {
        this.spanCount = spanCount;
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
        this.headerCount = headerCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting the header count makes the first grid cell position 0, so a negative value
        // means a header, and headers return with outRect untouched.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // Each cell's left and right insets add up to the spacing, and neighbouring cells meet
            // with a full gap. Example with spanCount 3 and hSpacing 30: the columns get
            // left/right of 30/10, 20/20 and 10/30.
            outRect.left = hSpacing - column * hSpacing / spanCount;
            outRect.right = (column + 1) * hSpacing / spanCount;
            // Only the first row gets a top edge, and every row gets a bottom one.
            if (position < spanCount) {
                outRect.top = vSpacing;
            }
            outRect.bottom = vSpacing;
        } else {
            // Here the outer edges are 0. Example with spanCount 3 and hSpacing 30: the columns
            // get left/right of 0/20, 10/10 and 20/0, so each gap is 30.
            outRect.left = column * hSpacing / spanCount;
            outRect.right = hSpacing - (column + 1) * hSpacing / spanCount;
            // Top spacing from the second row on puts vertical space only between rows.
            if (position >= spanCount) {
                outRect.top = vSpacing;
            }
        }
    }
}
