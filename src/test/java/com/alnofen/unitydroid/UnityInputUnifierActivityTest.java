/*
 * Tests UnityInputUnifierActivity as Android runs it: start installs and binds the service,
 * Robolectric drives the lifecycle, and events played through the service reach the activity's
 * registered callback. Results are read from what the activity logs: unity() turns the Unity tag's
 * lines into "method payload" strings, and logged finds other log text. Several of the activity's
 * controls are static and act on the currently resumed activity, so tearDown destroys each one
 * before the next test.
 */
package com.alnofen.unitydroid;

import static com.alnofen.unitydroid.StartExample.installService;
import static com.alnofen.unitydroid.StartExample.stick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerEvent.Action;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.api.ControllerInfo;
import com.alnofen.gcs.api.ControllerInfo.ControllerState;
import com.alnofen.gcs.api.IGTControllerCallback;
import com.alnofen.gcs.api.ServiceStatusEvent;
import com.alnofen.gcs.service.StandInControllerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 13: the activity started as Android starts it, bound to the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class UnityInputUnifierActivityTest {

	/**
	 * Tests mask with these bits, so other flags on the decor view do not affect the checks.
	 */
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	private IGTControllerCallback callback;
	/**
	 * Keeps the callback the activity registers, so tests can send it status events that the
	 * service has no method of its own for.
	 */
	private final StandInControllerService service = new StandInControllerService() {
		@Override
		public void registerCallback(IGTControllerCallback cb) {
			super.registerCallback(cb);
			callback = cb;
		}
	};
	private ActivityController<UnityInputUnifierActivity> controller;

	/**
	 * With installed false nothing answers the bind, which is how a device without the service app
	 * looks.
	 */
	private UnityInputUnifierActivity start(boolean installed) {
		if (installed) {
			installService(service);
		}
		controller = Robolectric.buildActivity(UnityInputUnifierActivity.class).setup();
		return controller.get();
	}

	/** Leaves no activity resumed: currentActivity is static. */
	@After
	public void tearDown() {
		// Null when a test already destroyed its activity and cleared the field.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** The Unity messages sent so far, as "method payload". */
	private static List<String> unity() {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// "UnitySendMessage(AlnoFenSingleton, set_Button, 1U)" becomes "set_Button 1U"; lines
			// for any other game object are left whole.
			sent.add(item.msg.replaceAll("^UnitySendMessage\\(AlnoFenSingleton, (\\w+), (.*)\\)$", "$1 $2"));
		}
		return sent;
	}

	private static String last() {
		List<String> sent = unity();
		// Null when nothing has been sent, so an assertion against it fails plainly instead of
		// throwing.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void press(CommonCodes code, Action action) throws Exception {
		// Every event comes from "pad1", so a press only reaches Unity after pad1 has been
		// connected.
		service.send(new ControllerEvent("pad1", action, code));
	}

	private int uiFlags(UnityInputUnifierActivity activity) {
		return activity.getWindow().getDecorView().getSystemUiVisibility();
	}

	private int accelerometerListeners() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Counts the listener UnityPlayer registers while resumed, so 1 means the accelerometer is
		// on and 0 off.
		return shadowOf(manager).getListeners().size();
	}

	@Test
	public void startBindsTheServiceHidesSystemUiAndRemapsTheLeftStick() throws Exception {
		UnityInputUnifierActivity activity = start(true);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(HIDDEN, uiFlags(activity) & HIDDEN);
		service.connect("pad1", 1);
		// The left-stick remap is on from the start: an up press from player 1 is sent as the
		// d-pad button "1U".
		press(CommonCodes.LEFT_ANALOG_AS_DPAD_UP, Action.ACTION_DOWN);
		assertEquals("set_Button 1U", last());
	}

	@Test
	public void startWithNoServiceInstalledBindsNothing() {
		start(false);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertTrue(unity().isEmpty());
	}

	@Test
	public void serviceConnectedRegistersAsksAutoconnectAndBindsCurrentPlayers() throws Exception {
		// The connection happens before any callback is registered, so it is learned only from
		// queryCurrentBindings after binding, sent after the service event: "2XC" for player 2.
		service.connect("pad2", 2);
		start(true);
		assertEquals(1, service.callbackCount());
		assertTrue(service.autoconnectAsked());
		assertEquals(Arrays.asList("service_Event true", "controller_Event 2XC"), unity());
		assertEquals("GCS connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceLostTellsUnityAndToasts() {
		start(true);
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
				.onServiceDisconnected(new ComponentName("com.alnofen.gcs", "x"));
		assertEquals("service_Event false", last());
		assertEquals("GCS DIS-connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controllerConnectsAsItsPlayerAndMappingsWithoutEqualsAreIgnored() throws Exception {
		start(true);
		service.connect("pad1", 3);
		assertEquals("controller_Event 3XC", last());
		// Status data without "=" is ignored, while a binding pair is read as a mapping, giving
		// player 4; the 3 messages are the service event, 3XC and 4XC.
		callback.serviceStatusUpdateEvent(ServiceStatusEvent.make_controller_connected("pad9"));
		callback.serviceStatusUpdateEvent(ServiceStatusEvent.make_query_result_binding_pair("pad8", "player_4"));
		assertEquals("controller_Event 4XC", last());
		assertEquals(3, unity().size());
	}

	@Test
	public void controllerDisconnectsAndAnUnknownIdDoesNothing() throws Exception {
		start(true);
		service.connect("pad1", 1);
		service.disconnect("pad1");
		assertEquals("controller_Event 1XD", last());
		// A second disconnect and a press from the now unbound pad1 send nothing, leaving the
		// service event, 1XC and 1XD.
		service.disconnect("pad1");
		press(CommonCodes.A_BUTTON, Action.ACTION_DOWN);
		assertEquals(3, unity().size());
	}

	@Test
	public void buttonsReachUnityAndUnboundOrUnmappedOnesAreDropped() throws Exception {
		start(true);
		press(CommonCodes.A_BUTTON, Action.ACTION_DOWN);
		assertTrue(logged("AlnoFenService", "no player for this event"));
		service.connect("pad1", 1);
		press(CommonCodes.START_BUTTON, Action.ACTION_DOWN);
		press(CommonCodes.START_BUTTON, Action.ACTION_UP);
		// Pad1 is bound, yet C_BUTTON and BUTTON_1 send nothing, so only mapped buttons reach
		// Unity.
		press(CommonCodes.C_BUTTON, Action.ACTION_DOWN);
		press(CommonCodes.BUTTON_1, Action.ACTION_DOWN);
		assertEquals(Arrays.asList("service_Event true", "controller_Event 1XC", "set_Button 1ST", "clear_Button 1ST"), unity());
	}

	@Test
	public void sticksSendBothAxesAndTriggersOne() throws Exception {
		start(true);
		service.connect("pad1", 1);
		service.send(stick("pad1", CommonCodes.RIGHT_ANALOG, 0.5, -0.25));
		// A stick sends player, code and both axes; a trigger sends X only with Y left empty, and
		// null data sends 0.0.
		assertEquals("analog_Event 1,RA,0.5,-0.25", last());
		service.send(stick("pad1", CommonCodes.L2_ANALOG, 0.75, 0.5));
		assertEquals("analog_Event 1,L2A,0.75,", last());
		service.send(new ControllerEvent("pad1", CommonCodes.L2_ANALOG, null, false));
		assertEquals("analog_Event 1,L2A,0.0,", last());
	}

	@Test
	public void remapsTurnSticksIntoDpadOrButtons() throws Exception {
		start(true);
		service.connect("pad1", 1);
		// With the left remap removed the raw code "LAR" goes out; restored, the same press
		// becomes the d-pad "R".
		UnityInputUnifierActivity.removeLeftButtonRemap();
		press(CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT, Action.ACTION_DOWN);
		assertEquals("set_Button 1LAR", last());
		UnityInputUnifierActivity.addLeftButtonRemap();
		press(CommonCodes.LEFT_ANALOG_AS_DPAD_RIGHT, Action.ACTION_DOWN);
		assertEquals("set_Button 1R", last());

		press(CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT, Action.ACTION_DOWN);
		assertEquals("set_Button 1RAL", last());
		// Adding twice acts as adding once, since a single removal below turns the remap off
		// again; with it on, left becomes X and right becomes B.
		UnityInputUnifierActivity.addRightButtonRemap();
		UnityInputUnifierActivity.addRightButtonRemap();
		press(CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT, Action.ACTION_DOWN);
		assertEquals("set_Button 1X", last());
		press(CommonCodes.RIGHT_ANALOG_AS_DPAD_RIGHT, Action.ACTION_UP);
		assertEquals("clear_Button 1B", last());
		UnityInputUnifierActivity.removeRightButtonRemap();
		press(CommonCodes.RIGHT_ANALOG_AS_DPAD_LEFT, Action.ACTION_DOWN);
		assertEquals("set_Button 1RAL", last());
	}

	@Test
	public void cutsceneModeLetsHomeThroughAndTapsOnRelease() throws Exception {
		UnityInputUnifierActivity activity = start(true);
		final List<Integer> taps = new ArrayList<Integer>();
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				taps.add(event.getActionMasked());
				return true;
			}
		});
		service.connect("pad1", 1);
		// In cutscene mode the stick and A send nothing and START sends nothing on press; its
		// release taps the view with a down and an up, and HOME still reaches Unity as "1GT".
		UnityInputUnifierActivity.enableCutsceneMode();
		service.send(stick("pad1", CommonCodes.LEFT_ANALOG, 1, 1));
		press(CommonCodes.A_BUTTON, Action.ACTION_DOWN);
		press(CommonCodes.A_BUTTON, Action.ACTION_UP);
		press(CommonCodes.START_BUTTON, Action.ACTION_DOWN);
		assertEquals("controller_Event 1XC", last());
		assertTrue(taps.isEmpty());
		press(CommonCodes.START_BUTTON, Action.ACTION_UP);
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), taps);
		assertEquals("controller_Event 1XC", last());
		press(CommonCodes.HOME_BUTTON, Action.ACTION_DOWN);
		assertEquals("set_Button 1GT", last());

		// Once disabled, buttons go to Unity again and no taps are made.
		UnityInputUnifierActivity.disableCutsceneMode();
		press(CommonCodes.B_BUTTON, Action.ACTION_UP);
		assertEquals("clear_Button 1B", last());
		assertEquals(2, taps.size());

		// A release on a binder thread posts the tap, and the activity may pause before it runs.
		UnityInputUnifierActivity.enableCutsceneMode();
		Thread binder = new Thread() {
			@Override
			public void run() {
				try {
					press(CommonCodes.B_BUTTON, Action.ACTION_UP);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		binder.start();
		binder.join();
		// The tap is queued for the main looper; pausing before the looper runs must not lose it,
		// so the count reaches 4, the two earlier taps plus this down and up.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, taps.size());
		// Resumed again so tearDown's pause runs on a resumed activity.
		controller.resume();
	}

	@Test
	public void disabledAccelerometerStaysOffAcrossResumesUntilEnabled() {
		start(true);
		assertEquals(1, accelerometerListeners());
		UnityInputUnifierActivity.disableAccelerometer();
		assertEquals(0, accelerometerListeners());
		// A disabled accelerometer is not registered again by resume until enableAccelerometer is
		// called.
		controller.pause().resume();
		assertEquals(0, accelerometerListeners());
		UnityInputUnifierActivity.enableAccelerometer();
		controller.pause().resume();
		assertEquals(1, accelerometerListeners());
	}

	@Test
	public void hideAndroidSystemUiSetsTheFlagsAgain() {
		UnityInputUnifierActivity activity = start(true);
		// Clearing the flags first shows the call sets them itself rather than finding them left
		// from start.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		UnityInputUnifierActivity.hideAndroidSystemUI();
		assertEquals(HIDDEN, uiFlags(activity) & HIDDEN);
	}

	@Test
	public void controllerListIsLoggedAndAnEmptyOneWarned() throws Exception {
		start(true);
		ControllerInfo pad = new ControllerInfo("aa:bb", ControllerState.CONNECTED_BOUND);
		pad.setSysCName("Pad");
		service.list(new ControllerInfo[] { pad });
		// The name was never set, so it defaults to the address and the line shows "aa:bb" twice.
		assertTrue(logged("AlnoFenService", "controller bt address = aa:bb controller name = aa:bb controller cname = Pad status = CONNECTED_BOUND"));
		// A null array and an empty one each log a warning of their own instead of a list.
		service.list(null);
		assertTrue(logged("AlnoFenService", "ControllerInfo array is null!"));
		service.list(new ControllerInfo[0]);
		assertTrue(logged("AlnoFenService", "ControllerInfo array length is 0"));
	}

	@Test
	public void staticsActOnlyOnTheResumedActivityAndDestroyUnbinds() throws Exception {
		UnityInputUnifierActivity activity = start(true);
		service.connect("pad1", 1);
		// While paused, every static call below is ignored: the flags stay 0, and after resume the
		// left remap still gives "1U" and cutscene mode is off, since the press got through.
		controller.pause();
		UnityInputUnifierActivity.enableCutsceneMode();
		UnityInputUnifierActivity.removeLeftButtonRemap();
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		UnityInputUnifierActivity.hideAndroidSystemUI();
		assertEquals(0, uiFlags(activity));
		controller.resume();
		press(CommonCodes.LEFT_ANALOG_AS_DPAD_UP, Action.ACTION_DOWN);
		assertEquals("set_Button 1U", last());

		// Destroying unregisters the callback and unbinds; the field is cleared so tearDown does
		// not destroy twice.
		controller.pause().stop().destroy();
		controller = null;
		assertEquals(0, service.callbackCount());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
