/*
 * Checks the API's wire behaviour under Robolectric: controller and callback calls forced through
 * a Proxy by wrapping their stubs with across, Parcelable round trips through trip, and the plain
 * helpers of CommonCodes, ControllerEvent, ControllerInfo and ServiceStatusEvent. Received records
 * every callback in arrival order, null arguments included, so each test reads its results back by
 * index. Tests share no state; each builds its own service, callback and maps.
 */
package com.alnofen.gcs.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnofen.gcs.api.ControllerEvent.Action;
import com.alnofen.gcs.api.ControllerEvent.AnalogDataType;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.api.ControllerInfo.ControllerState;
import com.alnofen.gcs.api.ServiceStatusEvent.StatusCode;
import com.alnofen.gcs.service.StandInControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Jobs 14 and 15: calls across processes, Parcel formats and the API's helpers. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/** Another process's view of a stub: asInterface makes a Proxy, and each transaction goes through a Parcel. */
	private static IBinder across(final Binder stub) {
		// The wrapper has no interface attached, so queryLocalInterface on it returns null and
		// asInterface builds a Proxy; every call is then written to a Parcel and read back by the
		// stub's onTransact, as between processes, but on the same thread.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Passes the very same Parcels to the wrapped stub, so the reply it writes is the
				// one the Proxy reads.
				return stub.transact(code, data, reply, flags);
			}
		};
	}

	/** Records what reaches the callback. */
	private static class Received extends IGTControllerCallback.Stub {
		/**
		 * Null arguments are added too, as null entries, which keeps the indexes in the tests
		 * fixed.
		 */
		final List<Object> calls = new ArrayList<Object>();
		public void serviceStatusUpdateEvent(ServiceStatusEvent evt) { calls.add(evt); }
		public void controllerEvent(ControllerEvent evt) { calls.add(evt); }
		public void controllerInfo(ControllerInfo[] infos) { calls.add(infos); }
		/**
		 * Both strings joined with a comma, so "aa:bb" and "ack" are recorded as "aa:bb,ack".
		 */
		public void commandAck(String deviceAddress, String command) { calls.add(deviceAddress + "," + command); }
	}

	private static <T extends android.os.Parcelable> T trip(T value, android.os.Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data; without rewinding, createFromParcel
		// would read past what was written.
		parcel.setDataPosition(0);
		T back = creator.createFromParcel(parcel);
		parcel.recycle();
		return back;
	}

	@Test
	public void controllerCallsCrossProcesses() throws Exception {
		StandInControllerService service = new StandInControllerService();
		// The wrapper makes remote a Proxy, which assertNotSame confirms, so these calls cross
		// real Parcels.
		IGTController remote = IGTController.Stub.asInterface(across(service));
		assertNotSame(service, remote);
		Received received = new Received();
		remote.registerCallback(received);
		// Connecting sends a connected status to the registered callback, which becomes calls[0];
		// queryCurrentBindings then adds the pair for pad1 as calls[1], with data "pad1=player_2"
		// built from the player number 2.
		service.connect("pad1", 2);
		remote.startAutoconnect();
		assertTrue(service.autoconnectAsked());
		remote.queryCurrentBindings();
		ServiceStatusEvent bound = (ServiceStatusEvent) received.calls.get(1);
		assertEquals(StatusCode.QUERY_BOUND_CONTROLLERS_VALUE, bound.code());
		assertEquals("pad1=player_2", bound.encodedData());
		// Dropping the count to 0 shows the service found the callback it stored at register time,
		// matching by binder.
		remote.unregisterCallback(received);
		assertEquals(0, service.callbackCount());
	}

	@Test
	public void callbackCallsCrossProcesses() throws Exception {
		Received received = new Received();
		IGTControllerCallback remote = IGTControllerCallback.Stub.asInterface(across(received));
		assertNotSame(received, remote);
		HashMap<AnalogDataType, Double> xy = new HashMap<AnalogDataType, Double>();
		xy.put(AnalogDataType.X_DATA, 0.5);
		xy.put(AnalogDataType.Y_DATA, -0.25);
		remote.controllerEvent(new ControllerEvent("pad1", CommonCodes.LEFT_ANALOG, xy, false));
		// Null events, statuses and arrays are expected to cross as null, recorded at indexes 1, 3
		// and 5 between the real calls.
		remote.controllerEvent(null);
		remote.serviceStatusUpdateEvent(ServiceStatusEvent.make_controller_disconnected("pad1"));
		remote.serviceStatusUpdateEvent(null);
		ControllerInfo pad = new ControllerInfo("aa:bb", ControllerState.CONNECTED_BOUND, true);
		pad.setName("Pad");
		remote.controllerInfo(new ControllerInfo[] { pad });
		remote.controllerInfo(null);
		remote.commandAck("aa:bb", "ack");

		ControllerEvent event = (ControllerEvent) received.calls.get(0);
		assertEquals("pad1", event.id());
		// The analog constructor gives Action.UPDATE, and that action survives the Parcel.
		assertEquals(Action.UPDATE, event.action());
		assertEquals(CommonCodes.LEFT_ANALOG, event.cCode());
		assertEquals(xy, event.analogData());
		assertNull(received.calls.get(1));
		ServiceStatusEvent status = (ServiceStatusEvent) received.calls.get(2);
		assertEquals(StatusCode.CONTROLLER_DISCONNECTED, status.code());
		assertEquals("pad1", status.encodedData());
		assertNull(received.calls.get(3));
		ControllerInfo info = ((ControllerInfo[]) received.calls.get(4))[0];
		assertEquals("aa:bb", info.btAddress());
		assertEquals("Pad", info.name());
		// The sysCName was never set and arrives as an empty string, not null.
		assertEquals("", info.sysCName());
		assertEquals(ControllerState.CONNECTED_BOUND, info.state());
		assertTrue(info.isSaved());
		assertNull(received.calls.get(5));
		assertEquals("aa:bb,ack", received.calls.get(6));
	}

	@Test
	public void parcelsKeepOnlyWhatTheirFormatCarries() {
		// Only X_DATA and Y_DATA cross, whatever else the map holds; with no X_DATA nothing does.
		HashMap<AnalogDataType, Double> xy = new HashMap<AnalogDataType, Double>();
		xy.put(AnalogDataType.X_DATA, 0.5);
		xy.put(AnalogDataType.Y_DATA, -0.25);
		// The defaults flag is true, yet after the trip the map equals xy: any bounds the
		// constructor added are not written to the Parcel.
		ControllerEvent withDefaults = trip(new ControllerEvent("pad1", CommonCodes.RIGHT_ANALOG, xy, true), ControllerEvent.CREATOR);
		assertEquals(xy, withDefaults.analogData());
		HashMap<AnalogDataType, Double> z = new HashMap<AnalogDataType, Double>();
		z.put(AnalogDataType.Z_DATA, 0.5);
		assertTrue(trip(new ControllerEvent("pad1", CommonCodes.L2_ANALOG, z, false), ControllerEvent.CREATOR).analogData().isEmpty());
		// A button event carries no analog data, and after the trip its map is empty rather than
		// null.
		ControllerEvent button = trip(new ControllerEvent("pad1", Action.ACTION_UP, CommonCodes.DPAD_LEFT), ControllerEvent.CREATOR);
		assertEquals(CommonCodes.DPAD_LEFT, button.cCode());
		assertEquals(Action.ACTION_UP, button.action());
		assertTrue(button.analogData().isEmpty());

		// This factory leaves encodedData null (see the last test), but after a round trip it
		// reads back as the empty string.
		assertEquals("", trip(ServiceStatusEvent.make_debug_event(StatusCode.MRU_EMPTY), ServiceStatusEvent.CREATOR).encodedData());

		// A null state comes back as INVALID and the player light set to 3 comes back as 0, so
		// neither the null nor the light is written to the Parcel.
		ControllerInfo pad = new ControllerInfo("aa:bb", null);
		pad.setPlayerLight(3);
		ControllerInfo back = trip(pad, ControllerInfo.CREATOR);
		assertEquals(0, back.getPlayerLight());
		assertEquals(ControllerState.INVALID, back.state());
		assertFalse(back.isSaved());
	}

	@Test
	public void commonCodesDecodeByPositionAndCompareByValue() {
		// Decoding is by position among the constants, and any position outside 0 to
		// values().length - 1, such as -1 or the length itself, gives RESERVED instead of
		// throwing.
		assertEquals(CommonCodes.__FIRST__, CommonCodes.makeFromInt(0));
		assertEquals(CommonCodes.INVALID, CommonCodes.makeFromInt(1));
		assertEquals(CommonCodes.RESERVED, CommonCodes.makeFromInt(-1));
		assertEquals(CommonCodes.RESERVED, CommonCodes.makeFromInt(CommonCodes.values().length));
		assertEquals(Action.RESERVED, Action.makeFromInt(Action.values().length));
		// By value, 30 matches two constants, returned in this order; 12 and 1000 match none, and
		// no match gives null rather than an empty array.
		assertArrayEquals(new CommonCodes[] { CommonCodes.__DPAD_BEGIN__, CommonCodes.DPAD_UP }, CommonCodes.makeFromIntAllAlternatives(30));
		assertNull(CommonCodes.makeFromIntAllAlternatives(12));
		assertNull(CommonCodes.makeFromIntAllAlternatives(1000));
		// isEqual compares values, so A_BUTTON equals __FIRST__ though they are different
		// constants, while isEqual(0) is false, so __FIRST__ sitting at position 0 does not make
		// its value 0.
		assertTrue(CommonCodes.A_BUTTON.isEqual(CommonCodes.__FIRST__));
		assertFalse(CommonCodes.A_BUTTON.isEqual(CommonCodes.B_BUTTON));
		assertFalse(CommonCodes.A_BUTTON.isEqual(0));
	}

	@Test
	public void analogDefaultsFillMissingBoundsOfPresentAxesOnly() {
		HashMap<AnalogDataType, Double> data = new HashMap<AnalogDataType, Double>();
		data.put(AnalogDataType.X_DATA, 1d);
		data.put(AnalogDataType.X_MIN, -10d);
		data.put(AnalogDataType.Y_DATA, 2d);
		data.put(AnalogDataType.Y_MIN, -5d);
		data.put(AnalogDataType.Y_MAX, 5d);
		// Traced: X has only X_MIN, so both X bounds are filled and the given -10 becomes -127
		// with X_MAX 127; Y has both bounds and keeps -5; Z has no data and gets none.
		HashMap<AnalogDataType, Double> analog = new ControllerEvent("pad1", CommonCodes.LEFT_ANALOG, data, true).analogData();
		assertEquals(-127d, analog.get(AnalogDataType.X_MIN), 0);
		assertEquals(127d, analog.get(AnalogDataType.X_MAX), 0);
		assertEquals(-5d, analog.get(AnalogDataType.Y_MIN), 0);
		assertFalse(analog.containsKey(AnalogDataType.Z_MIN));
		// The event works on its own map, so the caller's map gains no keys; a null map gives an
		// empty one.
		assertFalse(data.containsKey(AnalogDataType.X_MAX));
		assertTrue(new ControllerEvent("pad1", CommonCodes.LEFT_ANALOG, null, true).analogData().isEmpty());
	}

	@Test
	public void controllerInfoLooksUpSetsAndUpdatesReturnThePreviousValue() {
		ControllerInfo pad = new ControllerInfo("aa:bb", ControllerState.DISCOVERED);
		assertTrue(ControllerInfo.controllerSetContainsBtAddr(Collections.singleton(pad), "aa:bb"));
		assertFalse(ControllerInfo.controllerSetContainsBtAddr(Collections.singleton(pad), "cc:dd"));
		// Each update returns the old value: the name starts as the address, so updateName(null)
		// returns "aa:bb" and stores "", and updateState(null) stores INVALID.
		assertEquals("aa:bb", pad.updateName(null));
		assertEquals("", pad.name());
		assertEquals("", pad.updateSysCName("Pad"));
		assertEquals("Pad", pad.sysCName());
		assertEquals(ControllerState.DISCOVERED, pad.updateState(null));
		assertEquals(ControllerState.INVALID, pad.state());
	}

	@Test
	public void serviceStatusFactoriesFormatTheirData() {
		// Address and name or version are joined with "=", a binding pair puts the player name
		// first, and a broken pair uses "!" under the code CONTROLLER_UNBOUND.
		assertEquals("aa=Pad", ServiceStatusEvent.make_controller_discovered("aa", "Pad").encodedData());
		assertEquals("aa=1.2", ServiceStatusEvent.make_controller_version("aa", "1.2").encodedData());
		assertEquals("Pad=aa", ServiceStatusEvent.make_query_result_binding_pair("Pad", "aa").encodedData());
		ServiceStatusEvent broken = ServiceStatusEvent.make_query_result_broken_binding_pair("Pad", "aa");
		assertEquals(StatusCode.CONTROLLER_UNBOUND, broken.code());
		assertEquals("Pad!aa", broken.encodedData());
		assertEquals("3", ServiceStatusEvent.make_query_result_num_controllers_connected(3).encodedData());
		// The debug event carries no data at all here; only a Parcel round trip turns it into "".
		assertNull(ServiceStatusEvent.make_debug_event(StatusCode.MRU_EMPTY).encodedData());
	}
}
