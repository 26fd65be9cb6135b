/*
 * Declares the device status screen's views as non-null public fields and provides only a
 * constructor; this class has no inflate method, no variables and no rebinding logic.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the connection test: the Wi-Fi name, one check view per port (80, 443, 8466) tinted by
 * its result, the time line, the error text and the retry buttons. Each is set once by the constructor.
 */
public abstract class DeviceStatusBinding extends ViewDataBinding {
  /**
   * A Toolbar widget held directly, unlike the screens that wrap an included toolbar in a binding
   * of its own.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View loadMain;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtWifi;

  @NonNull
  public final TextView txtTime;

  @NonNull
  public final View viewCheck80;

  @NonNull
  public final View viewCheck443;

  @NonNull
  public final View viewCheck8466;

  /**
   * Held as a LinearLayout rather than a plain View, so container methods are available without a
   * cast.
   */
  @NonNull
  public final LinearLayout viewError;

  @NonNull
  public final TextView txtError;

  @NonNull
  public final LinearLayout viewButtons;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  /**
   * Arguments must arrive in parameter order. Several share the type View, TextView or Button, so
   * swapping two of them compiles and assigns the wrong view.
   */
  protected DeviceStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, View loadMain, TextView txtTitle, TextView txtWifi, TextView txtTime, View viewCheck80, View viewCheck443, View viewCheck8466, LinearLayout viewError, TextView txtError, LinearLayout viewButtons, Button primaryButton, Button secondaryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.loadMain = loadMain;
    this.txtTitle = txtTitle;
    this.txtWifi = txtWifi;
    this.txtTime = txtTime;
    this.viewCheck80 = viewCheck80;
    this.viewCheck443 = viewCheck443;
    this.viewCheck8466 = viewCheck8466;
    this.viewError = viewError;
    this.txtError = txtError;
    this.viewButtons = viewButtons;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }
}
