/*
 * Bridges controller-service callbacks into Unity. The inner UnityService receives analog, button,
 * connection and service-status callbacks. The activity maps each code to a short string token and
 * sends it with UnityPlayer.UnitySendMessage to the game object named by GAME_OBJECT_NAME. Static
 * methods let callers toggle remaps, system-UI hiding, cutscene mode and the accelerometer through
 * currentActivity, which onCreate and onResume set and onPause clears, so those calls do nothing
 * while the activity is paused. The inCutscene flag filters both event paths, and
 * shouldKillAccelerometer is checked again on create and resume to unregister Unity's sensor
 * listener by reflection.
 */
package com.alnofen.unitydroid;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.unifier.ControllerPlayer;
import com.alnofen.unifier.AlnoFenService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

/**
 * Forwards Green Throttle controller input to a Unity game object.
 */
public class UnityInputUnifierActivity extends UnityPlayerActivity {

	/**
	 * Method names invoked on the Unity game object; every message carries a single string
	 * argument.
	 */
	private static final String ButtonPress = "set_Button";
	private static final String ButtonRelease = "clear_Button";
	private static final String analogEvent = "analog_Event";
	private static final String serviceEvent = "service_Event";
	private static final String controllerEvent = "controller_Event";

	/**
	 * Button tokens are appended directly after the player number, so player 1 pressing A sends
	 * "1A" to set_Button.
	 */
	private static final String BUTTON_A = "A";
	private static final String BUTTON_B = "B";
	private static final String BUTTON_X = "X";
	private static final String BUTTON_Y = "Y";
	private static final String BUTTON_START = "ST";
	private static final String BUTTON_BACK = "SEL";
	private static final String BUTTON_ALNOFEN = "GT";
	private static final String BUTTON_R1 = "R1";
	private static final String BUTTON_R2 = "R2";
	private static final String BUTTON_R3 = "R3";
	private static final String BUTTON_L1 = "L1";
	private static final String BUTTON_L2 = "L2";
	private static final String BUTTON_L3 = "L3";

	private static final String DIRECTION_UP = "U";
	private static final String DIRECTION_DOWN = "D";
	private static final String DIRECTION_LEFT = "L";
	private static final String DIRECTION_RIGHT = "R";

	/**
	 * Stick and trigger tokens, placed in the second comma-separated field of an analog_Event
	 * message.
	 */
	private static final String LEFT_ANALOG = "LA";
    private static final String RIGHT_ANALOG = "RA";
    private static final String L2_ANALOG = "L2A";
    private static final String R2_ANALOG = "R2A";
	
	/**
	 * Tokens for sticks reported as directional presses; these travel through set_Button and
	 * clear_Button, not analog_Event.
	 */
	private static final String DIRECTION_LEFT_ANALOG_UP = "LAU";
	private static final String DIRECTION_LEFT_ANALOG_DOWN = "LAD";
	private static final String DIRECTION_LEFT_ANALOG_LEFT = "LAL";
	private static final String DIRECTION_LEFT_ANALOG_RIGHT = "LAR";
	private static final String DIRECTION_RIGHT_ANALOG_UP = "RAU";
	private static final String DIRECTION_RIGHT_ANALOG_DOWN = "RAD";
	private static final String DIRECTION_RIGHT_ANALOG_LEFT = "RAL";
	private static final String DIRECTION_RIGHT_ANALOG_RIGHT = "RAR";
	
	/**
	 * Connection tokens appended after the player number, so player 2 connecting sends "2XC" to
	 * controller_Event.
	 */
	private static final String CONTROLLER_CONNECTED = "XC";
	private static final String CONTROLLER_DISCONNECTED = "XD";

	/**
	 * Receiver of every UnitySendMessage call here; it is static and non-final, so one name is
	 * shared by all instances.
	 */
	private static String GAME_OBJECT_NAME = "AlnoFenSingleton";
	
	/**
	 * Instance reached by the static methods; null before onCreate and between onPause and
	 * onResume.
	 */
	private static UnityInputUnifierActivity currentActivity = null;

	/**
	 * When true, onCreate and onResume unregister the sensor listener again.
	 */
	private boolean shouldKillAccelerometer = false;
	/**
	 * While true, analog input is dropped and button input is turned into synthetic taps as
	 * handled in controllerButtonEvent.
	 */
	private boolean inCutscene = false;
	
	private UnityService service = null;

	/**
	 * Joins player number, token, main axis and, for dual-axis input, the cross axis with commas;
	 * single-axis input leaves the last field empty, so player 1 with R2A at 0.5 sends
	 * "1,R2A,0.5,".
	 */
	private void AnalogEvent(ControllerPlayer player, String button,
			float MainAxis, float CrossAxis, boolean useSecondaryAxis) {
		String[] values = { Integer.toString(player.getPlayerNumber()), button,
				Float.toString(MainAxis),
				(useSecondaryAxis ? Float.toString(CrossAxis) : "") };
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, analogEvent,
				TextUtils.join(",", values));
	}

	/**
	 * Sends the player number followed by the token with no separator, to set_Button on press and
	 * to clear_Button on release.
	 */
	private void ButtonAction(ControllerPlayer player, String button,
			boolean active) {
		UnityPlayer
				.UnitySendMessage(GAME_OBJECT_NAME, active ? ButtonPress
						: ButtonRelease,
						new StringBuilder(Integer.toString(player
								.getPlayerNumber())).append(button).toString());
	}

	private void ControllerAction(ControllerPlayer player, String actionCode) {
		UnityPlayer.UnitySendMessage(
				GAME_OBJECT_NAME,
				controllerEvent,
				new StringBuilder(Integer.toString(player.getPlayerNumber()))
						.append(actionCode).toString());
	}

	/**
	 * Sends "true" or "false" as text to service_Event.
	 */
	private void ServiceStatus(boolean value) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, serviceEvent, Boolean.toString(value));
	}


	// Exposed Methods
	public static void addLeftButtonRemap() {
		// Each exposed method checks currentActivity and, where needed, its service, so calls made
		// while paused or before onCreate are silently ignored.
		if (currentActivity != null && currentActivity.service != null) {
			currentActivity.service.addLeftRemap();
		}
	}

	public static void addRightButtonRemap() {
		if (currentActivity != null && currentActivity.service != null) {
			currentActivity.service.addRightRemap();
		}
	}

	public static void disableAccelerometer() {
		if (currentActivity != null) {
			// The flag is set before unregistering, so each later onResume repeats the
			// unregistering.
			currentActivity.shouldKillAccelerometer = true;
			currentActivity.killAccelerometer();
		}
	}

	public static void disableCutsceneMode() {
		if (currentActivity != null) {
			currentActivity.inCutscene = false;
		}
	}
	
	public static void enableAccelerometer() {
		if (currentActivity != null) {
			// Only clears the flag; it does not register again any listener removed earlier.
			currentActivity.shouldKillAccelerometer = false;
		}
	}

	public static void enableCutsceneMode() {
		if (currentActivity != null) {
			currentActivity.inCutscene = true;
		}
	}

	public static void hideAndroidSystemUI() {
		if (currentActivity != null && currentActivity.service != null) {
			currentActivity.service.hideSystemUI(currentActivity);			
		}
	}
	
	public static void removeLeftButtonRemap() {
		if (currentActivity != null && currentActivity.service != null) {
			currentActivity.service.removeLeftRemap();
		}
	}

	public static void removeRightButtonRemap() {
		if (currentActivity != null && currentActivity.service != null) {
			currentActivity.service.removeRightRemap();
		}
	}


	private void controllerAnalogEvent(ControllerPlayer player,
			ControllerEvent.CommonCodes code, float mainAxis, float crossAxis) {
		// During a cutscene analog input is dropped entirely, with no message sent.
		if (inCutscene) {
			return;
		}

		// Codes not matched below leave map empty and dual false, so a message is still sent with
		// an empty token field, such as "1,,0.3,".
		String map = "";
		
		boolean dual = false;
		

		switch (code) {
		case LEFT_ANALOG:
			map = LEFT_ANALOG;
            // Sticks carry two axes, so their cross axis is included; triggers send only the main
            // axis.
            dual = true;
			break;
		case RIGHT_ANALOG:
			map = RIGHT_ANALOG;
            dual = true;
			break;
		case L2_ANALOG:
			map = L2_ANALOG;
			break;
		case R2_ANALOG:
			map = R2_ANALOG;
			break;
		}
		AnalogEvent(player, map, mainAxis, crossAxis, dual);
	}

	private void controllerButtonEvent(ControllerPlayer player, ControllerEvent.CommonCodes code,
                                       boolean active) {
		// In cutscene mode, releasing START, BACK, B or HOME injects a touch down and up at
		// coordinates 0,0 so the game sees a tap; pressing these buttons injects nothing.
		if (inCutscene) {
			if (!active
					&& (code.equals(ControllerEvent.CommonCodes.START_BUTTON)
							|| code.equals(ControllerEvent.CommonCodes.BACK_BUTTON)
							|| code.equals(ControllerEvent.CommonCodes.B_BUTTON) || code
							.equals(ControllerEvent.CommonCodes.HOME_BUTTON))) {
				// Both touch events are built and dispatched inside one UI-thread runnable, so the
				// down event always reaches the activity before the up event.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The down event is stamped 2 ms before now and the up event 1 ms before
						// now, which keeps their times in order.
						MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis()-2, SystemClock.uptimeMillis()-2,
								MotionEvent.ACTION_DOWN, 0, 0, 0);
						
						UnityInputUnifierActivity.this.dispatchTouchEvent(event);
						
						event = MotionEvent.obtain(SystemClock.uptimeMillis()-1, SystemClock.uptimeMillis()-1,
								MotionEvent.ACTION_UP, 0, 0, 0);
						
						UnityInputUnifierActivity.this.dispatchTouchEvent(event);
					}
				});
			}
			// HOME still falls through to the normal mapping during a cutscene; every other code
			// stops here and sends nothing to Unity.
			if (!code.equals(ControllerEvent.CommonCodes.HOME_BUTTON)) {
				return;
			}
		}
		
		// map stays null for codes with no token, and then no message is sent.
		String map = null;
		switch (code) {
		case A_BUTTON:
			map = BUTTON_A;
			break;
		case B_BUTTON:
			map = BUTTON_B;
			break;
		case X_BUTTON:
			map = BUTTON_X;
			break;
		case Y_BUTTON:
			map = BUTTON_Y;
			break;
		case START_BUTTON:
			map = BUTTON_START;
			break;
		case BACK_BUTTON:
			map = BUTTON_BACK;
			break;
		case HOME_BUTTON:
			map = BUTTON_ALNOFEN;
			break;
		case R1_BUTTON:
			map = BUTTON_R1;
			break;
		case R2_BUTTON:
			map = BUTTON_R2;
			break;
		case R3_BUTTON:
			map = BUTTON_R3;
			break;
		case L1_BUTTON:
			map = BUTTON_L1;
			break;
		case L2_BUTTON:
			map = BUTTON_L2;
			break;
		case L3_BUTTON:
			map = BUTTON_L3;
			break;
		case DPAD_UP:
			map = DIRECTION_UP;
			break;
		case DPAD_RIGHT:
			map = DIRECTION_RIGHT;
			break;
		case DPAD_DOWN:
			map = DIRECTION_DOWN;
			break;
		case DPAD_LEFT:
			map = DIRECTION_LEFT;
			break;
		case LEFT_ANALOG_AS_DPAD_UP:
			map = DIRECTION_LEFT_ANALOG_UP;
			break;
		case LEFT_ANALOG_AS_DPAD_RIGHT:
			map = DIRECTION_LEFT_ANALOG_RIGHT;
			break;
		case LEFT_ANALOG_AS_DPAD_DOWN:
			map = DIRECTION_LEFT_ANALOG_DOWN;
			break;
		case LEFT_ANALOG_AS_DPAD_LEFT:
			map = DIRECTION_LEFT_ANALOG_LEFT;
			break;
		case RIGHT_ANALOG_AS_DPAD_UP:
			map = DIRECTION_RIGHT_ANALOG_UP;
			break;
		case RIGHT_ANALOG_AS_DPAD_RIGHT:
			map = DIRECTION_RIGHT_ANALOG_RIGHT;
			break;
		case RIGHT_ANALOG_AS_DPAD_DOWN:
			map = DIRECTION_RIGHT_ANALOG_DOWN;
			break;
		case RIGHT_ANALOG_AS_DPAD_LEFT:
			map = DIRECTION_RIGHT_ANALOG_LEFT;
			break;
		}
		if (map != null) {
			ButtonAction(player, map, active);
		}
	}

	/**
	 * Scans UnityPlayerActivity's declared fields for the UnityPlayer instance, then scans
	 * UnityPlayer's fields for one whose type name equals the string below, and unregisters that
	 * object from the SensorManager. Any failure, including a field value that is not a
	 * SensorEventListener, is logged as a warning instead of thrown.
	 */
	private void killAccelerometer() {
		SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		try {
			if (manager != null) {
				UnityPlayer player = null;
				Field[] playerFields = UnityPlayerActivity.class
						.getDeclaredFields();
				// The first field of a matching type is used; if none matches, player stays null
				// and nothing is unregistered.
				for (int i = 0; i < playerFields.length; i++) {
					if (playerFields[i].getType() == UnityPlayer.class) {
						playerFields[i].setAccessible(true);
						player = (UnityPlayer) playerFields[i].get(this);
						break;
					}
				}
				if (player != null) {
					SensorEventListener eventListener = null;
					Field[] listenerFields = UnityPlayer.class
							.getDeclaredFields();
					for (int i = 0; i < listenerFields.length; i++) {
						if (listenerFields[i].getType().getName()
								.equals("com.unity3d.player.p")) {
							listenerFields[i].setAccessible(true);
							eventListener = (SensorEventListener) listenerFields[i]
									.get(player);
							break;
						}
					}
					if (eventListener != null) {
						manager.unregisterListener(eventListener);
					}
				}
			}
		} catch (Exception exe) {
			Log.w("UnityInputUnifierActivity",
					"Exception during attempt to find sensor listener "
							+ exe.toString());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		this.service = new UnityService();
		service.BindService(this);
		// The left remap is active from creation until removeLeftButtonRemap is called.
		service.addLeftRemap();
		service.hideSystemUI(this);
		
		if (this.shouldKillAccelerometer) {
			killAccelerometer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		service.UnbindService(this);
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so static calls made during pausing already see null.
		currentActivity =null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		currentActivity =this;
		super.onResume();
		// Hiding the system UI and removing the sensor listener are done again on every resume,
		// not only at creation.
		service.hideSystemUI(this);
		if (this.shouldKillAccelerometer) {
			killAccelerometer();
		}
	}
	
	/**
	 * Routes AlnoFenService callbacks into the outer activity, which turns them into Unity
	 * messages.
	 */
	class UnityService extends AlnoFenService {
		/**
		 * Each override forwards to the outer activity, so cutscene filtering and token mapping
		 * are handled there for every callback.
		 */
		@Override
		protected void AnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes code, float mainAxis, float crossAxis) {
			controllerAnalogEvent(player, code, mainAxis, crossAxis);
		}

		@Override
		protected void ButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes button, boolean active) {
			controllerButtonEvent(player, button, active);
		}

		@Override
		protected void ControllerAction(ControllerPlayer player, boolean status) {
			// Connection status becomes XC or XD appended after the player number.
			UnityInputUnifierActivity.this.ControllerAction(player, status ? CONTROLLER_CONNECTED
					: CONTROLLER_DISCONNECTED);
		}

		@Override
		protected void ServiceStatus(boolean value) {
			UnityInputUnifierActivity.this.ServiceStatus(value);
			// Besides notifying Unity, shows a short toast for either status.
			if (value) {
				Toast.makeText(UnityInputUnifierActivity.this, "GCS connected",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UnityInputUnifierActivity.this, "GCS DIS-connected",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
