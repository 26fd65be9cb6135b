/*
 * Keeps one static URI between openCamera and getCameraBitmap, so the camera picture is found
 * again when the result arrives. Every bitmap path ends in scaleToWidth: decodeUri reads URIs
 * through the content resolver and decodeBitmap turns string bodies back into bytes, while
 * toByteArray turns a bitmap into JPEG bytes. showImageSourceChooser starts the camera or the
 * gallery, or asks for the camera permission first.
 */
package com.ixlevik.air.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.uhooair.biz.R;

import app.transmit.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

/**
 * Avatar pictures: taking one with the camera or picking one from the gallery, decoding and
 * scaling it, and the bytes that are uploaded. The request codes are those the screens'
 * onActivityResult and onRequestPermissionsResult handle.
 */
public class ImageUtils {

   /**
    * Distinct codes, so the screens can tell the camera result, the gallery result and the
    * permission answer apart.
    */
   public static final int REQUEST_CAMERA = 10101;
   public static final int REQUEST_GALLERY = 10102;
   public static final int REQUEST_CAMERA_PERMISSION = 10104;

   // Where the camera app writes the picture it takes; read back by getCameraBitmap
   private static Uri cameraImageUri;

   /**
    * Decodes image bytes carried as ISO-8859-1 text (one char a byte, as a response body without
    * a charset is read) and scales the picture to the width; null when they hold no picture.
    */
   public static Bitmap decodeBitmap(String body, int width) {
      if (body == null) {
         return null;
      }
      // ISO-8859-1 turns each char from 0 to 255 back into the byte of the same value;
      // decodeByteArray returns null when the bytes hold no picture, and scaleToWidth passes that
      // null on.
      byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
      return scaleToWidth(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), width);
   }

   /**
    * The picture the body's bytes hold, at the given width (see decodeBitmap).
    */
   public static Bitmap createBitmap(String body, int width) {
      return decodeBitmap(body, width);
   }

   public static byte[] toByteArray(Bitmap bitmap) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // JPEG at the highest quality, 100; JPEG has no alpha channel, so transparent areas do not
      // survive.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      return out.toByteArray();
   }

   public static Bitmap getCameraBitmap(Context context, int width) {
      // Null when openCamera has not run since the class was loaded; otherwise the picture at the
      // last URI it created.
      return cameraImageUri != null ? decodeUri(context, cameraImageUri, width) : null;
   }

   public static Bitmap getGalleryBitmap(Context context, Intent data, int width) {
      // Null when the result carries no intent or no URI.
      return data != null && data.getData() != null ? decodeUri(context, data.getData(), width) : null;
   }

   public static Bitmap getLegacyGalleryBitmap(Context context, Intent data, int width) {
      return getGalleryBitmap(context, data, width);
   }

   /**
    * Starts the camera app; the picture comes back in onActivityResult under REQUEST_CAMERA.
    */
   public static void openCamera(WeakReference<Activity> activityReference) {
      Activity activity = activityReference.get();
      if (activity == null) {
         return;
      }
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      // The MediaStore entry is made first so the camera app has a URI to write the full picture
      // to; the same URI is kept for getCameraBitmap.
      cameraImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
      activity.startActivityForResult(intent, REQUEST_CAMERA);
   }

   /**
    * Asks whether to take a picture or pick one. The camera needs its permission first: when it is
    * missing, it is requested and the screen opens the camera once it is granted.
    */
   public static void showImageSourceChooser(final WeakReference<Activity> activityReference, String title) {
      final Activity activity = activityReference.get();
      if (activity == null) {
         return;
      }
      String[] sources = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery)};
      new AlertDialog.Builder(activity)
              .setTitle(title)
              .setItems(sources, (dialog, which) -> {
                 if (which == 0) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                       openCamera(activityReference);
                    } else {
                       // Without the permission the camera is not opened here; the answer arrives
                       // in the screen's onRequestPermissionsResult under
                       // REQUEST_CAMERA_PERMISSION.
                       ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                 } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_GALLERY);
                 }
              })
              .show();
   }

   private static Bitmap decodeUri(Context context, Uri uri, int width) {
      try (InputStream in = context.getContentResolver().openInputStream(uri)) {
         return scaleToWidth(BitmapFactory.decodeStream(in), width);
      } catch (Exception e) {
         // try-with-resources closes the stream; a failure to open or decode is logged and gives
         // null.
         Logger.e(e);
         return null;
      }
   }

   private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
      // Nothing to scale for a null bitmap, a width of zero or less, or a picture that already has
      // the width.
      if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
         return bitmap;
      }
      // Keeps the aspect ratio: 1000 × 750 scaled to width 400 gives 750 × 0.4 = 300; 4000 × 1
      // gives round(0.1) = 0, which Math.max lifts to 1.
      int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
      return Bitmap.createScaledBitmap(bitmap, width, height, true);
   }
}
