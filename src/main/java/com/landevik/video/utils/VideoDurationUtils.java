/*
 * Reads a media URL's duration in whole seconds through MediaMetadataRetriever, sending an empty
 * header map. An empty URL or any failure, including a missing duration key, yields 0, and the
 * retriever is released in finally either way.
 */
package com.landevik.video.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoDurationUtils {
    public static int getVideoDuration(String targetUrl) {
        int duration = 0;
        if (TextUtils.isEmpty(targetUrl)) {
            return 0;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            Map<String, String> headers = new HashMap<String, String>();
            retriever.setDataSource(targetUrl, headers);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata gives milliseconds and integer division truncates, e.g. "90500" becomes 90;
            // a null value makes parseInt throw, so the catch leaves 0.
            duration = Integer.parseInt(time) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (IOException ignored) { }
            }
        }
        return duration;
    }
}
