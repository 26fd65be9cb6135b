package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.andrognito.kerningview.KerningTextView;

/**
 * Views of the support form: title and message, MAC address and details inputs with their labels
 * and a counter, a disconnect text, send button, loader and the included toolbar.
 */
public abstract class SupportFormBindingBase extends ViewDataBinding {
  @NonNull
  public final Button sendButton;

  @NonNull
  public final AppCompatEditText detailsEditText;

  @NonNull
  public final AppCompatEditText macAddressEditText;

  @NonNull
  public final View loaderView;

  /**
   * This is the binding of the included toolbar layout, not a view; the toolbar's own views are
   * reached through it.
   */
  @NonNull
  public final ToolbarCenterTextBinding toolbarInclude;

  @NonNull
  public final TextView supportMessageText;

  @NonNull
  public final TextView supportTitleText;

  @NonNull
  public final KerningTextView detailsText;

  @NonNull
  public final TextView detailsCountText;

  @NonNull
  public final TextView disconnectText;

  @NonNull
  public final KerningTextView macAddressText;

  /**
   * Five TextView parameters and two AppCompatEditText ones sit among these, so a swapped pair
   * compiles and only shows up as the wrong view on screen.
   */
  protected SupportFormBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button sendButton, AppCompatEditText detailsEditText, AppCompatEditText macAddressEditText,
      View loaderView, ToolbarCenterTextBinding toolbarInclude, TextView supportMessageText,
      TextView supportTitleText, KerningTextView detailsText, TextView detailsCountText,
      TextView disconnectText, KerningTextView macAddressText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    this.detailsEditText = detailsEditText;
    this.macAddressEditText = macAddressEditText;
    this.loaderView = loaderView;
    this.toolbarInclude = toolbarInclude;
    this.supportMessageText = supportMessageText;
    this.supportTitleText = supportTitleText;
    this.detailsText = detailsText;
    this.detailsCountText = detailsCountText;
    this.disconnectText = disconnectText;
    this.macAddressText = macAddressText;
  }
}
