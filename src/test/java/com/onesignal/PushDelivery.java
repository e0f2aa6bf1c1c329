package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a push to the app's handler the way OneSignal's notification worker does: the handler
 * named in the manifest receives a received-event built from the payload.
 */
public final class PushDelivery {
    private PushDelivery() {
    }

    public static void deliver(Context context, String title, String body, String launchUrl) throws JSONException {
        OSNotificationController.setupNotificationServiceExtension(context);
        JSONObject custom = new JSONObject().put("i", "push-" + System.nanoTime()).put("u", launchUrl);
        JSONObject payload = new JSONObject().put("title", title).put("alert", body).put("custom", custom.toString());
        OSNotification notification = new OSNotification(null, payload, 1);
        OSNotificationController controller = new OSNotificationController(context, notification, payload, false, true,
                System.currentTimeMillis() / 1000);
        OneSignal.remoteNotificationReceivedHandler.remoteNotificationReceived(context,
                new OSNotificationReceivedEvent(controller, notification));
    }
}
