/*
 * Moves files between two installs of related packages through a three-step handshake of explicit
 * service intents. The "migrate" action copies the other package's external files folder into this
 * app's secondary storage when it fits, broadcasts sync_finished, and sends "removeall" to the
 * other package's MigrationService. That handler deletes its Music folder and answers with
 * "finre", which records the package with AppUtils.setFuu and broadcasts broadcastAction carrying
 * the package name. The static idle flag is false while an intent is being handled.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ServiceHelpers.JRTIntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MigrationService extends JRTIntentService{
	/**
	 * Public, static and unsynchronized; set false on entry to onHandleIntent and true after its
	 * branches finish.
	 */
	public static boolean idle = true;
	public static String broadcastAction = "com.valrezo.iSyncr.MC";
	
	// actions
	private static String migrateAction = "migrate";
	private static String removeAllAction = "removeall";
	private static String finreAction = "finre";
	
	public static void startMigration(Context context, String myPackage)
	{
		Intent i = new Intent(context, MigrationService.class);
	    i.setAction(MigrationService.migrateAction);
	    i.putExtra("package", myPackage);
	    context.startService(i);
	}
	
	/**
	 * The package extra carries the sender's own name so the receiving service knows whom to
	 * answer.
	 */
	public static void requestRemoveAll(Context context, String otherLitePackageName)
	{
		final Intent i = new Intent(MigrationService.removeAllAction);
		i.setComponent(new ComponentName(otherLitePackageName, "com.valrezo.iSyncr.MigrationService"));
		i.putExtra("package", context.getPackageName());
		context.startService(i);
	}
	
	public static void requestFinre(Context context, String otherLitePackageName)
	{
		final Intent i = new Intent(MigrationService.finreAction);
		i.setComponent(new ComponentName(otherLitePackageName, "com.valrezo.iSyncr.MigrationService"));
		i.putExtra("package", context.getPackageName());
		context.startService(i);
	}
	
	public MigrationService() {
	    super("MigrationService", true);
	}

	@Override
	public IBinder onBindIntent(Intent arg0) {return null;}

	@Override
	public boolean onUnbindIntent(Intent arg0) {return false;}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		MigrationService.idle = false;
		
		String action = intent.getAction();
		
		if (MigrationService.migrateAction.equals(action))
		{
			String otherLitePackageName = intent.getStringExtra("package");
			// Starts true and is cleared only by an IOException from the copy, so the remove
			// request also goes out when the source is missing or does not fit.
			boolean copied = true;
			String dataDir = ExternalStorage.getSdPath(this, new Log2()) + "/Android/data";
			String from = dataDir + "/" + otherLitePackageName + "/files"; 
			File fromFile = new File(from);
			// isWithin requires the resolved source to lie under the data directory even when the
			// package extra contains ".." segments.
			if (fromFile.exists() && MigrationService.isWithin(new File(dataDir), fromFile))
			{
				long fromSize = FileUtils.getFolderSize(fromFile);
				String to = ExternalStorage.getSecondaryPath(this, new Log2());
				File toFile = new File(to);
				long freeSize = FileUtils.getAvailableBytes(toFile);
				// The copy needs strictly more free bytes than the folder holds: a 100-byte folder
				// copies with 101 bytes free but not with 100. An empty folder is skipped.
				if (fromSize > 0 && freeSize > fromSize)
				{
					try
					{
						MigrationService.copyRecursively(fromFile, toFile);
					}
					catch (IOException e)
					{
						Log2.logException(e);
						copied = false;
					}
				}
			}
			Intent i = new Intent("com.valrezo.sync_finished");
			this.sendBroadcast(i);
			
			if (copied)
			{
				MigrationService.requestRemoveAll(this, otherLitePackageName);
			}
		}
		else if (MigrationService.removeAllAction.equals(action))
		{
			String to = ExternalStorage.getSecondaryPath(this, new Log2()) + "/Music";
			File tdf = new File(to);
			FileUtils.deleteFileOrDir(this, tdf);

			// The package extra here is the requester's name, so finre goes back to the app that
			// started the migration.
			MigrationService.requestFinre(this, intent.getStringExtra("package"));
		}
		else if (MigrationService.finreAction.equals(action))
		{
			String packageName = intent.getStringExtra("package");
			
			 AppUtils.setFuu(this, packageName);
			 
			 Intent i = new Intent(MigrationService.broadcastAction);
			 i.putExtra("package", packageName);
			 this.sendBroadcast(i);
		}
		MigrationService.idle = true;
	}
	
	/**
	 * Compares canonical paths with a trailing separator so that a sibling such as "/data2" is not
	 * taken as inside "/data". If a path cannot be resolved, the file counts as outside.
	 */
	private static boolean isWithin(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Directories are recreated and walked depth-first. Files are copied in 1024-byte chunks until
	 * read returns zero or -1.
	 */
	public static void copyRecursively(File src, File dest) throws IOException
	{
		if (src.isDirectory())
		{
			//if directory not exists, create it
			if(!dest.exists())
			{
				dest.mkdir();
			}
			
			//list all the directory contents
			String files[] = src.list();
			
			for (String file : files)
			{
			   //construct the src and dest file structure
			   File srcFile = new File(src,file);
			   File destFile = new File(dest,file);
			   MigrationService.copyRecursively(srcFile, destFile);
			}
		}
		else
		{
			//if file, then copy it
			//use bytes stream to support all file types
			
			InputStream in = new FileInputStream(src);
			OutputStream out = null;
		
			byte[] buffer = new byte[1024];
		
			int length;
			//copy the file content in bytes
			try
			{
				out = new FileOutputStream(dest);
				while ((length = in.read(buffer)) > 0){
					out.write(buffer, 0, length);
				}
			}
			finally
			{
				// The nested finally closes the output stream even when closing the input throws.
				try
				{
					in.close();
				}
				finally
				{
					if (out != null)
					{
						out.close();
					}
				}
			}
		
			Log2.logInfo("File copied from " + src + " to " + dest);
		}
	}
}
