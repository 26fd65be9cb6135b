/*
 * Gives typed access to the message dialog's views: main and secondary buttons, an icon, a title
 * and message text, and a toolbar typed as a plain View. A subclass finds them, and the
 * constructor runs the base setup and keeps them in final fields.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MessageDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnMain;

  @NonNull
  public final Button btnSecondary;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtTitle;

  protected MessageDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnMain, Button btnSecondary, ImageView imgIcon, View toolbar, TextView txtMsg,
      TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMain = btnMain;
    this.btnSecondary = btnSecondary;
    this.imgIcon = imgIcon;
    this.toolbar = toolbar;
    this.txtMsg = txtMsg;
    this.txtTitle = txtTitle;
  }
}
