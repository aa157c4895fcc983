/*
 * One Robolectric test schedules the same action twice at one time with different extras and then
 * reads the shadowed AlarmManager. Only one alarm remains, and its PendingIntent holds the second
 * intent's extra, so scheduling again replaces the earlier alarm and updates its extras instead of
 * adding a second alarm.
 */
package com.ei.controls.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alarms scheduled through the AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class EIBroadcastSchedulerTest
{
	@Test
	public void aRescheduledAlarmCarriesItsNewExtras()
	{
		// One minute ahead, so the alarm is still in the future when it is inspected.
		long at = System.currentTimeMillis() + 60000;
		EIBroadcastScheduler.scheduleAlarm(new Intent("com.ei.REMIND").putExtra("page", "bills"), at);
		EIBroadcastScheduler.scheduleAlarm(new Intent("com.ei.REMIND").putExtra("page", "offers"), at);

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("offers", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("page"));
	}
}
