/*
 * Binds the partner detail layout through BaseExpandableDetailBinding. mapBindings fills 17 slots:
 * fifteen are looked up by view id, and slots 0 and 1 hold a CoordinatorLayout and a
 * ConstraintLayout. Slot 0 goes to the superclass, and the constructor then reads it back as
 * coordinatorLayout. Slot 1 is kept privately as mboundView0, and both of their tags are cleared.
 * There are no variables or observed fields, so mDirtyFlags alone tracks whether a rebind is
 * pending.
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

public class PartnerBinding extends BaseExpandableDetailBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids start at slot 2 because slots 0 and 1 are taken by the two containers, which have no entry
   * here. The highest slot, 16, fits the count of 17.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.load_main, 2);
    sViewsWithIds.put(R.id.scrollView, 3);
    sViewsWithIds.put(R.id.img_partner_logo, 4);
    sViewsWithIds.put(R.id.txt_partner_name, 5);
    sViewsWithIds.put(R.id.txt_partner_location, 6);
    sViewsWithIds.put(R.id.txt_partner_description, 7);
    sViewsWithIds.put(R.id.btn_partner_email, 8);
    sViewsWithIds.put(R.id.btn_partner_website, 9);
    sViewsWithIds.put(R.id.lbl_devices, 10);
    sViewsWithIds.put(R.id.recyclerView_partner_devices, 11);
    sViewsWithIds.put(R.id.view_add_device, 12);
    sViewsWithIds.put(R.id.btn_partner_add_device, 13);
    sViewsWithIds.put(R.id.view_share_or_cancel, 14);
    sViewsWithIds.put(R.id.btn_share_or_cancel, 15);
    sViewsWithIds.put(R.id.txt_footer, 16);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * Starts at -1 so hasPendingBindings reports true until the first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public PartnerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id and stores nothing.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, so no field change schedules a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No expressions are bound, so executing only clears the flags.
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
  private PartnerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // Arguments follow the superclass's parameter order, not slot order. For example,
    // btn_partner_add_device sits in slot 13 but is passed first. bindings[7] is cast to the app's
    // ExpandableTextView, so the view with id txt_partner_description must be that class or the
    // cast throws ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[13]
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[9]
        , (android.widget.Button) bindings[15]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (com.andrognito.kerningview.KerningTextView) bindings[10]
        , (android.view.View) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[11]
        , (androidx.core.widget.NestedScrollView) bindings[3]
        , (android.widget.TextView) bindings[16]
        , (com.ixlevik.air.app.widget.ExpandableTextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.view.View) bindings[12]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (android.view.View) bindings[14]
        );
    // Slot 0 is reached through the superclass's coordinatorLayout field. Its tag is cleared just
    // as slot 1's is below.
    this.coordinatorLayout.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Puts this binding on the root, then schedules the first executeBindings.
    invalidateAll();
  }
}
