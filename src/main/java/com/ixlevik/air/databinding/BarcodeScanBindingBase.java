/*
 * Keeps the six views of the barcode scan layout in public final fields, set once from the
 * arguments BarcodeScanBinding passes. Callers reach the scanner view, the message row and the
 * close image directly through these fields.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public abstract class BarcodeScanBindingBase extends ViewDataBinding {
  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  /**
   * The name differs from the layout id beginImportTv, and closeImage likewise comes from
   * closeImg. BarcodeScanBinding makes the link through the slot numbers.
   */
  @NonNull
  public final TextView beginImportText;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final AppCompatImageView scannerMsgCheckImg;

  @NonNull
  public final LinearLayout scannerMsgLayout;

  @NonNull
  public final TextView scannerMsgTv;

  /**
   * beginImportText and scannerMsgTv are both TextViews, so swapping them in a super call still
   * compiles.
   */
  protected BarcodeScanBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      DecoratedBarcodeView barcodeScanner, TextView beginImportText, ImageView closeImage,
      AppCompatImageView scannerMsgCheckImg, LinearLayout scannerMsgLayout,
      TextView scannerMsgTv) {
    // BarcodeScanBinding passes 0 as the local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeScanner = barcodeScanner;
    this.beginImportText = beginImportText;
    this.closeImage = closeImage;
    this.scannerMsgCheckImg = scannerMsgCheckImg;
    this.scannerMsgLayout = scannerMsgLayout;
    this.scannerMsgTv = scannerMsgTv;
  }
}
