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
  public final EditText emailEt;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final View loader;

  @NonNull
  public final ToolbarCenterTextBinding toolbar;

  @NonNull
  public final AppCompatButton transferBtn;

  /**
   * Arguments must follow this exact order. An EditText is also a TextView, so swapping
   * emailEt and errorTv at the call site would still compile.
   */
  protected TransferBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      EditText emailEt, LinearLayout emailLayout, TextView errorTv, View loader,
      ToolbarCenterTextBinding toolbar, AppCompatButton transferBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailEt = emailEt;
    this.emailLayout = emailLayout;
    this.errorTv = errorTv;
    this.loader = loader;
    this.toolbar = toolbar;
    this.transferBtn = transferBtn;
  }
}
