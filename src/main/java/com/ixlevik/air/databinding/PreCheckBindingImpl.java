/*
 * Binds a LinearLayout root holding a check icon, title, Wi-Fi name, description and error text,
 * two info images and three buttons, with no variables or expressions. viewIdMap assigns slots 1
 * to 10 in the eleven-slot array that mapBindings fills, with slot 0 being the root. The private
 * constructor passes the cast slots to ItemPreCheckBinding's constructor. invalidateAll sets one
 * dirty flag under the instance lock and executeBindings clears it.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.uhooair.biz.R;

public class PreCheckBindingImpl extends ItemPreCheckBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.img_pre_check_icon, 1);
        viewIdMap.put(R.id.txt_pre_check_title, 2);
        viewIdMap.put(R.id.txt_pre_check_wifi_name, 3);
        viewIdMap.put(R.id.txt_pre_check_desc, 4);
        viewIdMap.put(R.id.txt_pre_check_error, 5);
        viewIdMap.put(R.id.btn_change, 6);
        viewIdMap.put(R.id.btn_confirm, 7);
        viewIdMap.put(R.id.img_pre_check_info, 8);
        viewIdMap.put(R.id.img_pre_check_connection_test_info, 9);
        viewIdMap.put(R.id.btn_change_wifi, 10);
    }

    public PreCheckBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includes, viewIdMap));
    }
    private PreCheckBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are grouped by type rather than slot: buttons from slots 6, 10 and 7, then
        // images from 9, 1 and 8, then text from 4, 5, 2 and 3. Each cast must match the view type
        // behind that id.
        super(bindingComponent, root, 0
                , (Button) bindings[6]
                , (Button) bindings[10]
                , (Button) bindings[7]
                , (AppCompatImageView) bindings[9]
                , (AppCompatImageView) bindings[1]
                , (AppCompatImageView) bindings[8]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                );
        // The root has no base class field, so it is kept here and its marker tag is cleared.
        this.rootLayout = (LinearLayout) bindings[0];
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
        // No variables are declared, so any id and value are ignored and true is returned.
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
