/*
 * Stand-in for the controller service app, which talks to the controllers over Bluetooth and can't
 * be had here. It keeps the registered callbacks and the controllers it has bound, and its
 * connect, disconnect, send and list calls play the controllers' side, each passed to every
 * registered callback. Never packaged.
 */
package com.alnofen.gcs.service;

import android.os.RemoteException;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerInfo;
import com.alnofen.gcs.api.IGTController;
import com.alnofen.gcs.api.IGTControllerCallback;
import com.alnofen.gcs.api.ServiceStatusEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInControllerService extends IGTController.Stub {

	private final List<IGTControllerCallback> callbacks = new ArrayList<IGTControllerCallback>();
	/** Player number of each bound controller id. */
	private final Map<String, Integer> boundPlayers = new LinkedHashMap<String, Integer>();
	private boolean autoconnectAsked = false;

	public boolean autoconnectAsked() { return autoconnectAsked; }
	public int callbackCount() { return callbacks.size(); }

	@Override
	public void registerCallback(IGTControllerCallback cb) {
		callbacks.add(cb);
	}

	@Override
	public void unregisterCallback(IGTControllerCallback cb) {
		// A callback from another process arrives as a new proxy each time: match its binder.
		for (int i = 0; i < callbacks.size(); i++) {
			if (callbacks.get(i).asBinder() == cb.asBinder()) {
				callbacks.remove(i);
				return;
			}
		}
	}

	@Override
	public void startAutoconnect() {
		autoconnectAsked = true;
	}

	@Override
	public void queryCurrentBindings() throws RemoteException {
		for (Map.Entry<String, Integer> bound : boundPlayers.entrySet()) {
			status(ServiceStatusEvent.make_query_result_binding_pair(bound.getKey(), "player_" + bound.getValue()));
		}
	}

	/** The controller with this id connects and is bound as player n. */
	public void connect(String id, int player) throws RemoteException {
		boundPlayers.put(id, player);
		status(ServiceStatusEvent.make_controller_connected(id + "=player_" + player));
	}

	public void disconnect(String id) throws RemoteException {
		boundPlayers.remove(id);
		status(ServiceStatusEvent.make_controller_disconnected(id));
	}

	public void send(ControllerEvent event) throws RemoteException {
		for (IGTControllerCallback cb : new ArrayList<IGTControllerCallback>(callbacks)) {
			cb.controllerEvent(event);
		}
	}

	public void list(ControllerInfo[] infos) throws RemoteException {
		for (IGTControllerCallback cb : new ArrayList<IGTControllerCallback>(callbacks)) {
			cb.controllerInfo(infos);
		}
	}

	private void status(ServiceStatusEvent event) throws RemoteException {
		for (IGTControllerCallback cb : new ArrayList<IGTControllerCallback>(callbacks)) {
			cb.serviceStatusUpdateEvent(event);
		}
	}
}
