/*
 * Runs the whole path once: it registers StandInControllerService with Robolectric's package
 * manager so the activity's bind reaches it, starts UnityInputUnifierActivity through create,
 * start and resume, and then plays one controller's connect, button, stick, trigger and remapped
 * presses into the activity's callback. Each message the activity passes to the game appears on
 * stdout through the Unity log tag.
 */
package com.alnofen.unitydroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerEvent.Action;
import com.alnofen.gcs.api.ControllerEvent.AnalogDataType;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.api.IGTController;
import com.alnofen.gcs.service.StandInControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * The start: run with `mvn -q test -Dtest=StartExample`. Does the host's part (the device that has
 * the controller service app installed, Android starting the activity) and plays one controller
 * through the stand-in service; the log shows what the game receives (tag Unity).
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class StartExample {

	/** Installs the stand-in as the service that answers IGTController's action, and answers its bind. */
	static void installService(IBinder service) {
		// The component and the intent filter let the bind intent for IGTController's action
		// resolve, and setComponentNameAndServiceForBindService makes Robolectric hand this binder
		// to the activity's onServiceConnected.
		Application application = RuntimeEnvironment.getApplication();
		ComponentName component = new ComponentName("com.alnofen.gcs", "com.alnofen.gcs.service.StandInControllerService");
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(IGTController.class.getName()));
		shadowOf(application).setComponentNameAndServiceForBindService(component, service);
	}

	/**
	 * Only X_DATA and Y_DATA are set and defaults is false, so no bounds are added.
	 */
	static ControllerEvent stick(String id, CommonCodes code, double x, double y) {
		HashMap<AnalogDataType, Double> data = new HashMap<AnalogDataType, Double>();
		data.put(AnalogDataType.X_DATA, x);
		data.put(AnalogDataType.Y_DATA, y);
		return new ControllerEvent(id, code, data, false);
	}

	@Test
	public void start() throws Exception {
		// Without this, Robolectric keeps log lines in memory and nothing is printed.
		ShadowLog.stream = System.out;
		StandInControllerService service = new StandInControllerService();
		installService(service);
		// setup runs create, start and resume, which binds the service and registers the callback
		// before any event is sent.
		ActivityController<UnityInputUnifierActivity> activity = Robolectric.buildActivity(UnityInputUnifierActivity.class).setup();

		// Sent after setup, so the registered callback sees the connection and learns pad1 is
		// player 1.
		service.connect("pad1", 1);
		service.send(new ControllerEvent("pad1", Action.ACTION_DOWN, CommonCodes.A_BUTTON));
		service.send(new ControllerEvent("pad1", Action.ACTION_UP, CommonCodes.A_BUTTON));
		service.send(stick("pad1", CommonCodes.LEFT_ANALOG, 0.5, -0.25));
		HashMap<AnalogDataType, Double> trigger = new HashMap<AnalogDataType, Double>();
		trigger.put(AnalogDataType.X_DATA, 0.75);
		service.send(new ControllerEvent("pad1", CommonCodes.R2_ANALOG, trigger, false));

		// The remap is static and applies to every later event; the next press is one that needs
		// it.
		UnityInputUnifierActivity.addRightButtonRemap();
		service.send(new ControllerEvent("pad1", Action.ACTION_DOWN, CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN));

		// Destroying unbinds the service and unregisters the callback, so no resumed activity
		// outlives the test.
		activity.pause().stop().destroy();
	}
}
