package com.alnofen.gcs.api;

import android.os.Parcel;
import android.os.Parcelable;

/* Status event data used to notify UI of events that occurred in the service.
	*/

public class ServiceStatusEvent implements Parcelable
{
	/**
	* Constructor
	*/
	private ServiceStatusEvent()
	{
	}

	/**
	* Read a parcel of GT Service Status event
	*/
	private ServiceStatusEvent(Parcel in)
	{
		// Fields are read in the order writeToParcel writes them: code, then data string.
		m_code = (StatusCode)in.readValue(ServiceStatusEvent.StatusCode.class.getClassLoader());
		// Never null after unparcelling, because a null string is sent as "", so receivers cannot
		// tell null from empty.
		m_encodedData = in.readString();
	}

	/**
	* Trivial impl that is unused
	*/
	@Override
	public int describeContents() { return 0; }

	/**
	* Set the status code to attempting to connect to a a controller
	* @param encodedData an encoded string of the thing being queried
	*/
	public static ServiceStatusEvent make_controller_connect_attempt(String encodedData)
	{
		// The constructor is private, so events come only from these factories or CREATOR.
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_CONNECT_ATTEMPT).setEncodedData(encodedData);
	}

	/**
	* Set the status code to a failed attempt to connect to a controller
	* @param encodedData an encoded string of the thing being queried
	*/
	public static ServiceStatusEvent make_controller_connect_failed(String encodedData)
	{
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_CONNECT_FAILED).setEncodedData(encodedData);
	}

	/**
	* Set the status code to connected to a controller
	* @param encodedData an encoded string of the thing being queried
	*/
	public static ServiceStatusEvent make_controller_connected(String encodedData)
	{
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_CONNECTED).setEncodedData(encodedData);
	}

	/**
	* Set the status code to disconnected to a controller
	* @param encodedData an encoded string of the thing being queried
	*/
	public static ServiceStatusEvent make_controller_disconnected(String encodedData)
	{
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_DISCONNECTED).setEncodedData(encodedData);
	}

	/**
	* Set the status code to discovered a new controller
	* @param address controller address
	* @param name controller everyday name
	*/
	public static ServiceStatusEvent make_controller_discovered(String address, String name)
	{
		// Data is "address=name", e.g. "addr" and "Pad" give "addr=Pad".
		return (new ServiceStatusEvent()).setCode(StatusCode.NEW_CONTROLLER_FOUND).setEncodedData(new StringBuilder().append(address).append("=").append(name).toString());
	}

	/**
	* Set the status code to a controller version report
	* @param address controller address
	* @param version controller version
	*/
	public static ServiceStatusEvent make_controller_version(String address, String version)
	{
		// Same layout as discovery: "address=version".
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_VERSION).setEncodedData(new StringBuilder().append(address).append("=").append(version).toString());
	}

	/**
	* Make an event carrying only the given status code
	*/
	public static ServiceStatusEvent make_debug_event(StatusCode code)
	{
		// No data is set; the string is null locally and "" once parcelled.
		return (new ServiceStatusEvent()).setCode(code);
	}

	/**
	* Set the status code to ended the discovery scan
	*/
	public static ServiceStatusEvent make_discoveryscan_ended()
	{
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_DISCOVERYSCAN_FINISHED);
	}

	/**
	* Set the status code to started a discovery scan
	*/
	public static ServiceStatusEvent make_discoveryscan_started()
	{
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_DISCOVERYSCAN_STARTED);
	}


	/**
	* Set the status code to query binding controller result
	* @param name controller bound name to whatever name or address is being queried
	* @param address controller address
	*/
	public static ServiceStatusEvent make_query_result_binding_pair(String name, String address)
	{
		// Order is name first, the reverse of the discovery layout: "name=address".
		return (new ServiceStatusEvent()).setCode(StatusCode.QUERY_BOUND_CONTROLLERS_VALUE).setEncodedData(new StringBuilder().append(name).append("=").append(address).toString());
	}

	/**
	* Set the status code to a query result about to broken controller binding
	* @param name controller everyday name bound to the device
	* @param address controller device address
	*/
	public static ServiceStatusEvent make_query_result_broken_binding_pair(String name, String address)
	{
		// Uses '!' instead of '=' as the separator, e.g. "Pad!addr".
		return (new ServiceStatusEvent()).setCode(StatusCode.CONTROLLER_UNBOUND).setEncodedData(new StringBuilder().append(name).append("!").append(address).toString());
	}

	/**
	* Set the status code to query number of controllers connected
	* @param num the number of controllers connected to
	*/
	public static ServiceStatusEvent make_query_result_num_controllers_connected(int num)
	{
		// The count is sent as decimal text, e.g. 3 gives "3".
		return (new ServiceStatusEvent()).setCode(StatusCode.QUERY_NUM_CONTROLLERS_VALUE).setEncodedData("" + num);
	}

	/**
	* Return the encoded account of previous operation and result
	*/
	public String encodedData() { return m_encodedData; }

	/**
	* Return the code of previous Service reply from a request
	*/
	public StatusCode code() { return m_code; }

	/**
	 * Setters return this so the factories can chain them; events stay mutable after creation.
	 */
	public ServiceStatusEvent setCode(StatusCode code)
	{
		m_code = code;
		return this;
	}

	public ServiceStatusEvent setEncodedData(String encodedData)
	{
		m_encodedData = encodedData;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The enum goes through Java serialization, which stores the constant's identifier, so
		// renaming a constant breaks reading while reordering does not.
		dest.writeValue(m_code);
		if (m_encodedData == null) { dest.writeString(""); } else { dest.writeString(m_encodedData); }
	}

	/* Status code of the event */
	StatusCode		m_code = null;

	/* Data associated with the event, e.g. Controller name, address    */
	/* or controller count                                              */
	String			m_encodedData = null;

	/** Service status event code */
	public enum StatusCode
	{
		// INVALID
		INVALID("(invalid)"),
		// A new controller has been discovered. Data string: address=name
		NEW_CONTROLLER_FOUND("New controller found"),
		// The controller has been connected
		CONTROLLER_CONNECTED("Controller connected"),
		// The controller has been disconnected
		CONTROLLER_DISCONNECTED("Controller disconnected"),
		// A new controller scan has started
		CONTROLLER_DISCOVERYSCAN_STARTED("Started scan discovery of new controllers"),
		// A new controller scan has finished
		CONTROLLER_DISCOVERYSCAN_FINISHED("Finished scan discovery of new controllers"),
		// Number of controllers connected
		QUERY_NUM_CONTROLLERS_VALUE("Query(Num controllers) result"),
		// A controller binding listed
		QUERY_BOUND_CONTROLLERS_VALUE("Query(Bound controller) result"),
		// A controller binding has been broken
		CONTROLLER_UNBOUND("Controller unbound from a common name"),
		// Attempting to connect to a controller
		CONTROLLER_CONNECT_ATTEMPT("Attempting connect to controller"),
		// Connecting to a controller failed
		CONTROLLER_CONNECT_FAILED("Could not connect to controller"),
		// MRU list is empty
		MRU_EMPTY("MRU is empty"),
		// MRU list is not empty
		MRU_NOT_EMPTY("MRU not empty"),
		// Autoconnect has began
		AUTOCONNECT_BEGIN("Starting autoconnect"),
		// Autoconnect has ended
		AUTOCONNECT_END("Ending autoconnect"),
		// Autoconnect has skipped already connected device
		AUTOCONNECT_SKIP("Skipped autoconnect-connected"),
		// Autoconnect is enabled
		AUTOCONNECT_ENABLED("Autoconnect enabled"),
		// Autoconnect is disabled
		AUTOCONNECT_DISABLED("Autoconnect disabled"),
		// Controller Version
		CONTROLLER_VERSION("Controller version");

		/** Get the name */
		public String n() { return name; }

		/** Constructor */
		StatusCode(String _name)
		{
			// Display text only; n() returns it, while name() still returns the constant
			// identifier.
			name = _name;
		}

		/* Name associated with the enum */
		String name = null;
	}

	/**
	 * Required by Parcelable; the callback stub rebuilds events through it.
	 */
	public static final Creator<ServiceStatusEvent> CREATOR = new Creator<ServiceStatusEvent>()
	{
		@Override
		public ServiceStatusEvent createFromParcel(Parcel in) { return new ServiceStatusEvent(in); }
		@Override
		public ServiceStatusEvent[] newArray(int size) { return new ServiceStatusEvent[size]; }
	};

}
