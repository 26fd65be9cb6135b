/*
 * Binds a screen whose root ConstraintLayout holds a loader view, two LinearLayout buttons and an
 * included centred-text toolbar, with no variables or expressions. The static block says where
 * each view lands in the five-slot array that mapBindings fills, and the private constructor casts
 * those slots into the base class fields. One dirty flag, guarded by the instance lock, is set by
 * invalidateAll and cleared by executeBindings. Both methods also reach the included toolbar, and
 * hasPendingBindings reports pending work in either.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.uhooair.biz.R;

public class AuraHomeBindingImpl extends BaseAuraHomeBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        includes = new IncludedLayouts(5);
        // Slot 2 holds the binding of the included toolbar_center_text layout, whose parent is the
        // view in slot 0, the root.
        includes.setIncludes(0
                , new String[] {"toolbar_center_text"}
                , new int[] {2}
                , new int[] {R.layout.toolbar_center_text});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.loader, 1);
        viewIdMap.put(R.id.uhooAuraBtn, 3);
        viewIdMap.put(R.id.uhooHomeBtn, 4);
    }

    public AuraHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIdMap));
    }
    private AuraHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 is the included toolbar. Slot 3 becomes refreshButton and slot 4
        // becomes homeButton, matching the super parameter order.
        super(bindingComponent, root, 1
                , (View) bindings[1]
                , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[2]
                , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[4]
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
                // With one local field the full-refresh flag is 0x2; bindings here with no local
                // field use 0x1.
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
