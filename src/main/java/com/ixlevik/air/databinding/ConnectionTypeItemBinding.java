/*
 * Exposes the two views of a connection-type list row and inflates that row. Both inflate
 * overloads end in inflateInternal with item_connection_type, which builds the binding for that
 * layout and returns it typed as this class.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

/**
 * One row of the connection-type list: the type name and the check mark of the selected row.
 */
public abstract class ConnectionTypeItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView typeTv;

  @NonNull
  public final ImageView checkImg;

  /**
   * Fields are final and set only here, in the order the implementation casts slots 1 and 2.
   */
  protected ConnectionTypeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView typeTv, ImageView checkImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.typeTv = typeTv;
    this.checkImg = checkImg;
  }

  /**
   * Supplies DataBindingUtil's default component and delegates to the overload below.
   */
  @NonNull
  public static ConnectionTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the row is added to root. With false, root only supplies layout
   * parameters and may be null.
   */
  @NonNull
  @Deprecated
  public static ConnectionTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ConnectionTypeItemBinding>inflateInternal(inflater, R.layout.item_connection_type, root, attachToRoot, component);
  }
}
