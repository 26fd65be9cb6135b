/*
 * Binds a LinearLayout root holding hour, minute and AM/PM WheelPicker wheels and an included
 * toolbar_center_text_icon layout, with no variables or expressions. mapBindings fills a five-slot
 * array with the toolbar's binding in slot 1 and the wheels in slots 2 to 4, and the private
 * constructor casts these into the base class fields. invalidateAll marks this binding and the
 * toolbar dirty. executeBindings clears this binding's flag, then runs the toolbar's pending
 * bindings.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.aigestudio.wheelpicker.WheelPicker;
import com.uhooair.biz.R;

public class TimePickerBindingImpl extends BaseTimePickerBinding  {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIdMap;

    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        includes = new IncludedLayouts(5);
        // The include's parent is the root in slot 0 and its binding takes slot 1, so the wheel
        // ids start at 2.
        includes.setIncludes(0
                , new String[] {"toolbar_center_text_icon"}
                , new int[] {1}
                , new int[] {R.layout.toolbar_center_text_icon});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.wheel_hour_picker, 2);
        viewIdMap.put(R.id.wheel_minute_picker, 3);
        viewIdMap.put(R.id.wheel_ampm_picker, 4);
    }

    public TimePickerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIdMap));
    }
    private TimePickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4, the AM/PM wheel, goes before hour (slot 2) and minute (slot 3) to match the base
        // constructor's order.
        super(bindingComponent, root, 1
                , (ToolbarIconBinding) bindings[1]
                , (WheelPicker) bindings[4]
                , (WheelPicker) bindings[2]
                , (WheelPicker) bindings[3]
                );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Must come before invalidateAll, so the toolbar is already contained when invalidateAll
        // calls toolbar.invalidateAll.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
