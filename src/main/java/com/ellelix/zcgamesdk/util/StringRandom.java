/*
 * Builds random strings by drawing each character independently from a fixed alphabet, either
 * digits only or ASCII letters plus digits.
 */
package com.ellelix.zcgamesdk.util;

import java.security.SecureRandom;

/**
 * Random strings: digits for generated passwords, letters and digits for request nonces.
 */
public class StringRandom {
    private static final String DIGITS = "0123456789";
    private static final String LETTERS_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared SecureRandom serves both generators.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getNumberRandom(int length) {
        return random(DIGITS, length);
    }

    public static String getStringRandom(int length) {
        return random(LETTERS_DIGITS, length);
    }

    private static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is chosen uniformly from the alphabet, and a length of 0 or less
            // gives "".
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
