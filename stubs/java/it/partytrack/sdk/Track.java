package it.partytrack.sdk;

import android.util.Log;

/** Stand-in for the Party Track SDK: events are logged, nothing is sent. */
public class Track {
    public static void event(int eventId) {
        Log.d("Track", "event " + eventId);
    }
}
