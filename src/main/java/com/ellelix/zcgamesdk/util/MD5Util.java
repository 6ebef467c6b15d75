package com.ellelix.zcgamesdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest used for request signs and for hashing passwords before they are sent.
 */
public class MD5Util {

    /** 32-character lower-case hex MD5 of the UTF-8 bytes; "" for null. Never null. */
    public static String MD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // UTF-8 is fixed, so the sign does not depend on the device default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Two hex digits per byte, high nibble first. The & 0xf drops the sign bits that
                // >> carries on negative bytes: 0xA5 gives "a5", and 0x05 keeps its zero as "05".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform ships MD5.
            throw new IllegalStateException(e);
        }
    }
}
