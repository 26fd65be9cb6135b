/*
 * Binds a ConstraintLayout root holding a coordinator, a navigation view, a toolbar view, a
 * loader, a drawer, a frame container and a bottom navigation view, with no variables or
 * expressions. mapBindings fills an eight-slot array. The private constructor casts each slot into
 * a base class field and clears the tags of the views that were found by tag. One dirty flag under
 * the instance lock is set by invalidateAll and cleared by executeBindings.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.uhooair.biz.R;

public class MainBindingImpl extends BaseMainBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        includes = null;
        // Slots 1 and 2 are not listed: the coordinator and navigation view are located by their
        // layout tags, which is why the constructor clears those tags.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.toolbar_main, 3);
        viewIdMap.put(R.id.loader, 4);
        viewIdMap.put(R.id.drawer_layout, 5);
        viewIdMap.put(R.id.frame_container, 6);
        viewIdMap.put(R.id.bottom_navigation_main, 7);
    }

    public MainBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, viewIdMap));
    }
    private MainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // loader and toolbarMain are both View, so slots 4 and 3 must keep this order.
        super(bindingComponent, root, 0
                , (BottomNavigationView) bindings[7]
                , (DrawerLayout) bindings[5]
                , (FrameLayout) bindings[6]
                , (View) bindings[4]
                , (NavigationView) bindings[2]
                , (View) bindings[3]
                , (CoordinatorLayout) bindings[1]
                );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.navigationView.setTag(null);
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag exists, and the binding has nothing to recompute beyond clearing
                // it.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
