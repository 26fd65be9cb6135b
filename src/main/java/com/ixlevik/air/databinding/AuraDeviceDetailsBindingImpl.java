/*
 * Builds the device details binding from a view tree that is already inflated. mapBindings walks
 * the tree once and fills a slot array from the id-to-slot table, and the private constructor
 * casts each slot into the parent's fields. There are no included layouts and no observed fields,
 * so the only state is one dirty flag. invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it, each under the instance lock.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class AuraDeviceDetailsBindingImpl extends AuraDeviceDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 is kept for the
     * root, so the ids start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_55, 1);
        sViewsWithIds.put(R.id.macAddressTv, 2);
        sViewsWithIds.put(R.id.errorTv, 3);
        sViewsWithIds.put(R.id.deviceNameTv, 4);
        sViewsWithIds.put(R.id.deviceNameEt, 5);
        sViewsWithIds.put(R.id.roomTypeTv, 6);
        sViewsWithIds.put(R.id.roomTypeSpinnerLayout, 7);
        sViewsWithIds.put(R.id.roomTypeSpinner, 8);
        sViewsWithIds.put(R.id.floorNumberTv, 9);
        sViewsWithIds.put(R.id.floorNumberLayout, 10);
        sViewsWithIds.put(R.id.floorNumberSpinner, 11);
    }
    @NonNull
    private final ConstraintLayout rootLayout;

    public AuraDeviceDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 12 is the root in slot 0 plus the eleven ids numbered 1 to 11 in the table
        // above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private AuraDeviceDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero local fields, since nothing is observed. Views follow the parent's parameter
        // order, so deviceNameEt comes from slot 5 and deviceNameTv from slot 4.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatEditText) bindings[5]
            , (com.andrognito.kerningview.KerningTextView) bindings[4]
            , (com.andrognito.kerningview.KerningTextView) bindings[3]
            , (android.widget.FrameLayout) bindings[10]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[11]
            , (com.andrognito.kerningview.KerningTextView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (com.andrognito.kerningview.KerningTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (com.andrognito.kerningview.KerningTextView) bindings[6]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the inflated root before setRootTag records this binding on the root
        // view. All of this finishes before invalidateAll schedules the first pass.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no local fields, bit 0 (0x1L) marks the whole binding dirty; requestRebind
                // schedules executeBindings instead of running it here.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores both arguments, stores nothing and reports true for any variableId.
     */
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
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
