package com.alnedex.common.utility;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "para" encoding of the account requests (phone number and device id): AES-128 in CBC mode
 * with PKCS5 padding over the UTF-8 text, with the fixed key and iv below, given as Base64
 * without line breaks. The server decodes it the same way.
 */
public class AESEncryAndDeEncry {

    private static final String  TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8          = Charset.forName("UTF-8");
    /** 16 bytes each: AES-128. */
    public static final String   KEY            = "alnedexParaKey16";
    public static final String   IV             = "alnedexParaIv016";

    public static String encrypt(String content) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
            return Base64.encodeToString(cipher.doFinal(content.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    public static String decrypt(String content) {
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("AES decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
        return cipher;
    }
}
