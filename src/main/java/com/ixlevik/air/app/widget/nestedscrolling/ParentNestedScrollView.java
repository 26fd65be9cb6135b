/*
 * Turns a NestedScrollView into a middle link of a nested-scroll chain for vertical gestures. A
 * child's pre-scroll is offered first to this view's own parent. Whatever the child leaves
 * unconsumed afterwards scrolls this view, and any remainder is sent upward again. Accepting a
 * child's nested scroll starts this view's own nested scroll and stopping ends it, so the dispatch
 * calls have an ancestor to reach.
 */
package com.ixlevik.air.app.widget.nestedscrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;

/**
 * NestedScrollView that scrolls itself with the unconsumed nested scroll of its children
 * and passes the rest on to its own nested scrolling parent.
 */
public class ParentNestedScrollView extends NestedScrollView implements NestedScrollingParent2 {
    /**
     * Records the axes of the nested scroll accepted from a child, which getNestedScrollAxes
     * reports.
     */
    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);

    public ParentNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // This view consumes nothing before the child scrolls; whatever its own parent consumes is
        // written into consumed.
        dispatchNestedPreScroll(dx, dy, consumed, null, type);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        final int oldScrollY = getScrollY();
        scrollBy(0, dyUnconsumed);
        // Example: scrollY is 100 and dyUnconsumed is 50, but only 20 px are left to scroll.
        // scrollY becomes 120, and myConsumed 20 and myUnconsumed 30 go to this view's parent.
        final int myConsumed = getScrollY() - oldScrollY;
        final int myUnconsumed = dyUnconsumed - myConsumed;
        dispatchNestedScroll(0, myConsumed, 0, myUnconsumed, null, type);
    }

    @Override
    public void onNestedScrollAccepted(View child, View directTarget, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, directTarget, axes);
        // Only the vertical axis is started upward, whatever axes the child asked for.
        startNestedScroll(View.SCROLL_AXIS_VERTICAL, type);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        stopNestedScroll(type);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type) {
        // Any gesture with a vertical component is accepted; horizontal-only ones are declined.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    // The overloads without a type forward with the touch type (0).
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // This call reaches the most derived five-argument override, so CustomNestedScrollView2's
        // version also handles untyped calls.
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return onStartNestedScroll(child, target, nestedScrollAxes, 0);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, 0);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

}
