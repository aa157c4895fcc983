/*
 * Broadcast receiver that turns an incoming SMS intent into an SmsMessage and posts it as a sticky
 * event on the default EventBus. A subscriber that registers later still receives the latest
 * message. Only the first PDU is decoded, and on M and later the intent's format extra is passed
 * to the decoder.
 */
package com.ei.selfcare.controls.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import de.greenrobot.event.EventBus;

public class SelfcareSMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra("pdus")) {
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            SmsMessage smsMessage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String format = (String) intent.getExtras().get("format");
                smsMessage = SmsMessage.createFromPdu((byte[]) pdus[0], format);
            } else {
                smsMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
            }
            SMSEventBus.INSTANCE.bus.postSticky(smsMessage);
        }
    }

    public enum SMSEventBus {
        INSTANCE;
        public final EventBus bus = EventBus.getDefault();
    }

}
