/*
 * Builds the building details binding from an inflated tree that contains one included toolbar
 * layout. mapBindings fills 21 slots from the include table and the id table. The private
 * constructor casts the slots into the parent's fields, registers the toolbar binding as
 * contained, tags the root and forces a first rebind. Each later state call also reaches the
 * toolbar: invalidateAll marks it dirty, hasPendingBindings reports its pending work, and
 * executeBindings runs it, since this binding writes nothing to its own views.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class BuildingDetailsBindingImpl extends BuildingDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The include table is sized to the 21 slots; its entry says the root in slot 0 contains
        // one include of R.layout.toolbar_center_text, whose binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(21);
        sIncludes.setIncludes(0, new String[] {"toolbar_center_text"}, new int[] {2}, new int[] {R.layout.toolbar_center_text});
        // Slot 2 is left out of the id table because the included toolbar already holds it, so the
        // plain views take slots 1 and 3 to 20.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.buildingNameTv, 3);
        sViewsWithIds.put(R.id.buildingNameEtBase, 4);
        sViewsWithIds.put(R.id.buildingNameEt, 5);
        sViewsWithIds.put(R.id.thresholdTv, 6);
        sViewsWithIds.put(R.id.thresholdSpinnerLayout, 7);
        sViewsWithIds.put(R.id.thresholdSpinner, 8);
        sViewsWithIds.put(R.id.addressTv, 9);
        sViewsWithIds.put(R.id.addressEt, 10);
        sViewsWithIds.put(R.id.autoFillImg, 11);
        sViewsWithIds.put(R.id.autoFillTv, 12);
        sViewsWithIds.put(R.id.latitudeTv, 13);
        sViewsWithIds.put(R.id.latitudeEt, 14);
        sViewsWithIds.put(R.id.latitudeErrorTv, 15);
        sViewsWithIds.put(R.id.guideline_50, 16);
        sViewsWithIds.put(R.id.longitudeTv, 17);
        sViewsWithIds.put(R.id.longitudeEt, 18);
        sViewsWithIds.put(R.id.longitudeErrorTv, 19);
        sViewsWithIds.put(R.id.saveBtn, 20);
    }
    @NonNull
    private final ConstraintLayout rootLayout;

    public BuildingDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 21 slots are the root in 0, the toolbar binding in 2 and the views in the rest.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private BuildingDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order, not slot order. addressEt is slot 10,
        // addressTv slot 9, and toolbar, in slot 2, comes last. Same-type neighbours
        // such as buildingNameEt (5) and buildingNameEtBase (4) must not be swapped.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatEditText) bindings[10]
            , (com.andrognito.kerningview.KerningTextView) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (com.andrognito.kerningview.KerningTextView) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[14]
            , (com.andrognito.kerningview.KerningTextView) bindings[13]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[18]
            , (com.andrognito.kerningview.KerningTextView) bindings[17]
            , (android.widget.Button) bindings[20]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (com.andrognito.kerningview.KerningTextView) bindings[6]
            , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the toolbar binding to this one so its rebind requests go through this binding;
        // this happens before invalidateAll, which calls into the toolbar.
        setContainedBinding(toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L sets bit 1, one above the single local field passed in the super call.
                mDirtyFlags = 0x2L;
        }
        // Marks the toolbar dirty before scheduling, so its flags are already set when
        // executeBindings later runs it.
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
        // Clear flags here are not enough on their own: pending work in the toolbar binding also
        // counts.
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
        // Clears this binding's own flags first, then runs the toolbar's pending bindings; nothing
        // is written to this layout's own views.
        ViewDataBinding.executeBindingsOn(this.toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
