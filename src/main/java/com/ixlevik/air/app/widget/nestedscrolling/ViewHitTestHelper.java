package com.ixlevik.air.app.widget.nestedscrolling;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Helpers for performing hit-testing within views.
 */
final class ViewHitTestHelper {

    /**
     * All calls share these scratch objects, so hit tests must not run concurrently or
     * reentrantly; each call overwrites the previous result.
     */
    private static final Matrix transformMatrix = new Matrix(); // only be modified by mapRectToParent()
    private static final RectF tempRectF = new RectF(); // only be modified by mapRectToParent()
    private static final Matrix identityMatrix = new Matrix(); // never modified
    private static final Rect tempRect = new Rect(); // only be modified by containsPoint()

    /**
     * Returns the rectangle of <b>child</b> within <b>parent</b>.
     *
     * @param parent the viewgroup in which to find <b>child</b> view.
     * @param child  the view to be evaluated.
     * @param outRect filled with the rect of <b>child</b> within <b>parent</b>.
     */
    private static void getViewRect(ViewGroup parent, View child, Rect outRect) {
        // Starts from the child's bounds in its own coordinates, origin at its top-left.
        outRect.set(0, 0, child.getWidth(), child.getHeight());

        mapRectToParent(parent, child, outRect);
    }

    /**
     * Returns whether <b>child</b> contains given parent-relative points <b>x</b> and <b>y</b>.
     *
     * @param parent the viewgroup in which to find <b>child</b> view.
     * @param child  the view to be evaluated.
     * @param x      x-coordinate in <b>parent</b>'s coordinate system.
     * @param y      y-coordinate in <b>parent</b>'s coordinate system.
     * @return {@code true} if <b>child</b> contains the <b>x</b> and <b>y</b> coordinate, {@code false} otherwise.
     */
    static boolean containsPoint(ViewGroup parent, View child, int x, int y) {
        getViewRect(parent, child, tempRect);
        // Rect.contains treats right and bottom as exclusive, so a point on those edges is
        // outside.
        return tempRect.contains(x, y);
    }

    /**
     * Internal method used by {@link #mapRectToParent(ViewGroup, View, Rect)}.
     * <p>
     * Accumulates the transformation matrices for <b>child</b> view and its ancestors until
     * reaching <b>parent</b>.
     */
    private static void accumulateMatrix(ViewParent parent, View child, Matrix outMatrix) {
        // Each step pre-multiplies, so on a point the child's own matrix acts first, then its
        // layout offset, then the parent's scroll, then the ancestors' transforms.
        ViewParent ancestor = child.getParent();

        // Stops at parent or at the first ancestor that is not a View; if parent is never met, the
        // result is relative to the root.
        if (ancestor instanceof View && ancestor != parent) {
            View parentView = (View) ancestor;
            // recursively accumulates all ancestors' matrices
            accumulateMatrix(parent, parentView, outMatrix);
            // then the parent's scroll offset
            outMatrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }

        // then the child's layout offset
        outMatrix.preTranslate(child.getLeft(), child.getTop());

        if (!child.getMatrix().isIdentity()) {
            outMatrix.preConcat(child.getMatrix());
        }
    }

    /**
     * Transforms a rectangle from child's relative coordinates to parent's relative coordinates.
     *
     * @param parent  The viewgroup to which the result is relative.
     * @param child   The view in whose coordinates <b>outRect</b> is given.
     * @param outRect The rectangle to transform; receives the transformed rectangle.
     */
    private static void mapRectToParent(ViewGroup parent, View child, Rect outRect) {
        // Reuse the shared working matrix
        Matrix rectMatrix = transformMatrix;
        // Reset it to identity
        rectMatrix.set(identityMatrix);

        // Accumulate transformations
        accumulateMatrix(parent, child, rectMatrix);

        // Apply transformation to rect
        RectF rectF = tempRectF;
        rectF.set(outRect);
        // A rotated or skewed child maps to the axis-aligned bounding box. Adding 0.5 before
        // truncating rounds: 10.4 gives 10, 10.6 gives 11, but -0.7 gives 0.
        rectMatrix.mapRect(rectF);

        // map to the rect of type integer
        outRect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f),
                (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

}
