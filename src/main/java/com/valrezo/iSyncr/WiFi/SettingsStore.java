/*
 * Gives typed access to two settings, SyncFolderName and ID, stored in an XML file under the given
 * root folder. The constructor finds or creates the file's folder and then parses the file into an
 * XmlSettingsDocument. Each getter and setter catches its own exceptions, so callers never see a
 * failure: reads fall back to a default and failed writes are only logged.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.IOException;

public class SettingsStore
{
	XmlSettingsDocument settings = null;
	Context context = null;
	File file = null;
	
	public SettingsStore(Context context, String rootFolder)
	{
		this.context = context;
		// For rootFolder "/data/x" this is "/data/x/syncr/settings.xml"; the syncr folder is
		// created if it is missing.
		file = SettingsStore.ensureSettingsFile(context, rootFolder);
		
		
		
		// make sure we have a valid xml file
		if ( FileUtils.ensureXmlFile(context, file, "settings", false) )
		{
			try
			{
				if (file.exists())
				{
					settings = new XmlSettingsDocument(file);
				}
			}
			catch (Exception ex)
			{
				Crashlytics.logException(ex);
			} 
		}
		else
		{
			// On this path settings stays null for this instance, and at most an empty file is
			// created.
			ErrorLogger.log("Couldn't ensure valid XML for " + rootFolder);
			if (file.exists())
			{
				ErrorLogger.log(file.getAbsolutePath() + " exists");
			}
			else
			{
				ErrorLogger.log(file.getAbsolutePath() + " does not exists");
				
				try
				{
					if (file.createNewFile())
					{
						ErrorLogger.log("Could create file");
					}
					else
					{
						ErrorLogger.log("Couldn't create file");
					}
				}
				catch (IOException e)
				{
					ErrorLogger.logException(e);
				}
			}
		}
	}
	
	
	public String getSyncFolderName()
	{
		// Returned when the tag is missing, when settings is null or when the tag appears more
		// than once.
		String res  = "NOTSET";
		
		try
		{
			res = settings.getValue("SyncFolderName", res);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		} 

		return res;
	}
	public void setSyncFolderName(Context context, String value)
	{
		try
		{
			settings.setValue(context, "SyncFolderName", value);
		}
		catch (Exception ex)
		{
			// Records the rejected value as a Crashlytics key before logging the exception.
			Crashlytics.setString("failed_folder_name", value);
			Crashlytics.logException(ex);
		}
	}
	
	public int getId()
	{
		int resInt = 0;
		try
		{
			String resStr =  settings.getValue("ID", "0");
			// A non-numeric value throws NumberFormatException, which is logged and leaves 0; for
			// example "42" gives 42.
			resInt = Integer.valueOf(resStr);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		} 
		
		return resInt;
	}

	public void setId(Context context, int value)
	{
		try
		{
			String valStr = String.valueOf(value);
			settings.setValue(context, "ID", valStr);
		}
		catch (Exception ex)
		{
			Crashlytics.setString("failed_id_name", String.valueOf(value));
			Crashlytics.logException(ex);
		}
	}
	
	private static File ensureSettingsFile(Context ctx, String rootFolder)
	{
		// mkdirs failures are not checked here; they surface later when the file is read or
		// written.
		File dir = new File(rootFolder + "/syncr");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		
		return new File(dir.getAbsolutePath() + "/settings.xml");
	}
	
}
