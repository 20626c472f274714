/*
 * Puts the same space on every side of each grid cell, so two neighbouring cells end up twice that
 * space apart.
 */
package com.solvolia.welcome.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The space around each cell of the channels' grid.
 */
public class WdjdItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public WdjdItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, a space of 8 gives 8 on each edge and a gap of 16 between adjacent cells.
        outRect.set(space, space, space, space);
    }
}
