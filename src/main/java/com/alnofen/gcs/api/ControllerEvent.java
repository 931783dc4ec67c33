package com.alnofen.gcs.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * ControllerEvent
 *
 * An object used to communicate any data seen from or used for a generic controller.
 *
 * Each ControllerEvent instance is tagged with a controller ID which identifies the controller that provided the data.
 *
 */
public class ControllerEvent implements Parcelable
{
	/**
	 * Each instance of ControllerEvent describes a discrete event like a button press or an analog data update.
	 */
	public static enum Action {
		INVALID,
		UPDATE,			// has analog data
		ACTION_DOWN,	// the pressed button is given by the common code
		ACTION_UP,		// the released button is given by the common code
		STROBE_TO_ON,
		STROBE_TO_OFF,
	
		RESERVED;
		
		/**
		 * Values outside the declared range give RESERVED instead of an exception. An in-range
		 * integer is read as a declaration position, so the order of the constants here is part of
		 * the parcel format.
		 */
		public static Action makeFromInt(int val) {
			if(val < 0 || val >= Action.values().length) {
				return RESERVED;
			}
			return Action.values()[val];
		}
	}
	
	
	
	/**
	 * Each value in this enumeration represents a generic input from a controller. Several names may share the same value,
	 * see makeFromIntAllAlternatives.
	 */
	public static enum CommonCodes 
	{
		/**
		 * The __X__ markers repeat the value of the first or last real entry of their group, so
		 * v() is not unique. For example, __FIRST__, __BUTTONS_BEGIN__ and A_BUTTON all have 0.
		 * Values between groups, such as 10 to 14, belong to no constant.
		 */
		__FIRST__	(0, "don't use"),	// use to help with checking
		
		INVALID		(-1, "(invalid)"),
	
		__BUTTONS_BEGIN__(0, "don't use"),
		
		A_BUTTON	(0, "A Button"),
		B_BUTTON	(1, "B Button"),
		C_BUTTON	(2, "C Button"),
		D_BUTTON	(3, "D Button"),
		
		X_BUTTON	(4, "X Button"),
		Y_BUTTON	(5, "Y Button"),
		
		BUTTON_1	(6, "Button 1"),
		BUTTON_2	(7, "Button 2"),
		BUTTON_3	(8, "Button 3"),
		BUTTON_4	(9, "Button 4"),
		
		START_BUTTON		(15, "Start Button"),
		BACK_BUTTON			(16, "Select Button"),
		HOME_BUTTON			(17, "Home Button"),
		
		R1_BUTTON	(20, "R1 Button"),
		R2_BUTTON	(21, "R2 Button"),
		R3_BUTTON	(22, "R3 Button"),
		
		L1_BUTTON	(23, "L1 Button"),
		L2_BUTTON	(24, "L2 Button"),
		L3_BUTTON	(25, "L3 Button"),
		
		__BUTTONS_END__(25, "don't use"),
		
		
		__DPAD_BEGIN__	(30, "don't use"),
		
		DPAD_UP		(30, "DPAD Up"),
		DPAD_RIGHT	(31, "DPAD Right"),
		DPAD_DOWN	(32, "DPAD Down"),
		DPAD_LEFT	(33, "DPAD Left"),
		
		__DPAD_END__	(33, "don't use"),
		
		
		__ANALOG_DPAD_BEGIN__(40, "don't use"),
		
		LEFT_ANALOG_AS_DPAD_UP		(40, "LEFT ANALOG-as-DPAD Up"),
		LEFT_ANALOG_AS_DPAD_RIGHT	(41, "LEFT ANALOG-as-DPAD Right"),
		LEFT_ANALOG_AS_DPAD_DOWN	(42, "LEFT ANALOG-as-DPAD Down"),
		LEFT_ANALOG_AS_DPAD_LEFT	(43, "LEFT ANALOG-as-DPAD Left"),
		
		RIGHT_ANALOG_AS_DPAD_UP			(50, "RIGHT ANALOG-as-DPAD Up"),
		RIGHT_ANALOG_AS_DPAD_RIGHT		(51, "RIGHT ANALOG-as-DPAD Right"),
		RIGHT_ANALOG_AS_DPAD_DOWN		(52, "RIGHT ANALOG-as-DPAD Down"),
		RIGHT_ANALOG_AS_DPAD_LEFT		(53, "RIGHT ANALOG-as-DPAD Left"),
		
		__ANALOG_DPAD_END__				(53, "don't use"),
		
		__ANALOG_BEGIN__		(60, "don't use--convenience"),
		
		LEFT_ANALOG						(60, "LEFT ANALOG STICK"),
		RIGHT_ANALOG					(61, "RIGHT_ANALOG_STICK"),
		
		L2_ANALOG						(62, "L2 ANALOG"),
		R2_ANALOG						(63, "R2 ANALOG"),
		
		DIAL_ANALOG						(64, "DIAL ANALOG"),
		
		__ANALOG_END__			(64, "don't use--convenience"),
		
		__LAST__				(64, "don't use"),	// use to help with checking

		/**
		 * 1000 lies outside the __FIRST__ to __LAST__ range (0 to 64), so
		 * makeFromIntAllAlternatives never returns this constant.
		 */
		RESERVED					(1000, "message is too new for this API version");
		
		
		
		/**
		 * This indexes by declaration position (ordinal), not by v(), to match writeToParcel. For
		 * example, 0 gives __FIRST__ and 1 gives INVALID, not B_BUTTON. Adding, removing or
		 * reordering constants changes how parcels decode.
		 */
		public static CommonCodes makeFromInt(int val) {
			if(val < 0 || val >= CommonCodes.values().length) {
				return RESERVED;
			}
			return CommonCodes.values()[val];
		}
		
		/**
		 * This returns every constant whose v() equals val, in declaration order. For example, 30
		 * gives [__DPAD_BEGIN__, DPAD_UP]. It returns null, not an empty array, when val is
		 * outside 0 to 64 or no constant uses it (for example 12, -1 or 1000).
		 */
		public static CommonCodes[] makeFromIntAllAlternatives(int val) {
			if(val >= __FIRST__.v() && val <= __LAST__.v()) {
				ArrayList<CommonCodes> alts = new ArrayList<CommonCodes>();
			
				for(CommonCodes code : CommonCodes.values()) {
					if(val == code.v()) {
						alts.add(code);
					}
				}
				if(alts.size() > 0) {
					return alts.toArray(new CommonCodes[alts.size()]);
				}
			}
			return null;
		}
		
		int val;
		String name;	// human-consumable name
		
		
		CommonCodes(int val, String name) {
			this.val = val;
			this.name = name;
		}
		
		
		public int v() {
			return val;
		}
		
		public String n() {
			return name;
		}
		
		
		/**
		 * Compares by v(), so aliases match. A_BUTTON.isEqual(__FIRST__) is true, while == and
		 * equals() are false.
		 */
		public boolean isEqual(Object other) {
			boolean result = false;
			if(other != null && other instanceof CommonCodes) {
				CommonCodes otherCCode = (CommonCodes) other;
				if(v() == otherCCode.v()) {
					result = true;
				}
			}
			return result;
		}
	};
	
	
	/**
	 * Known names for the data types used in the analog data maps of ControllerEvent instances:
	 * per-axis min and max ranges as well as the data values.
	 */
	public static enum AnalogDataType
	{
		INVALID,
		X_MIN,
		X_MAX,
		Y_MIN,
		Y_MAX,
		Z_MIN,
		Z_MAX,
		TWIST_MIN,
		TWIST_MAX,
		X_DATA,
		Y_DATA,
		Z_DATA,
		TWIST_DATA,
		
		RESERVED;
		
		public static AnalogDataType makeFromInt(int val) {
			if(val < 0 || val >= AnalogDataType.values().length) {
				return RESERVED;
			}
			return AnalogDataType.values()[val];
		}
	}
	
	
	/**
	 * This is null for events built with the button constructor. Events built from a parcel or
	 * with the analog constructor always have a map, possibly empty.
	 */
	protected HashMap<AnalogDataType, Double> m_optional_analogData;
	public HashMap<AnalogDataType, Double> analogData() { return m_optional_analogData; }
	
	/** Default axis ranges added to analog data that lacks its own min/max values.
	 * @hide */
	
	protected static Double Default_X_Axis_Min			= -127d;
	protected static Double Default_Y_Axis_Min			= -127d;
	protected static Double Default_Z_Axis_Min			= -127d;
	protected static Double Default_Twist_Axis_Min		= -127d;
	
	protected static Double Default_X_Axis_Max			= 127d;
	protected static Double Default_Y_Axis_Max			= 127d;
	protected static Double Default_Z_Axis_Max			= 127d;
	protected static Double Default_Twist_Axis_Max		= 127d;
	
	/** The triggering event converted to a very small subset of generic descriptions. */
	protected CommonCodes m_cCode;
	public CommonCodes cCode()							{ return m_cCode; }
	public void changeCommonCode(CommonCodes newCode)	{ m_cCode = newCode; }
	/**
	 * A null code reports -1, the value of INVALID.
	 */
	public int code()									{ return (m_cCode != null) ? m_cCode.v() : CommonCodes.INVALID.v(); }			// convenience
	public String toCodeString()						{ return (m_cCode != null) ? "{ " + m_cCode.n() + " }" : "{}"; }				// convenience
	
	/** The action responsible for generating this event.
	 * 
	 * One of the values in the ControllerEvent.Action enumeration. */
	protected Action m_action;
	public Action action() { return m_action; }
	
	/** A string identifying which controller reported this event. */
	protected String m_controllerId;
	public String id() { return m_controllerId; }
	public void setId(String newId) { m_controllerId = newId; }
	
	/** The KeyEvent associated with the ControllerEvent.
	 * @hide 
	 */
	protected KeyEvent m_optional_assocKeyEvent;
	public KeyEvent keyEvent() { return  m_optional_assocKeyEvent; }
	
	
	/**
	 * Requires a non-null action.
	 */
	public boolean isValid() { return !m_action.equals(Action.INVALID); }
	
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("{ ControllerId: " + m_controllerId);
		if(m_cCode != null) {
			// The action is printed only when a code is set.
			strBuilder.append(", Action: " + m_action.toString() + " . Which: " + m_cCode.n());
		}
		strBuilder.append(" , ");
		strBuilder.append(analogValuesToString());
			strBuilder.append(" }");
		return strBuilder.toString();
	}
	
	public String analogValuesToString() {
		if(m_optional_analogData != null) {
			StringBuilder analogStrBuilder = new StringBuilder();
				analogStrBuilder.append("analog_data = { ");
			
			for(Map.Entry<AnalogDataType, Double> entry : m_optional_analogData.entrySet()) {
				analogStrBuilder.append("(");
				analogStrBuilder.append(entry.getKey().toString());
				analogStrBuilder.append(" , ");
				analogStrBuilder.append(entry.getValue());
				analogStrBuilder.append(")");
				analogStrBuilder.append(" ");
			}
				analogStrBuilder.append(" }");
			return analogStrBuilder.toString();
		}
		return "";
	}
	
	
	
	/** Parcelable: describeContents */
	@Override
	public int describeContents() {
		return 0;
	}
	/** Parcelable: writeToParcel */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_controllerId);
		// Parcel layout: id, action ordinal, code ordinal, entry count, then X_DATA when count is
		// at least 1, and Y_DATA only when count is exactly 2. The Parcel constructor reads in
		// this same order. Other keys, including any min/max entries, are never written.
		dest.writeInt(m_action.ordinal());
		dest.writeInt((m_cCode != null) ? m_cCode.ordinal() : CommonCodes.INVALID.ordinal());
		
		int size = 0;
		if(m_optional_analogData != null && m_optional_analogData.get(AnalogDataType.X_DATA) != null) {
			// The count is what is written: 1 for X_DATA alone, 2 when Y_DATA follows it. With
			// no X_DATA the count is 0 and no value follows.
			size = (m_optional_analogData.get(AnalogDataType.Y_DATA) != null) ? 2 : 1;
		}
		if(size > 0) {
			dest.writeInt(size);
			dest.writeDouble(m_optional_analogData.get(AnalogDataType.X_DATA));	
			if(size == 2) {
				dest.writeDouble(m_optional_analogData.get(AnalogDataType.Y_DATA));	
			}
		}
		else {
			dest.writeInt(0);
		}
	}
	
	// Regular constructor
	/**
	 * ControllerEvent
	 * @param controllerId The id of the controller
	 * @param action One of the values from ControllerEvent.Action. Describes what the event is (one of : Action.UPDATE (has analog data), Action.ACTION_DOWN (which Common Code is pressed), or Action.ACTION_UP (which Common Code is released) )
	 * @param which One of the values from ControllerEvent.CommonCodes. Describes specifically which key triggered the event; the API only deals with a subset of keys.
	 */
	public ControllerEvent(String controllerId, Action action, CommonCodes which)
	{ 
		this.m_controllerId = controllerId;
		this.m_action = action;
		this.m_cCode = which;
	}
	
	// Special constructor for analog
	/**
	 * ControllerEvent (analog overload)
	 * @param controllerId The id of the controller.
	 * @param which One of the values from ControllerEvent.CommonCodes. Describes specifically which key triggered the event; the API only deals with a subset of keys.
	 * @param analogData The Map indicating a data type and corresponding value for each axis. The map is copied; null gives an empty map.
	 * @param addDefaults If true, default min/max values are added for each axis whose data is present but whose min or max is missing.
	 * 
	 */
	public ControllerEvent(String controllerId, CommonCodes which, HashMap<AnalogDataType, Double> analogData, boolean addDefaults)
	{
		this.m_controllerId = controllerId;
		this.m_action = Action.UPDATE;
		this.m_cCode = which;
		// The map is copied, so later changes by the caller do not reach this event.
		this.m_optional_analogData = (analogData != null) ? (HashMap<AnalogDataType, Double>) analogData.clone() : new HashMap<AnalogDataType, Double>();
		if(addDefaults) {
			if(m_optional_analogData.containsKey(AnalogDataType.X_DATA)) {
				// Defaults are added as a pair only when the axis data is present. If only one
				// bound is present, both are replaced. For example, X_DATA with X_MIN = -10 and no
				// X_MAX ends with X_MIN = -127 and X_MAX = 127.
				if(!m_optional_analogData.containsKey(AnalogDataType.X_MAX) || !m_optional_analogData.containsKey(AnalogDataType.X_MIN)) {
					m_optional_analogData.put(AnalogDataType.X_MIN, Default_X_Axis_Min);
					m_optional_analogData.put(AnalogDataType.X_MAX, Default_X_Axis_Max);
				}
			}
			if(m_optional_analogData.containsKey(AnalogDataType.Y_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.Y_MAX) || !m_optional_analogData.containsKey(AnalogDataType.Y_MIN)) {
					m_optional_analogData.put(AnalogDataType.Y_MIN, Default_Y_Axis_Min);
					m_optional_analogData.put(AnalogDataType.Y_MAX, Default_Y_Axis_Max);
				}
			}
			if(m_optional_analogData.containsKey(AnalogDataType.Z_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.Z_MAX) || !m_optional_analogData.containsKey(AnalogDataType.Z_MIN)) {
					m_optional_analogData.put(AnalogDataType.Z_MIN, Default_Z_Axis_Min);
					m_optional_analogData.put(AnalogDataType.Z_MAX, Default_Z_Axis_Max);
				}
			}
			if(m_optional_analogData.containsKey(AnalogDataType.TWIST_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.TWIST_MAX) || !m_optional_analogData.containsKey(AnalogDataType.TWIST_MIN)) {
					m_optional_analogData.put(AnalogDataType.TWIST_MIN, Default_Twist_Axis_Min);
					m_optional_analogData.put(AnalogDataType.TWIST_MAX, Default_Twist_Axis_Max);
				}
			}
		}
	}
	
	
	// Parcelable: CREATOR
	public static final Parcelable.Creator<ControllerEvent> CREATOR = new Parcelable.Creator<ControllerEvent>() {
		@Override
		public ControllerEvent createFromParcel(Parcel source) {
			return new ControllerEvent(source);
		}
		@Override
		public ControllerEvent[] newArray(int size) {
			return new ControllerEvent[size];
		}
	};
	
	/** Parcelable create constructor */
	private ControllerEvent(Parcel source)
	{
        // Read in argument order...
        this.m_controllerId = source.readString();
        // Unknown ordinals decode to RESERVED rather than failing.
        this.m_action = Action.makeFromInt(source.readInt());
        this.m_cCode = CommonCodes.makeFromInt(source.readInt());
        // The map is always created here, so an unparcelled event never has null analog data.
        this.m_optional_analogData = new HashMap<AnalogDataType, Double>();
        int size = source.readInt();
		if(size >= 1) {
			// NOTE: currently assume X_DATA to always be there
			m_optional_analogData.put(AnalogDataType.X_DATA, source.readDouble());	
			if(size == 2) {
				m_optional_analogData.put(AnalogDataType.Y_DATA, source.readDouble());
			}
		}
	}
}
