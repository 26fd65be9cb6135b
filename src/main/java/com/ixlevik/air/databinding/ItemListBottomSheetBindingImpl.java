/*
 * Binds a layout whose only view is its root TextView, with no variables or expressions.
 * mapBindings fills a one-slot array without includes or an id map, and slot 0 becomes the base
 * class textView. invalidateAll sets a single dirty flag and executeBindings clears it, both under
 * the instance lock.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

public class ItemListBottomSheetBindingImpl extends ItemListBottomSheetBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private long dirtyFlags = -1L;

    static {
        includes = null;
        // With no id map, only views found by their layout tags are bound, which here is just the
        // root in slot 0.
        viewIdMap = null;
    }

    public ItemListBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includes, viewIdMap));
    }
    private ItemListBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[0]
                );
        // The TextView is the root itself, so this clears the root's marker tag before setRootTag
        // stores the binding.
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
