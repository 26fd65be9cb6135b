/*
 * Moves this scroll view ahead of a nested RecyclerView child. An upward drag scrolls this view
 * only once the list is at its top, and a downward drag scrolls it until this view reaches its own
 * bottom; in both cases it takes the whole delta. Any other drag goes to ParentNestedScrollView,
 * which passes it upward.
 */
package com.ixlevik.air.app.widget.nestedscrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomNestedScrollView2 extends ParentNestedScrollView {

    public CustomNestedScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isAtBottom(NestedScrollView scrollView) {
        return !scrollView.canScrollVertically(1);
    }

    private static boolean isAtTop(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Top means item 0 is the first visible item and its view starts exactly at the list's top
        // edge, so a partly scrolled first item does not count. The cast requires a
        // LinearLayoutManager.
        return layoutManager.findFirstVisibleItemPosition() == 0 &&
                layoutManager.findViewByPosition(0).getTop() == 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        RecyclerView recyclerView = (RecyclerView) target;

        // Example: dy = 30 while this view can still scroll down, so scrollBy(0, 30) runs and
        // consumed[1] = 30 leaves the list nothing to scroll.
        if (dy < 0 && isAtTop(recyclerView) || dy > 0 && !isAtBottom(this)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }
}
