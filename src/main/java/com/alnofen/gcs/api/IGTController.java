/*
 * Carries four calls from a client to the controller service over Binder: registering and
 * unregistering an IGTControllerCallback, asking for autoconnect and asking for the current
 * bindings. The service extends Stub, whose onTransact reads each incoming Parcel and dispatches
 * on the transaction code to the abstract methods. A client gets its IGTController from
 * asInterface, which returns the Stub itself in the same process and otherwise a Proxy that fills
 * a Parcel and transacts. Proxy.call and onTransact must agree on the layout: the interface token
 * first, then a strong binder only for the two callback calls.
 */
package com.alnofen.gcs.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The controller service's side of the API, the other direction of IGTControllerCallback. Every
 * call waits for the service's reply, which carries any exception thrown there.
 */
public interface IGTController extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IGTController
	{
		/**
		 * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
		 * so both ends must hold the same string or every call is refused.
		 */
		private static final String DESCRIPTOR = "com.alnofen.gcs.api.IGTController";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// After this, queryLocalInterface on this binder with DESCRIPTOR returns the stub,
			// which is how asInterface recognises a same-process object.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.alnofen.gcs.api.IGTController interface,
		 * generating a proxy if needed.
		 */
		public static IGTController asInterface(IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// Gives the local object only when the binder lives in this process and was attached
			// under DESCRIPTOR; a binder that only forwards transactions, such as ApiTest's across
			// wrapper, gives null and so gets a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IGTController))) {
				return ((IGTController)iin);
			}
			return new Proxy(obj);
		}
		@Override public IBinder asBinder()
		{
			return this;
		}
		/**
		 * Each case must read exactly what Proxy.call wrote for that code, in the same order; a
		 * mismatch shifts every later read in the Parcel.
		 */
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					IGTControllerCallback _arg0;
					// A null binder gives a null callback, so registerCallback and
					// unregisterCallback can be handed null here.
					_arg0 = IGTControllerCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					IGTControllerCallback _arg0;
					_arg0 = IGTControllerCallback.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_startAutoconnect:
				{
					data.enforceInterface(DESCRIPTOR);
					this.startAutoconnect();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_queryCurrentBindings:
				{
					data.enforceInterface(DESCRIPTOR);
					this.queryCurrentBindings();
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above, including the framework's own, fall through to Binder,
			// which returns false for codes it does not know.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements IGTController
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
			@Override public void registerCallback(IGTControllerCallback cb) throws RemoteException
			{
				// Register and unregister send the callback's binder; the other two pass false so
				// nothing follows the token, matching onTransact, which reads no binder for them.
				call(Stub.TRANSACTION_registerCallback, cb, true);
			}
			@Override public void unregisterCallback(IGTControllerCallback cb) throws RemoteException
			{
				call(Stub.TRANSACTION_unregisterCallback, cb, true);
			}
			@Override public void startAutoconnect() throws RemoteException
			{
				call(Stub.TRANSACTION_startAutoconnect, null, false);
			}
			@Override public void queryCurrentBindings() throws RemoteException
			{
				call(Stub.TRANSACTION_queryCurrentBindings, null, false);
			}
			/**
			 * Sends one call, with the callback's binder when withCallback is set, and waits for
			 * the reply, which rethrows an exception thrown by the service.
			 */
			private void call(int code, IGTControllerCallback cb, boolean withCallback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (withCallback) {
						// A null callback is sent as a null binder, which the service side turns
						// back into null.
						_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
					}
					// Flags 0 makes the call synchronous, so this blocks until the service's
					// onTransact has returned.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					// Recycled in finally so both Parcels go back to the pool even when transact
					// or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Both ends must share these codes; renumbering breaks any peer built with other values.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION+0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_startAutoconnect = IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_queryCurrentBindings = IBinder.FIRST_CALL_TRANSACTION+3;
	}
	/**
	 * Called from another process, these run on one of the service's binder threads; the callback
	 * argument may be null.
	 */
	public void registerCallback(IGTControllerCallback cb) throws RemoteException;
	public void unregisterCallback(IGTControllerCallback cb) throws RemoteException;
	public void startAutoconnect() throws RemoteException;
	public void queryCurrentBindings() throws RemoteException;
}
