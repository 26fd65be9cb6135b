/*
 * Holds the thirteen views of the aura list layout as public final fields, each assigned once by
 * the constructor with views that AuraListBinding takes from its bindings array. The fields fall
 * into three TextView and RecyclerView groups (new, pending and conflict), the confirm button, and
 * the emptyList layout with its image and two texts. Callers read the fields directly after
 * construction, since nothing reassigns them.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AuraListBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView auraListConflictDescTv;

  @NonNull
  public final RecyclerView auraListConflictRecyclerView;

  @NonNull
  public final TextView auraListConflictTv;

  @NonNull
  public final RecyclerView auraListNewRecyclerView;

  @NonNull
  public final TextView auraListNewTv;

  @NonNull
  public final TextView auraListPendingDescTv;

  @NonNull
  public final RecyclerView auraListPendingRecyclerView;

  @NonNull
  public final TextView auraListPendingTv;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final TextView emptyListDescTv;

  @NonNull
  public final AppCompatImageView emptyListImg;

  @NonNull
  public final ConstraintLayout emptyListLayout;

  @NonNull
  public final TextView emptyListTitleTv;

  /**
   * Parameters are in alphabetical field order, not slot order. Many share the type TextView or
   * RecyclerView, so two swapped arguments still compile and only show up as the wrong view at
   * runtime.
   */
  protected AuraListBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView auraListConflictDescTv, RecyclerView auraListConflictRecyclerView,
      TextView auraListConflictTv, RecyclerView auraListNewRecyclerView, TextView auraListNewTv,
      TextView auraListPendingDescTv, RecyclerView auraListPendingRecyclerView,
      TextView auraListPendingTv, Button confirmBtn, TextView emptyListDescTv,
      AppCompatImageView emptyListImg, ConstraintLayout emptyListLayout,
      TextView emptyListTitleTv) {
    // AuraListBinding passes 0 here, matching its lack of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.auraListConflictDescTv = auraListConflictDescTv;
    this.auraListConflictRecyclerView = auraListConflictRecyclerView;
    this.auraListConflictTv = auraListConflictTv;
    this.auraListNewRecyclerView = auraListNewRecyclerView;
    this.auraListNewTv = auraListNewTv;
    this.auraListPendingDescTv = auraListPendingDescTv;
    this.auraListPendingRecyclerView = auraListPendingRecyclerView;
    this.auraListPendingTv = auraListPendingTv;
    this.confirmBtn = confirmBtn;
    this.emptyListDescTv = emptyListDescTv;
    this.emptyListImg = emptyListImg;
    this.emptyListLayout = emptyListLayout;
    this.emptyListTitleTv = emptyListTitleTv;
  }
}
