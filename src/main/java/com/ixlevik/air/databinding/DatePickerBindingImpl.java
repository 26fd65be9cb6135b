/*
 * Builds the date picker binding from an inflated tree whose LinearLayout root holds an included
 * toolbar layout and three wheel pickers. mapBindings fills five slots: the root in 0, the toolbar
 * binding in 1, and the month, day and year wheels in 2, 3 and 4. invalidateAll,
 * hasPendingBindings and executeBindings each also act on the toolbar binding, and the dirty flag
 * is the only state of this binding.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class DatePickerBindingImpl extends BottomSheetDateBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The root in slot 0 includes R.layout.toolbar_center_text_icon, whose binding is read
        // from slot 1 and cast to ToolbarIconBinding.
        sIncludes.setIncludes(0, new String[] {"toolbar_center_text_icon"}, new int[] {1}, new int[] {R.layout.toolbar_center_text_icon});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wheel_month_picker, 2);
        sViewsWithIds.put(R.id.wheel_day_picker, 3);
        sViewsWithIds.put(R.id.wheel_year_picker, 4);
    }
    @NonNull
    private final LinearLayout rootLayout;

    public DatePickerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DatePickerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's order, not slot order: wheelDayPicker is slot 3 and wheelMonthPicker
        // slot 2.
        super(bindingComponent, root, 1
            , (com.ixlevik.air.databinding.ToolbarIconBinding) bindings[1]
            , (com.aigestudio.wheelpicker.widgets.WheelDayPicker) bindings[3]
            , (com.aigestudio.wheelpicker.WheelPicker) bindings[2]
            , (com.aigestudio.wheelpicker.widgets.WheelYearPicker) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers the toolbar as a contained binding before invalidateAll forwards to it.
        setContainedBinding(toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L sets the bit one above the single local field counted in the super call.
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
        // Pending work in the toolbar keeps this binding reported as pending even when its own
        // flags are clear.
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
        ViewDataBinding.executeBindingsOn(this.toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
