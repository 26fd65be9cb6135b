/*
 * Binds a setup screen whose ConstraintLayout root holds a guideline, a toolbar, an image, title
 * and description text and a next button, with no variables or expressions. viewIdMap gives each
 * id a slot from 1 to 6 in the seven-slot array that mapBindings fills, with slot 0 being the
 * root. The private constructor casts the slots into the base class fields. One dirty flag under
 * the instance lock is set by invalidateAll and cleared by executeBindings, which has nothing else
 * to apply.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import com.uhooair.biz.R;

public class AuraSetupBindingImpl extends BaseAuraSetupBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final ConstraintLayout rootLayout;
    /**
     * Starts as all ones, but the invalidateAll call at the end of the constructor replaces it
     * with 0x1.
     */
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.guideline_40, 1);
        viewIdMap.put(R.id.toolbar, 2);
        viewIdMap.put(R.id.auraSetupImg, 3);
        viewIdMap.put(R.id.auraSetupTitleTv, 4);
        viewIdMap.put(R.id.auraSetupDescTv, 5);
        viewIdMap.put(R.id.nextButton, 6);
    }

    public AuraSetupBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewIdMap));
    }
    private AuraSetupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order rather than slot order: slot 5,
        // auraSetupDescTv, goes first and slot 4, auraSetupTitleTv, goes third.
        super(bindingComponent, root, 0
                , (TextView) bindings[5]
                , (ImageView) bindings[3]
                , (TextView) bindings[4]
                , (Guideline) bindings[1]
                , (Button) bindings[6]
                , (Toolbar) bindings[2]
                );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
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
