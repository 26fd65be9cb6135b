package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

/**
 * Binding for activity_device_details. Slot 0 is the root, slot 2 the included toolbar; the others
 * are found by id.
 */
public class AddDeviceBindingImpl extends ActivityDeviceDetailsBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(15);
        sIncludes.setIncludes(0,
            new String[] {"toolbar_center_text_menu_text"},
            new int[] {2},
            new int[] {R.layout.toolbar_center_text_menu_text});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.scrollView, 3);
        sViewsWithIds.put(R.id.devicesRecyclerView, 4);
        sViewsWithIds.put(R.id.deviceNameSpinner, 5);
        sViewsWithIds.put(R.id.prefixLayout, 6);
        sViewsWithIds.put(R.id.prefixEt, 7);
        sViewsWithIds.put(R.id.numberSpinner, 8);
        sViewsWithIds.put(R.id.numberFromLayout, 9);
        sViewsWithIds.put(R.id.fromEt, 10);
        sViewsWithIds.put(R.id.fromErrorTv, 11);
        sViewsWithIds.put(R.id.roomTypeSpinner, 12);
        sViewsWithIds.put(R.id.floorNumberSpinner, 13);
        sViewsWithIds.put(R.id.applyBtn, 14);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AddDeviceBindingImpl(@Nullable DataBindingComponent bootstrap, @NonNull View root) {
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 15, sIncludes, sViewsWithIds));
    }

    private AddDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.view.View) bindings[1]
            , (com.ixlevik.air.databinding.ToolbarMenuBinding) bindings[2]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[7]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[12]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[13]
            , (android.widget.Button) bindings[14]
            );
        setContainedBinding(toolbar);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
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
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
