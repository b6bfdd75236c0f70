package com.briratro.redbull.android.ui.activity.hos;

import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.app;
import static com.briratro.redbull.android.ui.activity.hos.HosTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.service.SvcHosDashboardUpdate;
import com.briratro.redbull.android.util.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardTickProbeTest {
	@Test
	public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		HosTestSupport.reset();
		java.lang.reflect.Field f = com.briratro.redbull.android.config.AssetConfig.class.getDeclaredField("properties");
		f.setAccessible(true);
		java.util.Properties props = (java.util.Properties) f.get(com.briratro.redbull.android.config.AssetConfig.getInstance(app()));
		props.setProperty("ONE_MIN_IN_MILLSECONDS", "200");
		DriverSession driver = HosTestSupport.signInHosDriver();
		driver.updateRule(HosTestSupport.completeRule());
		long now = DateTimeUtils.getUserTimeMillis(app());
		System.out.println("PROBE now=" + now + " sys=" + System.currentTimeMillis());
		HosTestSupport.addStatus(driver, now - 625 * 200L, 2);
		driver.refreshRuleSet();
		AtvHosDashboard dashboard = Robolectric.buildActivity(AtvHosDashboard.class).setup().get();
		idle();
		System.out.println("PROBE before " + ((TextView) dashboard.findViewById(R.id.page_hos_dashboard_drive_time_value)).getText());
		Intent start = shadowOf(dashboard).getNextStartedService();
		while (start != null && !SvcHosDashboardUpdate.class.getName().equals(start.getComponent().getClassName()))
			start = shadowOf(dashboard).getNextStartedService();
		SvcHosDashboardUpdate svc = Robolectric.buildService(SvcHosDashboardUpdate.class, start).create().startCommand(0, 1).get();
		System.out.println("PROBE svc before tick rem=" + driver.getOnDutyRemaining());
		Thread.sleep(1200);
		System.out.println("PROBE after advance now=" + DateTimeUtils.getUserTimeMillis(app()));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		System.out.println("PROBE alarms " + alarms.getScheduledAlarms().size());
		alarms.getNextScheduledAlarm().operation.send();
		for (int i = 0; i < 40; i++) { idle(); Thread.sleep(50); }
		System.out.println("PROBE after " + ((TextView) dashboard.findViewById(R.id.page_hos_dashboard_drive_time_value)).getText()
			+ " rem=" + driver.getOnDutyRemaining() + " enabled=" + ((com.briratro.redbull.android.ui.AppUIShareData) app()).isEnabled());
		java.lang.reflect.Field ut = SvcHosDashboardUpdate.class.getDeclaredField("updateThread"); ut.setAccessible(true);
		java.lang.reflect.Field de = SvcHosDashboardUpdate.class.getDeclaredField("dashboardEnabled"); de.setAccessible(true);
		System.out.println("PROBE thread=" + ut.get(svc) + " running=" + de.get(null));
		props.setProperty("ONE_MIN_IN_MILLSECONDS", "60000");
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String st = java.util.Arrays.toString(e.getValue());
			if (st.contains("briratro")) System.out.println("PROBE THREAD " + e.getKey() + " " + st.replace(", ", "\n   "));
		}
		System.out.println("PROBE dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}
}
