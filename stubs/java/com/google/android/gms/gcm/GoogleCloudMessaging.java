package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for Google Cloud Messaging: register hands out a new registration id on this device. */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return "APA91-" + UUID.randomUUID();
    }
}
