/*
 * Binds the barcode scan layout to its views. The public constructor collects seven slots from the
 * view tree with mapBindings. The private constructor passes slots 1 to 6 to
 * BarcodeScanBindingBase and keeps slot 0 as the root ConstraintLayout. With no variables or
 * observed fields, rebinding only moves mDirtyFlags between the value invalidateAll writes and the
 * zero executeBindings writes.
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

public class BarcodeScanBinding extends BarcodeScanBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each id to its slot. closeImg lands in slot 3 and becomes the base's closeImage, and
   * beginImportTv lands in slot 2 and becomes beginImportText.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.barcodeScanner, 1);
    sViewsWithIds.put(R.id.beginImportTv, 2);
    sViewsWithIds.put(R.id.closeImg, 3);
    sViewsWithIds.put(R.id.scannerMsgLayout, 4);
    sViewsWithIds.put(R.id.scannerMsgCheckImg, 5);
    sViewsWithIds.put(R.id.scannerMsgTv, 6);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1, so the binding counts as pending until its first executeBindings. Only a
   * non-zero value matters.
   */
  private long mDirtyFlags = -1L;

  public BarcodeScanBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id without storing anything, since the layout has no variables.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is observed, so a change never triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    // This read uses the same lock as the writes in invalidateAll and executeBindings, so it sees
    // their latest value.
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
  private BarcodeScanBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Slots 5 and 4 are swapped against slot order because the base constructor takes
    // scannerMsgCheckImg before scannerMsgLayout.
    super(bindingComponent, root, 0
        , (com.journeyapps.barcodescanner.DecoratedBarcodeView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.TextView) bindings[6]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Slot 0 is the layout root, and its tag is cleared once mapBindings has mapped it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and asks for the first executeBindings.
    invalidateAll();
  }
}
