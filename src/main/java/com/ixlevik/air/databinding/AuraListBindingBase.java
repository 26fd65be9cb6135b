package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the aura list layout: new, pending and conflict sections, each with a title and list.
 * Pending and conflict also have a description. There is a confirm button and an empty-state group
 * too.
 */
public abstract class AuraListBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView auraListConflictDescText;

  @NonNull
  public final RecyclerView auraListConflictRecycler;

  @NonNull
  public final TextView auraListConflictText;

  @NonNull
  public final RecyclerView auraListNewRecycler;

  @NonNull
  public final TextView auraListNewText;

  @NonNull
  public final TextView auraListPendingDescText;

  @NonNull
  public final RecyclerView auraListPendingRecycler;

  @NonNull
  public final TextView auraListPendingText;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView emptyListDescText;

  @NonNull
  public final AppCompatImageView emptyListImage;

  @NonNull
  public final ConstraintLayout emptyListLayout;

  @NonNull
  public final TextView emptyListTitleText;

  /**
   * Thirteen views in a fixed order. Eight are TextViews and three are RecyclerViews, so a swapped
   * argument still compiles and shows up only as the wrong text or list.
   */
  protected AuraListBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView auraListConflictDescText, RecyclerView auraListConflictRecycler,
      TextView auraListConflictText, RecyclerView auraListNewRecycler, TextView auraListNewText,
      TextView auraListPendingDescText, RecyclerView auraListPendingRecycler,
      TextView auraListPendingText, Button confirmButton, TextView emptyListDescText,
      AppCompatImageView emptyListImage, ConstraintLayout emptyListLayout,
      TextView emptyListTitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.auraListConflictDescText = auraListConflictDescText;
    this.auraListConflictRecycler = auraListConflictRecycler;
    this.auraListConflictText = auraListConflictText;
    this.auraListNewRecycler = auraListNewRecycler;
    this.auraListNewText = auraListNewText;
    this.auraListPendingDescText = auraListPendingDescText;
    this.auraListPendingRecycler = auraListPendingRecycler;
    this.auraListPendingText = auraListPendingText;
    this.confirmButton = confirmButton;
    this.emptyListDescText = emptyListDescText;
    this.emptyListImage = emptyListImage;
    this.emptyListLayout = emptyListLayout;
    this.emptyListTitleText = emptyListTitleText;
  }
}
