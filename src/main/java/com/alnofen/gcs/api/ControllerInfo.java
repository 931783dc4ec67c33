/*
 * Holds what is known about one controller: its Bluetooth address, a display name, a system common
 * name, a player light number, a connection state and a saved flag. The constructors route name,
 * system name and state through the setters, so nulls become "" or INVALID. The update methods set
 * a new value through the same setters and return the old one. Instances cross process boundaries
 * as Parcelables, written by writeToParcel and rebuilt by the private Parcel constructor through
 * CREATOR, and both must handle the fields in the same order.
 */
package com.alnofen.gcs.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public class ControllerInfo implements Parcelable {
	public static enum ControllerState {
		INVALID,			// Ex: State.setState(null), State.updateState(null)
		DISCOVERED,
		CONNECTED_UNBOUND,
		CONNECTED_BOUND,
		DISCONNECTED,
	}
	
	String m_btAddress;
	public String btAddress() { return m_btAddress; }
	
	Boolean m_saved = false;	// whether the controller is saved
	public boolean isSaved() { return m_saved; }
	
	
	String m_name;	// The human name used to define this device to the user
	/**
	 * A null name is stored as "", so hasName() reports false for both cases.
	 */
	public void setName(String name) { m_name = ((name != null) ? name : ""); }
	public String name() { return m_name; }
	public boolean hasName() { return ((m_name != null) ? !m_name.isEmpty() : false); }
	
	
	String m_systemCommonName;
	public void setSysCName(String sysCName) { m_systemCommonName = ((sysCName != null) ? sysCName : ""); }
	public boolean hasSysCName() { return ((m_systemCommonName != null) ? !m_systemCommonName.isEmpty() : false); }
	public String sysCName() { return m_systemCommonName;  }
	

	// Player light shown on the controller
	int m_player_light = 0;
	public void setPlayerLight(int player) { m_player_light = player; }
	public int getPlayerLight() { return m_player_light; }
	
	
	ControllerState m_state;
	/**
	 * Callers cannot store a null state; it becomes INVALID.
	 */
	public void setState(ControllerState state) { m_state = ((state != null) ? state : ControllerState.INVALID); }
	public ControllerState state() { return m_state; }
	
	/**
	 * The display name starts as the address and the system name as "", so hasSysCName() is false
	 * until a real name is set.
	 */
	public ControllerInfo(String btAddress, ControllerState state, boolean isSaved)
	{
		m_btAddress = btAddress;
		setName(btAddress);
		setSysCName(null);
		setState(state);
		m_saved = isSaved;
		
	}
	/**
	 * m_saved keeps its field initializer, so this form always gives an unsaved controller.
	 */
	public ControllerInfo(String btAddress, ControllerState state)
	{
		m_btAddress = btAddress;
		setName(btAddress);
		setSysCName(null);
		setState(state);
		
	}

	
	// Helpers for a set of contrllerinfo
	public static boolean controllerSetContainsBtAddr(Set<ControllerInfo> controllers, String searchAddr) {
		// Linear scan matching on address only; an empty set returns false.
		for(ControllerInfo c : controllers) {
			if(c.m_btAddress.equals(searchAddr)) {
				 return true;
			}
		}
		return false;
	}
	// set the new value and return the previous one
	public String updateName(String newName)	{
		// The returned old value is read before setName, so passing null returns the old name
		// while storing "".
		String prevName = m_name;
			setName(newName);
		return prevName;
	}
	public String updateSysCName(String newSysCName) {
		String prevSysCName = m_systemCommonName;
		setSysCName(newSysCName);
		return prevSysCName;
	}
	public ControllerState updateState(ControllerState newState) {
		ControllerState prevState = m_state;
		setState(newState);
		return prevState;
	}
	
	// standard parcelable stuff
	public int describeContents() {
		return 0; // if we had file descriptors, we would want to return CONTENTS_FILE_DESCRIPTOR instead
	}
	public void writeToParcel(Parcel out, int flags) {
	    // Field order here must match the reads in the Parcel constructor exactly.
	    out.writeString(m_btAddress);
	    out.writeString(m_name);
	    out.writeString(m_systemCommonName);
	    // The enum goes through writeValue, so readValue below needs a class loader that can
	    // resolve ControllerState.
	    out.writeValue(m_state);
	    // The saved flag travels as one byte, 1 for true and 0 for false, and is read back as true
	    // only for 1.
	    out.writeByte((byte) (m_saved ? 1: 0));
	}
	
	private ControllerInfo(Parcel in) {	// used by CREATOR to rebuild the object from a parcel
        m_btAddress = in.readString();
        m_name = in.readString();
        m_systemCommonName = in.readString();
        m_state = (ControllerState) in.readValue(ControllerState.class.getClassLoader());
        m_saved = (in.readByte() == 1);
    }
	public static final Parcelable.Creator<ControllerInfo> CREATOR = new Parcelable.Creator<ControllerInfo>() {
        public ControllerInfo createFromParcel(Parcel in) {
            return new ControllerInfo(in);
        }
        public ControllerInfo[] newArray(int size) {
            return new ControllerInfo[size];
        }
    };
}
