package com.ellelix.zcgamesdk.util;

/**
 * Constants shared by the API calls.
 */
public class Constant {
    /** Page size of the paged lists (messages, income and consume records). */
    public static final int LIMIT = 10;
}
