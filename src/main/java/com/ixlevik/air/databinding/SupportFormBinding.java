/*
 * Binds the support form layout, which includes toolbar_center_text as a nested
 * ToolbarCenterTextBinding. mapBindings fills 13 slots using both the include table and the id
 * table: slot 0 is a LinearLayout, slot 1 a ConstraintLayout and slot 3 the included toolbar
 * binding. Every lifecycle call is passed on to that child. invalidateAll invalidates it,
 * executeBindings runs its bindings after clearing the local flags, and hasPendingBindings also
 * reports its pending state.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class SupportFormBinding extends SupportFormBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // Sized 13 to match the slot count given to mapBindings. setIncludes(0, ...) records that the
    // view in slot 0 holds one include of toolbar_center_text, whose binding goes to slot 3.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(0, 
        new String[] {"toolbar_center_text"},
        new int[] {3},
        new int[] {com.uhooair.biz.R.layout.toolbar_center_text});
    sViewsWithIds = new SparseIntArray();
    // Id slots start at 2 and skip 3, which the include occupies.
    sViewsWithIds.put(R.id.loader, 2);
    sViewsWithIds.put(R.id.txt_contact_support_title, 4);
    sViewsWithIds.put(R.id.txt_contact_support_msg, 5);
    sViewsWithIds.put(R.id.txt_mac_address, 6);
    sViewsWithIds.put(R.id.et_mac_address, 7);
    sViewsWithIds.put(R.id.txt_details, 8);
    sViewsWithIds.put(R.id.txt_details_count, 9);
    sViewsWithIds.put(R.id.et_details, 10);
    sViewsWithIds.put(R.id.txt_disconnect_uhoo, 11);
    sViewsWithIds.put(R.id.btn_send, 12);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  @NonNull
  private final LinearLayout mboundView000;
  /**
   * Starts at -1 so this binding is pending before its first execution.
   */
  private long mDirtyFlags = -1L;

  public SupportFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id without storing it.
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
    // Runs the toolbar's pending bindings after this binding's flags are cleared; without it the
    // included toolbar would never be bound.
    executeBindingsOn(toolbarInclude);
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Even when this binding is clean, it still reports pending work while the included toolbar is
    // dirty.
    if (toolbarInclude.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Set to 2 rather than 1. hasPendingBindings and executeBindings only test for non-zero,
        // so the exact value has no effect here.
        mDirtyFlags = 2;
    }
    toolbarInclude.invalidateAll();
    requestRebind();
  }
  private SupportFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Passes 1 as the local field count, while the layouts without an include pass 0.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[12]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[10]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[7]
        , (android.view.View) bindings[2]
        , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (com.andrognito.kerningview.KerningTextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[11]
        , (com.andrognito.kerningview.KerningTextView) bindings[6]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
    this.mboundView0.setTag(null);
    // Slot 0 is the LinearLayout that holds the include, and slot 1 is a ConstraintLayout. Both
    // tags are cleared once they are mapped.
    this.mboundView000 = (android.widget.LinearLayout) bindings[0];
    this.mboundView000.setTag(null);
    // Links the toolbar binding to this one, so the toolbar's rebind requests are routed through
    // this binding.
    setContainedBinding(this.toolbarInclude);
    setRootTag(root);
    invalidateAll();
  }
}
