/*
 * Binds the info dialog layout to its views. mapBindings fills four slots: the root
 * ConstraintLayout at 0 and an icon, a description and a close button at 1 to 3. The private
 * constructor passes slots 1 to 3 to InfoDialogBindingBase. There are no variables or observed
 * fields, so mDirtyFlags alone records whether a rebind is pending.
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

public class InfoDialogBinding extends InfoDialogBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each id to its slot. The count of 4 passed to mapBindings is the root slot plus these
   * three ids.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.img_icon, 1);
    sViewsWithIds.put(R.id.txt_desc, 2);
    sViewsWithIds.put(R.id.btn_close, 3);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1 so hasPendingBindings is true before the first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public InfoDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts every id and stores nothing, since there are no layout variables.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flags is the whole rebind, because no expressions are bound.
    synchronized(this) {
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
  private InfoDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Arguments are in the base's order (close button, icon, description), so slot 3 comes first,
    // then 1, then 2.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Stores this binding on the root, then schedules the first rebind.
    invalidateAll();
  }
}
