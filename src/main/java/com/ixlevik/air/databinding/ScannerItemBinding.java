/*
 * Binds one scanner list item row to its views. mapBindings fills five slots: the root
 * ConstraintLayout at 0, then a MAC address text, a description, an action button and a checkbox
 * image at 1 to 4. The private constructor passes slots 1 to 4 to ScannerItemBindingBase. No
 * variables are declared, so mDirtyFlags is the only state.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class ScannerItemBinding extends ScannerItemBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps each id to its slot. The slot numbers must match the casts in the private constructor.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.macAddressTv, 1);
    sViewsWithIds.put(R.id.descTv, 2);
    sViewsWithIds.put(R.id.actionBtn, 3);
    sViewsWithIds.put(R.id.checkboxImg, 4);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1 so hasPendingBindings is true until the row is first executed.
   */
  private long mDirtyFlags = -1L;

  public ScannerItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for every id and stores nothing.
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
      // With no bound expressions, executing only clears the flags.
      mDirtyFlags = 0;
    }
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

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }
  private ScannerItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Arguments follow the base order (button, checkbox, description, MAC address), so the slots
    // are 3, 4, 2, 1. Both texts are TextViews, so swapping slots 2 and 1 would still compile.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Attaches the binding to the root, then schedules the first rebind.
    invalidateAll();
  }
}
