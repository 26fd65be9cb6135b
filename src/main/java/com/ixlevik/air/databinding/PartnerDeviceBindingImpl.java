/*
 * Binds a layout rooted at a RelativeLayout that holds a LinearLayout item view, device name and
 * status text, a FrameLayout and a delete button, with no variables or expressions. viewIdMap
 * gives each id a slot from 1 to 5 in the six-slot array that mapBindings fills, and the private
 * constructor casts the slots into the base class fields. invalidateAll sets one dirty flag under
 * the instance lock and executeBindings clears it.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uhooair.biz.R;

public class PartnerDeviceBindingImpl extends PartnerDeviceBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.view_item, 1);
        viewIdMap.put(R.id.txt_device_name, 2);
        viewIdMap.put(R.id.txt_device_status, 3);
        viewIdMap.put(R.id.view_delete, 4);
        viewIdMap.put(R.id.btn_delete, 5);
    }

    public PartnerDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewIdMap));
    }
    private PartnerDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5, btn_delete, is passed first. Slots 2 and 3 are both TextView, so their order
        // alone decides which shows the name and which the status.
        super(bindingComponent, root, 0
                , (Button) bindings[5]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (FrameLayout) bindings[4]
                , (LinearLayout) bindings[1]
                );
        // Kept here because the base class has no field for the root; its marker tag is cleared
        // once mapBindings has used it.
        this.rootLayout = (RelativeLayout) bindings[0];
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
