package com.briratro.redbull.host.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.briratro.redbull.android.data.AppState;
import com.briratro.redbull.android.data.timecard.TimecardActionCycle;
import com.briratro.redbull.android.service.FileBackedList;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.host.unit.UnitLink;
import com.briratro.redbull.host.unit.VehicleUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Host side (Robolectric), not part of the app: plays the phone around the app for the start
 * command and the tests. It starts the launcher activity named by the manifest's MAIN/LAUNCHER
 * entry and then does what Android does between the app's screens: runs the activities and
 * services the app starts, keeps the activity stack with its lifecycle, hands results back to the
 * caller, and lets a user read the screen and tap, type and go back. Bluetooth is a phone's too:
 * the adapter is switched on when the app asks the user, a discovery finds the vehicle units set
 * up with {@link #addUnit}, and the unit joins the socket the app connects. Alarms go off when
 * their time comes, a service that stops itself is destroyed, the screen is drawn at each
 * settle, and the phone has a Google account with Google services (push), Wi-Fi broadcasts and
 * a barcode scanner app ({@link #scan}).
 */
public final class Phone {

	private static final class Screen {
		ActivityController controller;
		Activity activity;
		int requestCode;
		Screen caller;
		boolean resumed;

		void leave() {
			if (resumed) {
				controller.pause().stop();
				resumed = false;
			}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<String, ServiceController> services = new HashMap<String, ServiceController>();
	/** The start id each running service was last given. */
	private final Map<String, Integer> lastStartIds = new HashMap<String, Integer>();
	private final List<VehicleUnit> units = new ArrayList<VehicleUnit>();
	private BluetoothSocket joinedSocket;
	private int startId;
	private long clock;
	private String nextScan;
	private int toastsShown;

	public Phone() {
		// alarms go off on the phone's clock, and a repeating one is set again for its next time
		ShadowAlarmManager.setAutoSchedule(true);
		shadowOf(AccountManager.get(app)).addAccount(new Account("driver@gmail.com", "com.google"));
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(services);
	}

	/** The app's process-wide singletons, which a new process starts without. */
	private static final String[] SINGLETONS = {
		"com.briratro.redbull.android.data.DataManager", "com.briratro.redbull.android.data.StatusMachine",
		"com.briratro.redbull.android.data.database.RedbullDao", "com.briratro.redbull.android.data.storage.FileAccessor",
		"com.briratro.redbull.android.util.TimeSyncManager", "com.briratro.redbull.android.util.UpgradeVersionPrefs",
		"com.briratro.redbull.android.util.AppPreferences", "com.briratro.redbull.android.util.DeviceInfoManager",
		"com.briratro.redbull.android.util.logging.AppLogger", "com.briratro.redbull.android.config.AssetConfig",
		"com.briratro.redbull.android.service.DriverAppServiceClient" };

	/**
	 * A new process for the app: the threads of the last run end, the singletons it left in this
	 * JVM are dropped, and the
	 * sync services' flags and queues, the timecard history's last sync, and the vehicle unit's
	 * session and link start again as a new process starts them (the application's files and
	 * preferences stay, as on a phone).
	 */
	public static void newProcess() throws Exception {
		newProcess(true);
	}

	/**
	 * newLog false keeps the app's logger where an earlier run opened it, so its log files stay
	 * out of this application's files.
	 */
	public static void newProcess(boolean newLog) throws Exception {
		endThreads();
		for (String name : SINGLETONS) {
			if (!newLog && name.endsWith(".AppLogger")) {
				continue;
			}
			Class c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// the app's own application (a test run on another application uses none of these)
		if (RuntimeEnvironment.getApplication() instanceof AppUIShareData) {
			set("service.SvcSyncHosData", "hosLogPending", Boolean.FALSE);
			set("service.SvcSyncHosData", "hosLogRetryPending", Boolean.FALSE);
			set("service.SvcSyncHosData", "inspectionPending", Boolean.FALSE);
			set("service.SvcSyncHosData", "inspectionDownloading", Boolean.FALSE);
			set("service.SvcSyncHosData", "currentItem", null);
			set("service.SvcSyncHosData", "retryCount", Integer.valueOf(0));
			set("service.SvcSyncHosData", "lastSyncTime", Long.valueOf(0L));
			set("service.ASyncService", "lastSuccessTime", Long.valueOf(0L));
			TimecardActionCycle.resetLastUpdate();
			// the queues load again from the application's files
			set("service.SvcSyncHosData", "driverStatusQueue", new FileBackedList("driverstatus.dat", "driverstatus.dat.bk", "driverstatus.dat.bk.tmp"));
			set("service.SvcSyncJobData", "jobSessionStore", new FileBackedList("jobstatus.dat", "jobstatus.dat.bk", "jobstatus.dat.bk.tmp"));
			set("service.SvcFile", "sessionStore", new FileBackedList("filesession.dat", "filesession.dat.bk", "filesession.dat.bk.tmp"));
			set("serial.SerialSessions", "mainDriverSet", Boolean.FALSE);
			set("serial.SerialSessions", "mainDriverId", "");
			set("serial.SerialSessions", "mainDriverKey", "");
			set("serial.SerialSessions", "coDriverSet", Boolean.FALSE);
			set("serial.SerialSessions", "coDriverId", "");
			set("serial.SerialSessions", "coDriverKey", "");
			set("serial.SerialSessions", "pendingSync", Boolean.FALSE);
			set("serial.SerialSessions", "pendingData", null);
			set("serial.SerialSessions", "callback", null);
		}
		UnitLink.reset(RuntimeEnvironment.getApplication());
	}

	/**
	 * Interrupts the threads that run the app's code until they end (at most 5 s), so that none
	 * of them puts a singleton of the last run back.
	 */
	private static void endThreads() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		List<Thread> running = appThreads();
		while (!running.isEmpty() && System.currentTimeMillis() < end) {
			for (Thread t : running) {
				t.interrupt();
			}
			Thread.sleep(20);
			running = appThreads();
		}
	}

	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (e.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.briratro.redbull.android.")) {
					threads.add(e.getKey());
					break;
				}
			}
		}
		return threads;
	}

	/** A static field of the app's class (under com.briratro.redbull.android). */
	private static void set(String className, String field, Object value) throws Exception {
		Field f = Class.forName("com.briratro.redbull.android." + className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Network on or off (airplane mode). */
	public void setNetwork(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (on) {
			shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
		} else {
			for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
				shadowOf(cm).setNetworkInfo(info.getType(), org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false,
						android.net.NetworkInfo.State.DISCONNECTED));
			}
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		Intent wifi = new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		wifi.putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, on);
		app.sendBroadcast(wifi);
	}

	/** A push message from outside, delivered as GCM delivers it: to the app's GCM receiver. */
	public void push(String key, String value) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.setPackage(app.getPackageName());
		message.addCategory(app.getPackageName());
		message.putExtra(key, value);
		app.sendBroadcast(message);
		settle();
	}

	/** What the barcode scanner app reads at the next scan the app asks for. */
	public void scan(String text) {
		nextScan = text;
	}

	/** The classes of the activity stack, bottom first. */
	public List<Class> screens() {
		List<Class> l = new ArrayList<Class>();
		for (Screen s : stack) {
			l.add(s.activity.getClass());
		}
		return l;
	}

	/** Starts the app as the home screen does: the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(launch, -1, null);
		settle();
		return top();
	}

	/** A vehicle unit in Bluetooth range: bonded, named GENX_<n>, found by a discovery. */
	public void addUnit(VehicleUnit unit) {
		units.add(unit);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	public Application application() {
		return app;
	}

	/** Runs the app until nothing has happened for a short while. */
	public void settle() throws Exception {
		settle(400);
	}

	public void settle(long quietMillis) throws Exception {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + Math.max(60000, quietMillis);
		while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < end) {
			if (step()) {
				quietSince = System.currentTimeMillis();
			} else {
				Thread.sleep(20);
			}
		}
		draw();
		step();
	}

	/** Draws the screen as a phone does each frame: the top screen, then the dialogs over it. */
	private void draw() {
		List<View> windows = new ArrayList<View>();
		if (top() != null) {
			windows.add(top().getWindow().getDecorView());
		}
		for (Dialog d : dialogs()) {
			windows.add(d.getWindow().getDecorView());
		}
		for (View root : windows) {
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** Runs the app until the condition holds; false if it does not within the time. */
	public boolean waitFor(Callable condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			if (Boolean.TRUE.equals(condition.call())) {
				settle(100);
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits until the top screen is an instance of the class. */
	public <T extends Activity> T waitForScreen(final Class<T> cls, long millis) throws Exception {
		waitFor(new Callable() {
			public Object call() {
				return cls.isInstance(top());
			}
		}, millis);
		return cls.isInstance(top()) ? cls.cast(top()) : null;
	}

	/** One round of the phone's work; true if anything happened. */
	boolean step() throws Exception {
		boolean changed = false;
		// the phone's clock runs as the host's does
		long now = System.currentTimeMillis();
		if (clock > 0 && now > clock) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
		}
		clock = now;
		shadowOf(Looper.getMainLooper()).idle();
		changed |= startActivities();
		changed |= startServices();
		changed |= finishActivities();
		changed |= bluetooth();
		shadowOf(Looper.getMainLooper()).idle();
		return changed;
	}

	private boolean startActivities() throws Exception {
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		Field f = ShadowInstrumentation.class.getDeclaredField("startedActivitiesForResults");
		f.setAccessible(true);
		List started = (List) f.get(instrumentation);
		Field plain = ShadowInstrumentation.class.getDeclaredField("startedActivities");
		plain.setAccessible(true);
		List<ShadowActivity.IntentForResult> todo;
		synchronized (started) {
			todo = new ArrayList<ShadowActivity.IntentForResult>(started);
			started.clear();
			((List) plain.get(instrumentation)).clear();
		}
		for (ShadowActivity.IntentForResult r : todo) {
			startActivity(r.intent, r.requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1));
		}
		return !todo.isEmpty();
	}

	private void startActivity(Intent intent, int requestCode, Screen caller) throws Exception {
		if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
			// the system asks the user, who allows it
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			if (caller != null) {
				shadowOf(caller.activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
			}
			return;
		}
		if ("com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
			// the scanner app reads the code set with scan(); without one the user backs out
			Intent result = null;
			if (nextScan != null) {
				result = new Intent();
				result.putExtra("SCAN_RESULT", nextScan);
				nextScan = null;
			}
			if (caller != null && requestCode >= 0) {
				shadowOf(caller.activity).callOnActivityResult(requestCode, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
			}
			return;
		}
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			System.out.println("[phone] no app on this phone for " + intent);
			if (caller != null && requestCode >= 0) {
				shadowOf(caller.activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
			return;
		}
		Class cls = Class.forName(intent.getComponent().getClassName());
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.leave();
		}
		Screen s = new Screen();
		s.requestCode = requestCode;
		s.caller = caller;
		s.controller = Robolectric.buildActivity(cls, intent);
		stack.add(s);
		s.activity = (Activity) s.controller.get();
		s.controller.setup();
		s.resumed = true;
	}

	private boolean finishActivities() throws Exception {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (!s.activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			changed = true;
			s.leave();
			s.controller.destroy();
			if (wasTop && !stack.isEmpty()) {
				Screen now = stack.get(stack.size() - 1);
				if (!now.activity.isFinishing() && !now.resumed) {
					now.controller.restart();
					if (s.caller == now && s.requestCode >= 0) {
						ShadowActivity done = shadowOf(s.activity);
						shadowOf(now.activity).callOnActivityResult(s.requestCode, done.getResultCode(), done.getResultIntent());
					}
					now.controller.resume();
					now.resumed = true;
				}
			}
		}
		return changed;
	}

	private boolean startServices() throws Exception {
		boolean changed = destroySelfStopped();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			changed = true;
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("[phone] no app on this phone for " + intent);
				continue;
			}
			destroySelfStopped();
			String name = intent.getComponent().getClassName();
			ServiceController c = services.get(name);
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, c);
			}
			lastStartIds.put(name, Integer.valueOf(++startId));
			c.withIntent(intent).startCommand(0, startId);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			changed = true;
			ServiceController c = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		return changed;
	}

	/**
	 * Destroys each service that has stopped itself, as Android does once nothing is bound:
	 * stopSelf(), or stopSelf(id) with the id of its last start.
	 */
	private boolean destroySelfStopped() {
		boolean changed = false;
		for (String name : new ArrayList<String>(services.keySet())) {
			ShadowService service = shadowOf((Service) services.get(name).get());
			int id = Math.max(service.getStopSelfId(), service.getStopSelfResultId());
			if (service.isStoppedBySelf() && (id == 0 || id == lastStartIds.get(name).intValue())) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		return changed;
	}

	private boolean bluetooth() throws Exception {
		if (units.isEmpty()) {
			return false;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean changed = false;
		if (adapter.isDiscovering()) {
			for (VehicleUnit unit : units) {
				Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
				found.putExtra(BluetoothDevice.EXTRA_DEVICE, UnitLink.device(unit));
				found.putExtra(BluetoothDevice.EXTRA_NAME, unit.getName());
				app.sendBroadcast(found);
			}
			adapter.cancelDiscovery();
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			changed = true;
		}
		BluetoothSocket socket = linkSocket();
		if (socket != null && socket != joinedSocket) {
			joinedSocket = socket;
			units.get(0).connect(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
			changed = true;
		}
		return changed;
	}

	/** The socket the app's link holder was given, if any. */
	private static BluetoothSocket linkSocket() throws Exception {
		Object link = AppState.getInstance();
		if (link == null) {
			return null;
		}
		for (Field f : link.getClass().getDeclaredFields()) {
			if (f.getType() == BluetoothSocket.class) {
				f.setAccessible(true);
				return (BluetoothSocket) f.get(link);
			}
		}
		return null;
	}

	// ---- the user ----

	/** The dialogs showing now, latest last. */
	public List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// a dialog shows over its own screen: not once another screen is on top, nor after
			// its screen has gone
			Context owner = d.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (d.isShowing() && (!(owner instanceof Activity) || owner == top())) {
				showing.add(d);
			}
		}
		return showing;
	}

	/** The texts the screen shows: the top activity, then each showing dialog. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		for (Dialog d : dialogs()) {
			collect(d.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	public String screen() {
		StringBuilder b = new StringBuilder();
		b.append("== ").append(top() == null ? "(no screen)" : top().getClass().getSimpleName()).append(" ==\n");
		if (top() != null) {
			List<String> t = new ArrayList<String>();
			collect(top().getWindow().getDecorView(), t);
			for (String s : t) {
				b.append("  ").append(s).append('\n');
			}
		}
		if (ShadowToast.shownToastCount() > toastsShown) {
			// the latest toast shown since the last look
			toastsShown = ShadowToast.shownToastCount();
			b.append("  -- toast --\n  ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (Dialog d : dialogs()) {
			b.append("  -- dialog --\n");
			List<String> t = new ArrayList<String>();
			collect(d.getWindow().getDecorView(), t);
			for (String s : t) {
				b.append("  ").append(s).append('\n');
			}
		}
		return b.toString();
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				texts.add(v instanceof EditText ? "[" + t + "]" : t.toString());
			} else if (v instanceof EditText && ((TextView) v).getHint() != null) {
				texts.add("[" + ((TextView) v).getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** Taps the shown view with this text (a dialog's first), or else with this id. */
	public void tap(String text) throws Exception {
		tap(shown(text));
	}

	/** The shown view with this text (a dialog's first), or else with this id. */
	private View shown(String text) {
		View v = find(text);
		if (v == null && top() != null) {
			int id = app.getResources().getIdentifier(text, "id", app.getPackageName());
			v = id == 0 ? null : top().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("nothing shows \"" + text + "\"\n" + screen());
		}
		return v;
	}

	public void tap(View v) throws Exception {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			ViewParent p = c.getParent();
			// a radio button or check box takes its own click
			if (c.hasOnClickListeners() || c instanceof Checkable && c.isClickable()) {
				c.performClick();
				break;
			}
			if (p instanceof AdapterView) {
				AdapterView list = (AdapterView) p;
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
		}
		settle();
	}

	/**
	 * Touches the shown view with this text (or id) at points of its own: a tap at one point,
	 * or a stroke from the first point through the others. The touch comes through the window
	 * it shows in, as a finger's does.
	 */
	public void touch(String textOrId, float[][] points) throws Exception {
		View v = shown(textOrId);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View window = v.getRootView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			send(window, down, action, at[0] + points[i][0], at[1] + points[i][1]);
		}
		float[] last = points[points.length - 1];
		send(window, down, MotionEvent.ACTION_UP, at[0] + last[0], at[1] + last[1]);
		settle();
	}

	private static void send(View window, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the shown field with this hint or id. */
	public void type(String hintOrId, String text) throws Exception {
		View v = find(hintOrId);
		if (!(v instanceof EditText)) {
			int id = app.getResources().getIdentifier(hintOrId, "id", app.getPackageName());
			v = id == 0 || top() == null ? null : top().findViewById(id);
		}
		if (!(v instanceof EditText)) {
			throw new IllegalArgumentException("no field \"" + hintOrId + "\"\n" + screen());
		}
		((EditText) v).setText(text);
		settle(100);
	}

	/** The back key. */
	public void back() throws Exception {
		List<Dialog> d = dialogs();
		if (!d.isEmpty()) {
			d.get(d.size() - 1).onBackPressed();
		} else if (top() != null) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	public View find(String text) {
		List<Dialog> d = dialogs();
		for (int i = d.size() - 1; i >= 0; i--) {
			View v = find(d.get(i).getWindow().getDecorView(), text);
			if (v != null) {
				return v;
			}
		}
		return top() == null ? null : find(top().getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && (text.equals(String.valueOf(((TextView) v).getText()))
				|| v instanceof EditText && ((TextView) v).getHint() != null && text.equals(((TextView) v).getHint().toString()))) {
			return v;
		}
		if (v.getContentDescription() != null && text.equals(v.getContentDescription().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Ends the app's services and screens. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).leave();
				stack.get(i).controller.destroy();
			} catch (Throwable e) {
				// already gone
			}
		}
		stack.clear();
		for (ServiceController c : services.values()) {
			try {
				c.destroy();
			} catch (Throwable e) {
				// already gone
			}
		}
		services.clear();
	}
}
