/*
 * Binds the aura list layout to its views. The public constructor uses mapBindings to walk the
 * inflated view tree into a 14-slot array. The private constructor then passes the typed views in
 * those slots to AuraListBindingBase. The layout has no variables or observed fields, so the only
 * state is mDirtyFlags: invalidateAll sets it, executeBindings clears it, and hasPendingBindings
 * reads it, all under the same lock.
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

public class AuraListBinding extends AuraListBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. No id maps to slot 0, which holds the
   * root ConstraintLayout, and every slot number must stay below the count of 14 passed to
   * mapBindings.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.confirmBtn, 1);
    sViewsWithIds.put(R.id.auraListNewTv, 2);
    sViewsWithIds.put(R.id.auraListNewRecyclerView, 3);
    sViewsWithIds.put(R.id.auraListPendingTv, 4);
    sViewsWithIds.put(R.id.auraListPendingDescTv, 5);
    sViewsWithIds.put(R.id.auraListPendingRecyclerView, 6);
    sViewsWithIds.put(R.id.auraListConflictTv, 7);
    sViewsWithIds.put(R.id.auraListConflictDescTv, 8);
    sViewsWithIds.put(R.id.auraListConflictRecyclerView, 9);
    sViewsWithIds.put(R.id.emptyListLayout, 10);
    sViewsWithIds.put(R.id.emptyListImg, 11);
    sViewsWithIds.put(R.id.emptyListTitleTv, 12);
    sViewsWithIds.put(R.id.emptyListDescTv, 13);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1, with all bits set, so hasPendingBindings reports true until the first
   * executeBindings. The code here only tests zero against non-zero.
   */
  private long mDirtyFlags = -1L;

  public AuraListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any variable id and stores nothing, because the layout declares no variables.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false for every change, so no observed field ever schedules a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // There are no expressions to evaluate, so a rebind only clears the dirty flags.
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
  private AuraListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order. Each slot must match its
    // entry in sViewsWithIds: for example, confirmBtn was put at 1, so bindings[1] is the Button.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[8]
        , (androidx.recyclerview.widget.RecyclerView) bindings[9]
        , (android.widget.TextView) bindings[7]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[5]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.Button) bindings[1]
        , (android.widget.TextView) bindings[13]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
        , (android.widget.TextView) bindings[12]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Slot 0 is the root container, and its tag is cleared once mapBindings has placed it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // setRootTag stores this binding on the root view first; invalidateAll then marks it dirty and
    // requests the first rebind.
    invalidateAll();
  }
}
