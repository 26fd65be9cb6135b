/*
 * Attaches to a NestedScrollView inside a CoordinatorLayout. It claims any gesture whose first
 * touch lands outside the map details view, and it keeps the CoordinatorLayout's default placement
 * for the scroll view.
 */
package com.ixlevik.air.app.widget.nestedscrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.uhooair.biz.R;

/**
 * A {CoordinatorLayout.Behavior} for the NestedScrollView of the Map page.
 * It intercepts touches that start outside the map details view.
 */
public class MapNestedScrollerBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    public MapNestedScrollerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isTouchInside(ViewGroup parent, View child, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // The event coordinates are relative to the CoordinatorLayout. containsPoint maps the
        // child's bounds through each ancestor's offset, scroll and transform up to parent, so the
        // two can be compared.
        return ViewHitTestHelper.containsPoint(parent, child, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, NestedScrollView child, MotionEvent ev) {
        // Only the down event is tested; returning true there lets the CoordinatorLayout give the
        // gesture to this behavior instead of its children.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN &&
                !isTouchInside(parent, child.findViewById(R.id.view_map_details), ev);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, NestedScrollView child, int layoutDirection) {
        // Returning true tells the CoordinatorLayout the child is already laid out.
        parent.onLayoutChild(child, layoutDirection);
        return true;
    }

}
