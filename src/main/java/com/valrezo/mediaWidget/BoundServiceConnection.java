/*
 * Base for one-shot binder queries. On connect, the subclass's asProxy turns the binder into a
 * value, which is stored in service, and the connection is unbound at once.
 */
package com.valrezo.mediaWidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class BoundServiceConnection implements ServiceConnection
{
	/**
	 * Set in a finally block, so it becomes true even when the binder was null or asProxy threw;
	 * in those cases service stays null.
	 */
	public volatile boolean connected = false;
	public volatile Object service = null;
	protected Context context = null;
	
	public BoundServiceConnection(Context context)
	{
		this.context = context;
	}
	
	public void onServiceConnected(ComponentName className, IBinder pointer)
	{
		try
		{
			if (pointer == null)
			{
				try
				{
					context.unbindService(this);
				}
				catch (final Exception e2)
				{
				}
			}
			else
			{
				try
				{
					service = asProxy(pointer);
				}
				catch (Exception e1)
				{
				}
				finally
				{
					try
					{
						context.unbindService(this);
					}
					catch (final Exception e3)
					{
					}
				}
			}
		}
		finally
		{
			connected = true;
		}
	}
	
	public abstract Object asProxy(IBinder pointer) throws RemoteException;
	
	public void onServiceDisconnected(ComponentName className)
	{
	}
}
