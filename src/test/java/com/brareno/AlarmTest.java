package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local alarms through PPFacade: scheduled with AlarmManager, posted by PPReceiver when they fire. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends HostTestBase {
    private static final String MESSAGE = "{\"type\":\"event\",\"title\":\"Tea\",\"content\":\"Ready\"}";

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** sends each scheduled alarm's broadcast, as AlarmManager would when its time comes */
    private void fireAll() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            shadowOf(alarms()).fireAlarm(alarm);
        }
        host.settle();
    }

    @Test
    public void registeredAlarmFiresAndPostsItsNotification() throws Exception {
        long before = System.currentTimeMillis();
        host.call("registerAlarm 7 60000 " + MESSAGE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() >= before + 60000);
        fireAll();
        Notification posted = shadowOf(notifications()).getNotification(RuntimeEnvironment.getApplication().getPackageName() + ":event", 7);
        assertNotNull(shadowOf(notifications()).getAllNotifications().toString(), posted);
        assertEquals("Tea", shadowOf(posted).getContentTitle().toString());
    }

    @Test
    public void cancelledAlarmNeverFires() throws Exception {
        host.call("registerAlarm 8 60000 " + MESSAGE);
        host.call("registerAlarm 9 60000 " + MESSAGE);
        host.call("cancelAlarm 8");
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        host.call("cancelAllAlarm");
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        fireAll();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void localPushOffRefusesTheAlarmsNotification() throws Exception {
        host.call("setLocalPushAllow false");
        try {
            assertEquals(false, host.call("isLocalPushAllow"));
            host.call("registerAlarm 10 1000 " + MESSAGE);
            fireAll();
            assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        } finally {
            host.call("setLocalPushAllow true");
            host.call("cancelAllAlarm");
        }
        assertEquals(true, host.call("isLocalPushAllow"));
    }

    @Test
    public void exactAlarmsCheckedAndAskedFor() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(false, host.call("checkScheduleExactAlarms"));
        host.call("requestScheduleExactAlarm");
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(host.player).getNextStartedActivity().getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals(true, host.call("checkScheduleExactAlarms"));
    }
}
