/*
 * Holds five views as public final fields, two Buttons, a RecyclerView and two TextViews, each set
 * once by a subclass through the protected constructor.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseImportingErrorBinding extends ViewDataBinding {
  public final Button contactSupportBtn;

  public final Button continueBtn;

  public final RecyclerView importErrorRecyclerView;

  public final TextView importingErrorNoteTv;

  public final TextView importingErrorTv;

  /**
   * Parameters match field order, but the two Buttons and the two TextViews each share a type, so
   * swapping within a pair still compiles. ImportingErrorBindingImpl passes slots 4, 5, 2, 3 and
   * 1.
   */
  protected BaseImportingErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button contactSupportBtn, Button continueBtn, RecyclerView importErrorRecyclerView,
      TextView importingErrorNoteTv, TextView importingErrorTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contactSupportBtn = contactSupportBtn;
    this.continueBtn = continueBtn;
    this.importErrorRecyclerView = importErrorRecyclerView;
    this.importingErrorNoteTv = importingErrorNoteTv;
    this.importingErrorTv = importingErrorTv;
  }
}
