/*
 * Exposes the building details screen's views as non-null public fields: name, address, latitude
 * and longitude inputs with their labels and error texts, a threshold spinner in a frame, an
 * auto-fill icon and text, a loader, a save button and a guideline. The toolbar is held as its own
 * binding object for an included layout, not as a view, so its views are reached through that
 * object. The protected constructor sets every field once, and a subclass calls it with the views
 * in parameter order.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.andrognito.kerningview.KerningTextView;

public abstract class BuildingDetailsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText addressEt;

  @NonNull
  public final KerningTextView addressTv;

  @NonNull
  public final ImageView autoFillImg;

  @NonNull
  public final TextView autoFillTv;

  @NonNull
  public final AppCompatEditText buildingNameEt;

  /**
   * This is a second AppCompatEditText next to buildingNameEt; because both share a type, a
   * subclass that passes them in swapped order still compiles.
   */
  @NonNull
  public final AppCompatEditText buildingNameEtBase;

  @NonNull
  public final KerningTextView buildingNameTv;

  @NonNull
  public final Guideline guideline50;

  @NonNull
  public final TextView latitudeErrorTv;

  @NonNull
  public final AppCompatEditText latitudeEt;

  @NonNull
  public final KerningTextView latitudeTv;

  /**
   * Typed as a plain View, so without a cast only View methods, such as setting visibility, are
   * available.
   */
  @NonNull
  public final View loader;

  @NonNull
  public final TextView longitudeErrorTv;

  @NonNull
  public final AppCompatEditText longitudeEt;

  @NonNull
  public final KerningTextView longitudeTv;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final AppCompatSpinner thresholdSpinner;

  @NonNull
  public final FrameLayout thresholdSpinnerLayout;

  @NonNull
  public final KerningTextView thresholdTv;

  /**
   * A nested binding for an included layout; BuildingDetailsBindingImpl forwards invalidateAll,
   * hasPendingBindings and executeBindings to it.
   */
  @NonNull
  public final ToolbarCenterTextBinding toolbar;

  protected BuildingDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText addressEt, KerningTextView addressTv, ImageView autoFillImg,
      TextView autoFillTv, AppCompatEditText buildingNameEt, AppCompatEditText buildingNameEtBase,
      KerningTextView buildingNameTv, Guideline guideline50, TextView latitudeErrorTv,
      AppCompatEditText latitudeEt, KerningTextView latitudeTv, View loader,
      TextView longitudeErrorTv, AppCompatEditText longitudeEt, KerningTextView longitudeTv,
      Button saveBtn, AppCompatSpinner thresholdSpinner, FrameLayout thresholdSpinnerLayout,
      KerningTextView thresholdTv, ToolbarCenterTextBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressEt = addressEt;
    this.addressTv = addressTv;
    this.autoFillImg = autoFillImg;
    this.autoFillTv = autoFillTv;
    this.buildingNameEt = buildingNameEt;
    this.buildingNameEtBase = buildingNameEtBase;
    this.buildingNameTv = buildingNameTv;
    this.guideline50 = guideline50;
    this.latitudeErrorTv = latitudeErrorTv;
    this.latitudeEt = latitudeEt;
    this.latitudeTv = latitudeTv;
    this.loader = loader;
    this.longitudeErrorTv = longitudeErrorTv;
    this.longitudeEt = longitudeEt;
    this.longitudeTv = longitudeTv;
    this.saveBtn = saveBtn;
    this.thresholdSpinner = thresholdSpinner;
    this.thresholdSpinnerLayout = thresholdSpinnerLayout;
    this.thresholdTv = thresholdTv;
    this.toolbar = toolbar;
  }
}
