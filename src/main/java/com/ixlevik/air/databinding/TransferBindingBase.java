package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the id-carrying views of the transfer layout. Subclasses supply each one once, in the
 * constructor, and the final fields never change afterwards.
 */
public abstract class TransferBindingBase extends ViewDataBinding {
  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final View loaderView;

  @NonNull
  public final ToolbarCenterTextBinding toolbarInclude;

  @NonNull
  public final AppCompatButton transferButton;

  /**
   * Arguments must follow this exact order. An EditText is also a TextView, so swapping
   * emailEditText and errorText at the call site would still compile.
   */
  protected TransferBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      EditText emailEditText, LinearLayout emailLayout, TextView errorText, View loaderView,
      ToolbarCenterTextBinding toolbarInclude, AppCompatButton transferButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailEditText = emailEditText;
    this.emailLayout = emailLayout;
    this.errorText = errorText;
    this.loaderView = loaderView;
    this.toolbarInclude = toolbarInclude;
    this.transferButton = transferButton;
  }
}
