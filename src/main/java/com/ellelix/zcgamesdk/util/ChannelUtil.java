package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Distribution channel of the host APK, read once from an empty entry
 * META-INF/channel_&lt;id&gt; that the channel packaging adds to the APK.
 */
public class ChannelUtil {
    private static final String CHANNEL_PREFIX = "META-INF/channel_";
    /** null until looked up; "" when the APK carries no channel. */
    private static String sChannel;

    public static String getChannel(Context context, String defaultChannel) {
        // Looked up once per process. "" is cached too, so an APK without a channel is not scanned
        // again.
        if (sChannel == null && context != null) {
            sChannel = readChannel(context);
        }
        if (TextUtils.isEmpty(sChannel)) {
            // Never null: falls back to defaultChannel, or to "" if that is null.
            return defaultChannel == null ? "" : defaultChannel;
        }
        return sChannel;
    }

    private static String readChannel(Context context) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX)) {
                    // For example, META-INF/channel_abc gives abc. The first printable name wins.
                    String channel = name.substring(CHANNEL_PREFIX.length());
                    // The value goes into an HTTP header, so only printable ASCII is kept.
                    if (channel.matches("[\\x21-\\x7e]+")) {
                        return channel;
                    }
                }
            }
        } catch (Exception e) {
            // No readable APK: no channel.
        } finally {
            // Closed on every path, including the early return with a channel.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }
}
