package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.kerningview.KerningTextView;
import com.ixlevik.air.app.widget.ExpandableTextView;

/**
 * Detail screen views: four buttons, an icon, a title, expandable and plain texts, a list, a
 * scroll view and separator or footer views.
 */
public abstract class BaseExpandableDetailBinding extends ViewDataBinding {
  public final Button actionButton;

  public final ExpandableTextView expandableText;

  public final TextView descText;

  public final View divider;

  public final View footerView;

  public final AppCompatImageView iconImage;

  public final KerningTextView kerningTitleText;

  public final Button primaryButton;

  public final RecyclerView recyclerView;

  public final Button secondaryButton;

  public final View separator;

  public final NestedScrollView scrollView;

  public final Button tertiaryButton;

  public final TextView subtitleText;

  public final CoordinatorLayout coordinatorLayout;

  public final TextView valueText;

  /**
   * Sixteen final views, each set once. Parameter order differs from field order, and many share a
   * type (four Buttons, three Views, three TextViews). A subclass that passes them out of order
   * compiles but wires the wrong views. For example, divider is the 7th parameter but the 4th
   * field.
   */
  protected BaseExpandableDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button primaryButton, Button secondaryButton, Button tertiaryButton, Button actionButton,
      AppCompatImageView iconImage, KerningTextView kerningTitleText, View divider,
      RecyclerView recyclerView, NestedScrollView scrollView, TextView subtitleText,
      ExpandableTextView expandableText, TextView descText, TextView valueText, View separator,
      CoordinatorLayout coordinatorLayout, View footerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.kerningTitleText = kerningTitleText;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.subtitleText = subtitleText;
    this.expandableText = expandableText;
    this.descText = descText;
    this.valueText = valueText;
    this.separator = separator;
    this.coordinatorLayout = coordinatorLayout;
    this.footerView = footerView;
  }
}
