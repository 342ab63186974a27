/*
 * Builds and sends upstream messages through FirebaseMessaging. Each has an "action" data field
 * and a message id made by hashing the stored registration id with the current time. A single
 * lazily created instance keeps the context and the last registration time, which is used to
 * debounce register requests.
 */
package com.belvorio.warframealerts.fcm;

import android.content.Context;

import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.belvorio.warframealerts.util.AppUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class FcmMessenger {
    private static FcmMessenger instance = null;
    private final Context context;
    private AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Starts at the epoch, so the first registerDebounced call always sends. It is changed in
     * place with setTime and never replaced, so it stays the same lock object.
     */
    private Date lastRegisterTime = new Date(0);

    private FcmMessenger(Context context) {
        this.context = context;
    }

    public static FcmMessenger getInstance(Context context) {
        if (instance == null) {
            instance = new FcmMessenger(context);
        }
        return instance;
    }

    public String createMessageId() {
        // The id is the hash of the registration id followed by the current milliseconds; for
        // example, id "abc" at time 1500 hashes "abc1500".
        return AppUtils.hashString(RegistrationID.getInstance().getId() + String.valueOf(new Date().getTime()));
    }

    public void sendInvalidRoute(String receivedRegID) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        RemoteMessage.Builder messageBuilder = newMessageBuilder();
        messageBuilder.addData("action", "INVALID_ROUTE");
        messageBuilder.addData("device_id", DeviceID.getInstance().getId());
        messageBuilder.addData("registrationID", receivedRegID);

        messaging.send(messageBuilder.build());
    }

    public RemoteMessage.Builder newMessageBuilder() {
        return new RemoteMessage.Builder("YOUR_SENDER_ID@gcm.googleapis.com")
                .setMessageId(createMessageId());
    }

    /**
     * Sends REGISTER only when the last send was more than 10 seconds ago, and calls inside the
     * window are dropped, not deferred. For example, with a last send at 100000 ms, a call at
     * 105000 gives a cooldown of 95000 and is skipped, while a call at 111000 gives 101000 and
     * sends.
     */
    public void registerDebounced() {
        synchronized (lastRegisterTime) {
            Date currentDate = new Date();
            Date cooldownDate = new Date(currentDate.getTime() - 10000); //subtract 10 seconds from now
            if (lastRegisterTime.before(cooldownDate)) {
                lastRegisterTime.setTime(new Date().getTime());

                Timber.i("registerDebounceWrapper(): Timeout Expired");
                sendRegister();

            } else {
                Timber.i("registerDebounceWrapper(): Waiting for Timeout");
            }
        }
    }

    /**
     * Unlike registerDebounced, nothing limits how often this sends; the message carries this
     * device's id along with the action.
     */
    public void sendCheckIn() {
        //check in
        //force timeout bypass

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        RemoteMessage.Builder messageBuilder = newMessageBuilder();
        messageBuilder.addData("action", "CHECK_IN");
        messageBuilder.addData("device_id", DeviceID.getInstance().getId());

        messaging.send(messageBuilder.build());
    }

    public void sendRegister() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        RemoteMessage.Builder messageBuilder = newMessageBuilder();
        messageBuilder.addData("action", "REGISTER");

        messaging.send(messageBuilder.build());
    }

    public void sendWhatIsMyRegId() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        RemoteMessage.Builder messageBuilder = newMessageBuilder();
        messageBuilder.addData("action", "WHATISMYREGID");

        messaging.send(messageBuilder.build());
    }
}
