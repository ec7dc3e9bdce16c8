/*
 * Connection whose one-shot query yields an int: asProxy returns the subclass's queryInt result,
 * boxed to Integer, and the base stores it in service.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ProxyIntBinderConnection extends BoundServiceConnection
{
	ProxyIntBinderConnection(Context context)
	{
		super(context);
	}
	
	public abstract int queryInt(IBinder pointer) throws RemoteException;
	
	@Override
	public Object asProxy(IBinder pointer) throws RemoteException
	{
		return queryInt(pointer);
	}
}
