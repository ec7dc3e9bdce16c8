/*
 * Connection for a single int query: the subclass's queryInt result is boxed to Integer by asProxy
 * and kept in the base's service field.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ProxyIntConnection extends BoundServiceConnection
{
	ProxyIntConnection(Context context)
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
