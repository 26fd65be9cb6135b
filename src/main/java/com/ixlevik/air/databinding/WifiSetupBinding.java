/*
 * Exposes the Wi-Fi setup screen's views as non-null public fields. These are the network and
 * password inputs with their labels, wrapping layouts and error texts, clear and toggle buttons
 * for the password, a security spinner in a frame, a confirm button and a wrong-network text. The
 * toolbar is an included layout held as a nested ToolbarCenterTextBinding. The protected
 * constructor writes each field once, and its parameters run in alphabetical order of field name.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import com.andrognito.kerningview.KerningButton;
import com.andrognito.kerningview.KerningTextView;

public abstract class WifiSetupBinding extends ViewDataBinding {
  @NonNull
  public final ImageView clearPwBtn;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final AppCompatSpinner securitySpinner;

  @NonNull
  public final KerningButton togglePwBtn;

  /**
   * A nested binding whose views are reached through it; WifiSetupBindingImpl forwards
   * invalidation, pending checks and execution to it.
   */
  @NonNull
  public final ToolbarCenterTextBinding toolbarCenterText;

  @NonNull
  public final AppCompatEditText wiFiNetworkEt;

  @NonNull
  public final LinearLayout wiFiNetworkEtLayout;

  @NonNull
  public final KerningTextView wiFiNetworkTv;

  @NonNull
  public final KerningTextView wiFiPasswordDescTv;

  @NonNull
  public final TextView wiFiPasswordErrorTv;

  @NonNull
  public final AppCompatEditText wiFiPasswordEt;

  @NonNull
  public final LinearLayout wiFiPasswordEtLayout;

  @NonNull
  public final KerningTextView wiFiPasswordTv;

  @NonNull
  public final FrameLayout wiFiSecurityEtLayout;

  @NonNull
  public final KerningTextView wiFiSecurityTv;

  @NonNull
  public final TextView wrongWiFiTv;

  /**
   * Takes sixteen arguments, and several share a type: four KerningTextView, two TextView, two
   * AppCompatEditText and two LinearLayout. A swap among same-typed arguments still compiles.
   */
  protected WifiSetupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView clearPwBtn, Button confirmBtn, AppCompatSpinner securitySpinner,
      KerningButton togglePwBtn, ToolbarCenterTextBinding toolbarCenterText,
      AppCompatEditText wiFiNetworkEt, LinearLayout wiFiNetworkEtLayout,
      KerningTextView wiFiNetworkTv, KerningTextView wiFiPasswordDescTv,
      TextView wiFiPasswordErrorTv, AppCompatEditText wiFiPasswordEt,
      LinearLayout wiFiPasswordEtLayout, KerningTextView wiFiPasswordTv,
      FrameLayout wiFiSecurityEtLayout, KerningTextView wiFiSecurityTv, TextView wrongWiFiTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearPwBtn = clearPwBtn;
    this.confirmBtn = confirmBtn;
    this.securitySpinner = securitySpinner;
    this.togglePwBtn = togglePwBtn;
    this.toolbarCenterText = toolbarCenterText;
    this.wiFiNetworkEt = wiFiNetworkEt;
    this.wiFiNetworkEtLayout = wiFiNetworkEtLayout;
    this.wiFiNetworkTv = wiFiNetworkTv;
    this.wiFiPasswordDescTv = wiFiPasswordDescTv;
    this.wiFiPasswordErrorTv = wiFiPasswordErrorTv;
    this.wiFiPasswordEt = wiFiPasswordEt;
    this.wiFiPasswordEtLayout = wiFiPasswordEtLayout;
    this.wiFiPasswordTv = wiFiPasswordTv;
    this.wiFiSecurityEtLayout = wiFiSecurityEtLayout;
    this.wiFiSecurityTv = wiFiSecurityTv;
    this.wrongWiFiTv = wrongWiFiTv;
  }
}
