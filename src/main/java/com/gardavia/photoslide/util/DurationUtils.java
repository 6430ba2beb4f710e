package com.gardavia.photoslide.util;

import android.media.MediaMetadataRetriever;

public class DurationUtils {

    // The length of the audio file at the path in ms, or 0 when it cannot be read
    public static long getDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }
}
