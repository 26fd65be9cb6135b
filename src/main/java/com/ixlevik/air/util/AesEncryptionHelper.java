/*
 * Encrypts UTF-8 text with AES and returns the ciphertext as lowercase hex. encrypt turns both
 * strings into bytes, and encryptBytes derives a 16-byte key from the MD5 digest and runs the
 * cipher in one call. toHexString then renders each output byte as two hex digits through
 * appendHexByte.
 */
package com.ixlevik.air.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptionHelper {
   private static void appendHexByte(StringBuffer crypt, byte b) {
      char[] HEX_STRING = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
      // Masking after the shift keeps negative bytes in range: (byte)0xA3 gives indexes 10 and 3,
      // which append "A3".
      crypt.append(HEX_STRING[b >> 4 & 15]);
      crypt.append(HEX_STRING[b & 15]);
   }

   public static String encrypt(String key, String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      return encryptBytes(key.getBytes("UTF-8"), data.getBytes("UTF-8"));
   }

   private static String encryptBytes(byte[] keyBytes, byte[] unencryptedBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // The AES key is the MD5 digest of the given key bytes
      keyBytes = MessageDigest.getInstance("MD5").digest(keyBytes);
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      // Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input
      // yields 16 bytes (32 hex characters) and a 16-byte input yields 32 bytes.
      cipher.init(1, keySpec);
      unencryptedBytes = cipher.doFinal(unencryptedBytes);
      return toHexString(unencryptedBytes);
   }

   public static String toHexString(byte[] bytes) {
      if (bytes == null) {
         return "";
      } else {
         StringBuffer crypt = new StringBuffer(2 * bytes.length);

         for(int i = 0; i < bytes.length; ++i) {
            appendHexByte(crypt, bytes[i]);
         }

         // The table holds uppercase digits, so this final lowercasing is what makes the output
         // lowercase. A null input gives an empty string instead.
         return crypt.toString().toLowerCase();
      }
   }
}
