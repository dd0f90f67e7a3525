// Stand-in for Azoft's CenterScrollListener: when a carousel stops
// scrolling, it scrolls on until the item nearest the centre sits in the middle.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            return;
        }
        int middle = recyclerView.getWidth() / 2;
        Integer nearest = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int distance = (child.getLeft() + child.getRight()) / 2 - middle;
            if (nearest == null || Math.abs(distance) < Math.abs(nearest)) {
                nearest = distance;
            }
        }
        if (nearest != null && nearest != 0) {
            recyclerView.smoothScrollBy(nearest, 0);
        }
    }
}
