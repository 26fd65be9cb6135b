/*
 * Downloads files from Amazon S3 through the AWS Mobile TransferUtility. The outer class keeps one
 * S3 client and one transfer utility in static fields shared by the whole process. The companion
 * creates them on first use, client first because the utility is built around it, and later calls
 * reuse them. The static downloadFile forwards to the companion, which checks its arguments, gets
 * the utility and starts the transfer, reporting progress to the given listener.
 */
package com.ixlevik.air.util;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

import org.json.JSONException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class S3Uploader {
  private static AmazonS3Client s3Client;
  private static TransferUtility transferUtility;
  public static final S3Uploader.Companion Companion = new S3Uploader.Companion((DefaultConstructorMarker)null);

  public static final AmazonS3Client getS3Client() {
    return s3Client;
  }

  public static final TransferUtility getTransferUtility() {
    return transferUtility;
  }

  public static final void setS3Client(AmazonS3Client client) {
    s3Client = client;
  }

  public static final void setTransferUtility(TransferUtility utility) {
    transferUtility = utility;
  }

  public static final void downloadFile(Context context, String bucketName, String key, File file, TransferListener listener) {
    Companion.downloadFile(context, bucketName, key, file, listener);
  }

  public static final class Companion {
    private Companion() {
    }

    // Builds the S3 client lazily from the credentials and region in the AWS configuration
    private final AmazonS3Client createS3Client(Context context) {
      if (S3Uploader.getS3Client() == null) {
        try {
          AWSConfiguration configuration = new AWSConfiguration(context);
          Region region = Region.getRegion(configuration.optJsonObject("S3TransferUtility").getString("Region"));
          String accessKey = configuration.optJsonObject("AWSCredentials").getString("AccessKey");
          String secretKey = configuration.optJsonObject("AWSCredentials").getString("SecretKey");
          BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKey, secretKey);
          S3Uploader.setS3Client(new AmazonS3Client(awsCredentials, region));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      return S3Uploader.getS3Client();
    }

    private final TransferUtility createTransferUtility(Context context) {
      if (S3Uploader.getTransferUtility() == null) {
        // Built only once; the context and client passed here stay captured for the life of the
        // process.
        S3Uploader.setTransferUtility(TransferUtility.builder().context(context).s3Client(this.createS3Client(context)).awsConfiguration(new AWSConfiguration(context)).build());
      }

      return S3Uploader.getTransferUtility();
    }

    public final void downloadFile(Context context, String bucketName, String key, File file, TransferListener listener) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(bucketName, "bucketName");
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(file, "file");
      Intrinsics.checkNotNullParameter(listener, "listener");
      TransferUtility transferUtility = this.createTransferUtility(context);
      // Throws if no utility could be built, before any download is attempted.
      Intrinsics.checkNotNull(transferUtility);
      transferUtility.download(bucketName, key, file, listener);
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
