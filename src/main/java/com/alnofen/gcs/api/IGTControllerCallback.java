/*
 * Defines a Binder callback through which a service pushes status events, controller events,
 * controller-info arrays and command acknowledgements to a listener, possibly in another process.
 * Stub is the receiving side, and asInterface hands a caller either that local object or a Proxy
 * around a remote binder. Proxy writes the interface token and arguments into a Parcel and sends
 * it one-way, so callers never wait for a reply. On arrival, onTransact checks the token, reads
 * the arguments back in the same order and dispatches to the abstract methods by transaction code.
 */
package com.alnofen.gcs.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGTControllerCallback extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IGTControllerCallback
	{
		/**
		 * Both sides write and check this token, and enforceInterface rejects a parcel whose token
		 * differs.
		 */
		private static final String DESCRIPTOR = "com.alnofen.gcs.api.IGTControllerCallback";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.alnofen.gcs.api.IGTControllerCallback interface,
		 * generating a proxy if needed.
		 */
		public static IGTControllerCallback asInterface(IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A non-null result means the binder is a Stub in this process, so calls go straight
			// to it without marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IGTControllerCallback))) {
				return ((IGTControllerCallback)iin);
			}
			return new Proxy(obj);
		}
		@Override public IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// This is the only case that writes to reply, answering a query for the interface
				// descriptor.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_serviceStatusUpdateEvent:
				{
					data.enforceInterface(DESCRIPTOR);
					ServiceStatusEvent _arg0;
					// A leading int flag of 0 marks a null argument; otherwise the parcelable
					// follows, mirroring the 1 or 0 that Proxy writes.
					if ((0!=data.readInt())) {
						_arg0 = ServiceStatusEvent.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.serviceStatusUpdateEvent(_arg0);
					return true;
				}
				case TRANSACTION_controllerEvent:
				{
					data.enforceInterface(DESCRIPTOR);
					ControllerEvent _arg0;
					if ((0!=data.readInt())) {
						_arg0 = ControllerEvent.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.controllerEvent(_arg0);
					return true;
				}
				case TRANSACTION_controllerInfo:
				{
					data.enforceInterface(DESCRIPTOR);
					ControllerInfo[] _arg0;
					// Reads a length and then the elements, matching writeTypedArray in Proxy; a
					// null array sent as length -1 arrives as null.
					_arg0 = data.createTypedArray(ControllerInfo.CREATOR);
					this.controllerInfo(_arg0);
					return true;
				}
				case TRANSACTION_commandAck:
				{
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					// Strings must be read in the order Proxy wrote them: device address first,
					// then command.
					_arg0 = data.readString();
					String _arg1;
					_arg1 = data.readString();
					this.commandAck(_arg0, _arg1);
					return true;
				}
			}
			// Unknown codes fall through to the default Binder handling, which returns false.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements IGTControllerCallback
		{
			private IBinder mRemote;
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			@Override public IBinder asBinder()
			{
				return mRemote;
			}
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public void serviceStatusUpdateEvent(ServiceStatusEvent evt) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((evt!=null)) {
						_data.writeInt(1);
						evt.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// With FLAG_ONEWAY, transact returns without waiting and no reply parcel is
					// used, so exceptions thrown by the receiver do not reach this caller.
					mRemote.transact(Stub.TRANSACTION_serviceStatusUpdateEvent, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}
			@Override public void controllerEvent(ControllerEvent evt) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((evt!=null)) {
						_data.writeInt(1);
						evt.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_controllerEvent, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void controllerInfo(ControllerInfo[] infos) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedArray(infos, 0);
					mRemote.transact(Stub.TRANSACTION_controllerInfo, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void commandAck(String deviceAddress, String command) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceAddress);
					_data.writeString(command);
					mRemote.transact(Stub.TRANSACTION_commandAck, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and both sides must share this numbering,
		 * so reordering these constants changes the wire protocol.
		 */
		static final int TRANSACTION_serviceStatusUpdateEvent = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_controllerEvent = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_controllerInfo = IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_commandAck = IBinder.FIRST_CALL_TRANSACTION+3;
	}
	public void serviceStatusUpdateEvent(ServiceStatusEvent evt) throws RemoteException;
	public void controllerEvent(ControllerEvent evt) throws RemoteException;
	public void controllerInfo(ControllerInfo[] infos) throws RemoteException;
	public void commandAck(String deviceAddress, String command) throws RemoteException;
}
