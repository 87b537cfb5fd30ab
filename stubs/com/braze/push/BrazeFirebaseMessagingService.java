// Stand-in for Braze (a service that can't be had here): logs each push message it is handed.
package com.braze.push;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public final class BrazeFirebaseMessagingService {
    private BrazeFirebaseMessagingService() {}

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        Log.i("Braze", "handleBrazeRemoteMessage from " + remoteMessage.getFrom() + " " + remoteMessage.getData());
        return true;
    }
}
