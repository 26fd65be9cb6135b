/*
 * Binds the transfer layout, which includes toolbar_center_text as a nested
 * ToolbarCenterTextBinding. mapBindings fills seven slots: the root ConstraintLayout at 0, the
 * include at 2, and the loader, email field, its container, error text and transfer button at the
 * id slots. The lifecycle overrides keep the toolbar in step with this binding. invalidateAll
 * invalidates both, executeBindings runs the toolbar after clearing local flags, and
 * hasPendingBindings checks both.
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

public class TransferBinding extends TransferBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // Sized 7 like the mapBindings count. The view in slot 0 includes toolbar_center_text, and its
    // binding goes to slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0, 
        new String[] {"toolbar_center_text"},
        new int[] {2},
        new int[] {com.uhooair.biz.R.layout.toolbar_center_text});
    sViewsWithIds = new SparseIntArray();
    // Id slots start at 1 and skip 2, which the include takes.
    sViewsWithIds.put(R.id.loader, 1);
    sViewsWithIds.put(R.id.emailLayout, 3);
    sViewsWithIds.put(R.id.emailEt, 4);
    sViewsWithIds.put(R.id.errorTv, 5);
    sViewsWithIds.put(R.id.transferBtn, 6);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1 so the binding is pending until its first execution.
   */
  private long mDirtyFlags = -1L;

  public TransferBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts every id without storing anything.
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
    // Executes the included toolbar's bindings once this binding's flags are cleared.
    executeBindingsOn(toolbar);
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A dirty toolbar keeps the whole binding pending.
    if (toolbar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value marks the binding pending. The value 2 is not tested anywhere here.
        mDirtyFlags = 2;
    }
    toolbar.invalidateAll();
    requestRebind();
  }
  private TransferBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Local field count 1. The arguments follow TransferBindingBase's order: emailEt (slot 4),
    // emailLayout (3), errorTv (5), loader (1), toolbar (2) and transferBtn (6).
    super(bindingComponent, root, 1
        , (android.widget.EditText) bindings[4]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.view.View) bindings[1]
        , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[2]
        , (androidx.appcompat.widget.AppCompatButton) bindings[6]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Links the toolbar binding to this one so the toolbar's rebinds go through this binding.
    setContainedBinding(this.toolbar);
    setRootTag(root);
    invalidateAll();
  }
}
