package com.obrilio.silent.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a captured picture from one screen to the next by key, since a Bitmap is too big for an
 * Intent.
 */
public class SimpleImageStore {
    private static SimpleImageStore instance;
    private final Map<String, Bitmap> images = new HashMap<>();

    public static synchronized SimpleImageStore getInstance() {
        if (instance == null) {
            instance = new SimpleImageStore();
        }
        return instance;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        images.put(key, bitmap);
    }

    /**
     * Takes the picture out of the store, so a capture is handed over once and does not stay in
     * memory. Null for an unknown or null key.
     */
    public synchronized Bitmap get(String key) {
        return key == null ? null : images.remove(key);
    }
}
