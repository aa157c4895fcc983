package com.ei.controls.broadcast;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers the framework schedules through {@link EIBroadcastScheduler}, such as the
 * session timeout receiver given by EIPreferences.getSessionTimeoutBroadcastReceiver().
 */
public abstract class EIBroadcastReceiver extends BroadcastReceiver
{
}
