/*
 * Builds the Wi-Fi setup binding from an inflated tree with one included toolbar layout.
 * mapBindings fills 17 slots: the root in 0, the toolbar binding in 1 and the views in 2 to 16.
 * The private constructor reorders these slots into the parent's alphabetical parameter list.
 * After registering the toolbar as contained and tagging the root, it forces a first rebind, and
 * every later invalidateAll, hasPendingBindings and executeBindings call also reaches the toolbar
 * binding.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class WifiSetupBindingImpl extends WifiSetupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Has 17 entries; the root in slot 0 includes R.layout.toolbar_center_text, which is bound
        // into slot 1, so the id table starts at 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(0, new String[] {"toolbar_center_text"}, new int[] {1}, new int[] {R.layout.toolbar_center_text});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wrongWiFiTv, 2);
        sViewsWithIds.put(R.id.wiFiNetworkTv, 3);
        sViewsWithIds.put(R.id.wiFiNetworkEtLayout, 4);
        sViewsWithIds.put(R.id.wiFiNetworkEt, 5);
        sViewsWithIds.put(R.id.wiFiPasswordTv, 6);
        sViewsWithIds.put(R.id.wiFiPasswordDescTv, 7);
        sViewsWithIds.put(R.id.wiFiPasswordEtLayout, 8);
        sViewsWithIds.put(R.id.wiFiPasswordEt, 9);
        sViewsWithIds.put(R.id.clearPwBtn, 10);
        sViewsWithIds.put(R.id.togglePwBtn, 11);
        sViewsWithIds.put(R.id.wiFiPasswordErrorTv, 12);
        sViewsWithIds.put(R.id.wiFiSecurityTv, 13);
        sViewsWithIds.put(R.id.wiFiSecurityEtLayout, 14);
        sViewsWithIds.put(R.id.securitySpinner, 15);
        sViewsWithIds.put(R.id.confirmBtn, 16);
    }
    @NonNull
    private final ConstraintLayout rootLayout;

    public WifiSetupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 17 slots are the root, the toolbar binding and fifteen views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private WifiSetupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes one local field. Slots are read out of order, for example clearPwBtn from 10,
        // confirmBtn from 16 and wrongWiFiTv from slot 2 last, because the arguments follow the
        // parent's parameters.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[10]
            , (android.widget.Button) bindings[16]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[15]
            , (com.andrognito.kerningview.KerningButton) bindings[11]
            , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[1]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (com.andrognito.kerningview.KerningTextView) bindings[3]
            , (com.andrognito.kerningview.KerningTextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (com.andrognito.kerningview.KerningTextView) bindings[6]
            , (android.widget.FrameLayout) bindings[14]
            , (com.andrognito.kerningview.KerningTextView) bindings[13]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the toolbar binding to this one before invalidateAll calls into it.
        setContainedBinding(toolbarCenterText);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L sets the bit one above the single local field.
                mDirtyFlags = 0x2L;
        }
        toolbarCenterText.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar's pending work counts as pending for this binding.
        if (toolbarCenterText.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ignores any id and value and returns true every time.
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
        // Runs the toolbar's pending bindings after clearing this binding's own flags; nothing
        // else is bound here.
        ViewDataBinding.executeBindingsOn(this.toolbarCenterText);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
