/*
 * Checks that the helper's lowercase hex output can be decrypted by an independent
 * AES/ECB/PKCS5Padding cipher whose key is the MD5 digest of the UTF-8 key string. This fixes both
 * the key derivation and the output encoding.
 */
package com.ixlevik.air.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AesEncryptionHelperTest {

    @Test
    public void encryptsWithTheMd5OfTheKeyAsLowerCaseHex() throws Exception {
        String hex = AesEncryptionHelper.encrypt("key material", "secret password");

        assertEquals(hex.toLowerCase(), hex);
        byte[] bytes = new byte[hex.length() / 2];
        // Each pair of hex digits becomes one byte. The cast keeps the low eight bits, so "ff"
        // parses to 255 and is stored as -1.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest("key material".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertEquals("secret password", new String(cipher.doFinal(bytes), StandardCharsets.UTF_8));
    }
}
