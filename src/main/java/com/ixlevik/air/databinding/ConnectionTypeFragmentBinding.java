/*
 * Declares typed view fields for the connection type screen: a recycler view, a guideline, a next
 * button and a toolbar. The constructor runs the base setup first, then stores the views a
 * subclass found. No data variables are declared, so the fields are the whole surface.
 */
package com.ixlevik.air.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ConnectionTypeFragmentBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView connectionTypeRecyclerView;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideline50;
    @NonNull
    public final android.widget.Button nextButton;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Callers pass views already found in the inflated tree.
     */
    protected ConnectionTypeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView connectionTypeRecyclerView
        , androidx.constraintlayout.widget.Guideline guideline50
        , android.widget.Button nextButton
        , androidx.appcompat.widget.Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.connectionTypeRecyclerView = connectionTypeRecyclerView;
        this.guideline50 = guideline50;
        this.nextButton = nextButton;
        this.toolbar = toolbar;
    }

}
