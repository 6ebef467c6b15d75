/*
 * encryptPwd makes a fresh random 16-byte IV on each call, encrypts the UTF-8 password with
 * AES/CBC and PKCS5 padding, and Base64-encodes the IV followed by the cipher text, without line
 * breaks. decryptPwd splits that same layout apart again. Both methods catch every exception and
 * return an empty string, so a caller cannot tell a failure from an empty password.
 */
package com.ellelix.zcgamesdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the passwords saved on the device: AES/CBC with a random IV, stored as
 * Base64(IV + cipher text).
 */
public class ApiCrypter {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "zcgamesdk#pwd#k1".getBytes(UTF8);
    private static final int IV_LENGTH = 16;

    /** "" for an empty password or on failure. */
    public static String encryptPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call means the same password encrypts to a different string every
            // time, so two stored values cannot be compared to test whether the passwords match.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(pwd.getBytes(UTF8));
            // The output layout is the IV, then the cipher text. For example, a 5-byte password
            // pads to one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The password encryptPwd stored; "" for empty or unreadable input. Never null. */
    public static String decryptPwd(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // Any output of encryptPwd is at least 32 bytes (the IV plus one padded block), so 16
            // bytes or fewer cannot hold any cipher text.
            if (data.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            // Decrypts only the bytes after the IV. A wrong key or altered data will usually fail
            // the padding check and end up in the catch.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            return "";
        }
    }
}
