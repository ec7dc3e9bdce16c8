/*
 * Server-side binder that unpacks incoming transactions and dispatches them to the subclass's
 * setValue and getValue.
 */
package com.valrezo.mediaWidget;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISyncrServiceStub extends Binder implements ISyncrService
{
	private static final String DESCRIPTOR = "com.valrezo.mediaWidget.ISyncrServiceInterface";
	
	public ISyncrServiceStub()
	{
		// Registers this object under DESCRIPTOR, so a same-process queryLocalInterface returns it
		// directly.
		this.attachInterface(this, DESCRIPTOR);
	}
	public IBinder asBinder()
	{
		return this;
	}
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Code 1 reads three strings and then the int, in that order, and the caller must
			// write them identically; the reply carries only the no-exception marker.
			case 1:
			{
				data.enforceInterface(DESCRIPTOR);
				
				String widgetString = data.readString();
				String songString = data.readString();
				String actionString = data.readString();
				
				this.setValue(widgetString, songString, actionString, data.readInt());
				reply.writeNoException();
				return true;
			}
			// Code 2 reads the same three strings and replies with the int after the no-exception
			// marker.
			case 2:
			{
				data.enforceInterface(DESCRIPTOR);
				
				String widgetString = data.readString();
				String songString = data.readString();
				String actionString = data.readString();
				
				int rVal = this.getValue(widgetString, songString, actionString);
				reply.writeNoException();
				reply.writeInt(rVal);
				return true;
			}
		}
		// Any other code goes to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
	

}
