package com.ei.controls.broadcast;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ei.EIApplication;
import com.ei.compatibility.DeviceCapacities;

/**
 * Easy system to schedule and cancel Broadcasts through the AlarmManager.
 */
public class EIBroadcastScheduler {

    /** Default system alarm id. */
    public static final int ALARM_ID = 205;

    /**
     * Schedule a Broadcast with the default alarm id.
     * @param intent is the alarm intent
     * @param timeInMilisecond is the time for the alarm fire in nb of milisecond since the begin of Epoch.
     */
    public static void scheduleAlarm(final Intent intent, long timeInMilisecond) {
        // All callers of this overload share one request code, so scheduling again with an equal
        // intent replaces the earlier alarm.
        scheduleAlarm(intent, timeInMilisecond, ALARM_ID);
    }

    /**
     * Schedule a Broadcast.
     * @param intent is the alarm intent
     * @param timeInMilisecond is the time for the alarm fire in nb of milisecond since the begin of Epoch.
     * @param alarmId is the identifier of the alarm.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void scheduleAlarm(final Intent intent, long timeInMilisecond, int alarmId){
        final Context context = EIApplication.getResourcesContext();

        // schedule the alarm
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code and the intent's identity (action, data, type, component, categories;
        // extras ignored) select the PendingIntent, and cancelAlarm must use the same pair. An
        // existing PendingIntent takes the new intent's extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // from api 19, set() may be deferred: use setExact() to keep the exact time.
        if(DeviceCapacities.isPostOrEqualsApi(Build.VERSION_CODES.KITKAT)){
            // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device.
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMilisecond, pi);
        }
        // before api 19, set() is exact.
        else{
            am.set(AlarmManager.RTC_WAKEUP, timeInMilisecond, pi);
        }
    }

    /**
     * Cancel a Broadcast scheduled.
     * @param intent is the intent to cancel.
     */
    public static void cancelAlarm(final Intent intent){
        cancelAlarm(intent, ALARM_ID);
    }

    /**
     * Cancel a Broadcast scheduled.
     * @param intent is the intent to cancel.
     * @param alarmId is the id of the alarm.
     */
    public static void cancelAlarm(final Intent intent, int alarmId){
        final Context context = EIApplication.getResourcesContext();

        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This only finds the scheduled PendingIntent when alarmId and an equal intent match the
        // ones used to schedule it. Otherwise nothing is cancelled.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent, 0);
        am.cancel(pi);
    }
}
