/*
 * Binds a ConstraintLayout root holding a loader view, a Button and an included
 * toolbar_center_text layout, with no variables or expressions. mapBindings fills a four-slot
 * array with the toolbar's binding in slot 2, and the private constructor hands slots 3, 1 and 2
 * to ToolbarActionBinding's constructor. invalidateAll marks this binding and the toolbar dirty.
 * executeBindings clears this binding's flag under the instance lock, then runs the toolbar's
 * pending bindings.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.uhooair.biz.R;

public class LoaderButtonBindingImpl extends ToolbarActionBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        // Four slots: the root in 0, the loader in 1, the included toolbar's binding in 2 and the
        // button in 3.
        includes = new IncludedLayouts(4);
        includes.setIncludes(0
                , new String[] {"toolbar_center_text"}
                , new int[] {2}
                , new int[] {R.layout.toolbar_center_text});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.loader, 1);
        viewIdMap.put(R.id.button, 3);
    }

    public LoaderButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewIdMap));
    }
    private LoaderButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (Button) bindings[3]
                , (View) bindings[1]
                , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[2]
                );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers the toolbar as contained in this binding before the invalidateAll below calls
        // toolbar.invalidateAll.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh flag when there is one local field.
                dirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Checked after this binding's lock is released, through the toolbar's own method.
        if (toolbar.hasPendingBindings()) {
            return true;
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
        executeBindingsOn(toolbar);
    }
}
