/*
 * Holds sixteen views of one screen as public final fields: four Buttons, a RecyclerView, a
 * NestedScrollView, a CoordinatorLayout, an AppCompatImageView, a KerningTextView, an
 * ExpandableTextView, three TextViews and three plain View references. A subclass supplies every
 * view through the protected constructor, which passes the component, root and local field count
 * to ViewDataBinding and then assigns each field exactly once.
 */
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

public abstract class BaseExpandableDetailBinding extends ViewDataBinding {
  public final Button btnShareOrCancel;

  public final ExpandableTextView txtPartnerDescription;

  public final TextView txtPartnerLocation;

  public final View loadMain;

  public final View viewShareOrCancel;

  public final AppCompatImageView iconImage;

  public final KerningTextView lblDevices;

  public final Button btnPartnerAddDevice;

  public final RecyclerView recyclerViewPartnerDevices;

  public final Button btnPartnerEmail;

  public final View viewAddDevice;

  public final NestedScrollView scrollView;

  public final Button btnPartnerWebsite;

  public final TextView txtFooter;

  public final CoordinatorLayout coordinatorLayout;

  public final TextView txtPartnerName;

  /**
   * Sixteen final views, each set once. Parameter order differs from field order, and many share a
   * type (four Buttons, three Views, three TextViews). A subclass that passes them out of order
   * compiles but wires the wrong views. For example, loadMain is the 7th parameter but the 4th
   * field.
   */
  protected BaseExpandableDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnPartnerAddDevice, Button btnPartnerEmail, Button btnPartnerWebsite, Button btnShareOrCancel,
      AppCompatImageView iconImage, KerningTextView lblDevices, View loadMain,
      RecyclerView recyclerViewPartnerDevices, NestedScrollView scrollView, TextView txtFooter,
      ExpandableTextView txtPartnerDescription, TextView txtPartnerLocation, TextView txtPartnerName, View viewAddDevice,
      CoordinatorLayout coordinatorLayout, View viewShareOrCancel) {
    // ViewDataBinding sizes its listeners for observable fields from _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    // Assignments follow parameter order, not field order. Each field is final, so adding a view
    // needs a parameter, a field and an assignment here together, or the class fails to compile.
    this.btnPartnerAddDevice = btnPartnerAddDevice;
    this.btnPartnerEmail = btnPartnerEmail;
    this.btnPartnerWebsite = btnPartnerWebsite;
    this.btnShareOrCancel = btnShareOrCancel;
    this.iconImage = iconImage;
    this.lblDevices = lblDevices;
    this.loadMain = loadMain;
    this.recyclerViewPartnerDevices = recyclerViewPartnerDevices;
    this.scrollView = scrollView;
    this.txtFooter = txtFooter;
    this.txtPartnerDescription = txtPartnerDescription;
    this.txtPartnerLocation = txtPartnerLocation;
    this.txtPartnerName = txtPartnerName;
    // viewAddDevice (14th argument) and viewShareOrCancel (16th) share the View type with
    // loadMain, and the CoordinatorLayout sits between them as the 15th argument.
    this.viewAddDevice = viewAddDevice;
    this.coordinatorLayout = coordinatorLayout;
    this.viewShareOrCancel = viewShareOrCancel;
  }
}
