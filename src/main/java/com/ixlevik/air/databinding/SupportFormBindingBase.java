/*
 * Exposes the support form's views and its included toolbar binding as public final fields. All of
 * them are assigned once in the constructor from what SupportFormBinding pulls out of its slots.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.andrognito.kerningview.KerningTextView;

public abstract class SupportFormBindingBase extends ViewDataBinding {
  @NonNull
  public final Button btnSend;

  @NonNull
  public final AppCompatEditText etDetails;

  @NonNull
  public final AppCompatEditText etMacAddress;

  @NonNull
  public final View loader;

  /**
   * Holds a binding rather than a View, so the toolbar's own views are reached through it.
   */
  @NonNull
  public final ToolbarCenterTextBinding toolbarInclude;

  @NonNull
  public final TextView txtContactSupportMsg;

  @NonNull
  public final TextView txtContactSupportTitle;

  @NonNull
  public final KerningTextView txtDetails;

  @NonNull
  public final TextView txtDetailsCount;

  @NonNull
  public final TextView txtDisconnectUhoo;

  @NonNull
  public final KerningTextView txtMacAddress;

  /**
   * Parameters are in alphabetical field order, not slot order. Several types repeat: etDetails
   * and etMacAddress are both AppCompatEditText, and txtDetails and txtMacAddress are both
   * KerningTextView, so swapping either pair still compiles.
   */
  protected SupportFormBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSend, AppCompatEditText etDetails, AppCompatEditText etMacAddress,
      View loader, ToolbarCenterTextBinding toolbarInclude, TextView txtContactSupportMsg,
      TextView txtContactSupportTitle, KerningTextView txtDetails, TextView txtDetailsCount,
      TextView txtDisconnectUhoo, KerningTextView txtMacAddress) {
    // SupportFormBinding passes 1 here.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSend = btnSend;
    this.etDetails = etDetails;
    this.etMacAddress = etMacAddress;
    this.loader = loader;
    this.toolbarInclude = toolbarInclude;
    this.txtContactSupportMsg = txtContactSupportMsg;
    this.txtContactSupportTitle = txtContactSupportTitle;
    this.txtDetails = txtDetails;
    this.txtDetailsCount = txtDetailsCount;
    this.txtDisconnectUhoo = txtDisconnectUhoo;
    this.txtMacAddress = txtMacAddress;
  }
}
