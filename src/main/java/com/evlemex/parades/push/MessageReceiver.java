/*
 * Firebase messaging service that logs each new registration token and each incoming message, then
 * hands every message to Braze's handler. Logging only reads the message; the Braze call runs
 * whether or not a data or notification part is present.
 */
package com.evlemex.parades.push;

import android.util.Log;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessageReceiver extends FirebaseMessagingService
{
    String TAG = "Push Analytics";
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken() " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.w(TAG, "From: " + remoteMessage.getFrom());

        // getData returns a map that is empty when the message carries no data payload, so the
        // payload is logged only when it has entries.
        if (remoteMessage.getData().size() > 0)
            Log.w(TAG, "Message data payload: " + remoteMessage.getData());

        // Called for every message, between the payload log and the notification log.
        BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage);

        if (remoteMessage.getNotification() != null)
            Log.w(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());// Log the notification if it exists
    }
}
