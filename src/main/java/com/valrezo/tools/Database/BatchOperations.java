/*
 * Groups MediaStore writes into batches of up to ten ContentProviderOperations and submits each
 * batch to the "media" authority through ContentResolver.applyBatch. MediaStoreUpdater creates one
 * per call and uses only the method it needs. applyUpdates reports failure by returning false so
 * the caller can retry row by row. applyDeletes and applyUpdatesWithSelection recover on their own
 * through MediaStoreUpdater.safeDelete or updateEach. Batches run in list order, so batches
 * applied before a failing one stay applied.
 */
package com.valrezo.tools.Database;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.valrezo.tools.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentResolver.applyBatch needs API 5, and MediaStoreUpdater only builds this class when the
 * parsed SDK version is above 4.
 */
@SuppressLint("NewApi")
@TargetApi(5)
class BatchOperations
{
	
	final MediaStoreUpdater helper;
	BatchOperations(MediaStoreUpdater mi)
	{
		helper = mi;
	}
	
	/**
	 * Pairs uris and list by index, so list must be at least as long as uris. Null uris are
	 * skipped, so a batch can hold fewer than ten operations. Returns true only when every batch
	 * gives one result per operation, and returns true at once for an empty uris list.
	 */
	public boolean applyUpdates(Context context, List<Uri> uris, List<ContentValues> list)
	{
    	try{
        	ArrayList operations = new ArrayList();
        	
        	
        	int cycleAmount = 10;

        	int totalSize = uris.size();
            // Walks the input in chunks: with 23 uris, i = 0, 1 and 2 give start indices 0, 10 and
            // 20, and the inner bound cuts the last chunk to 3 items.
            for(int i = 0; ((i*cycleAmount)< totalSize); i++)
            { 
            	// Build up the initial operations
            	operations.clear();
            	int listIndex = cycleAmount*i;
            	for(int j=0;((j<cycleAmount) && ((listIndex+j) < totalSize));j++)
            	{ 
            		Uri uri = uris.get(listIndex+j);
            		ContentValues cv = list.get(listIndex+j);
            		if (uri != null) {
            			ContentProviderOperation cpo = ContentProviderOperation.newUpdate(uri).withValues(cv).build();
            			operations.add(cpo);
            		}
            	}//end for j
            	try {
            		ContentProviderResult[] cpr = context.getContentResolver().applyBatch("media", operations);
                    // An InterruptedException from this pause is caught below like any batch
                    // failure.
                    Thread.sleep(1);
                    // A missing or short result array stops everything. Batches already applied
                    // stay in place, and batchUpdate then redoes the whole list one row at a time.
                    if(cpr == null || cpr.length != operations.size())
                    	return false;
                    
                }
        		catch(Exception e)
        		{
        			Logger.logException(e);
        			return false;
        		}
            }
            return true;

    	}catch(Exception s)
		{
			Logger.logException(s);
		}
    	return false;
	}
    
    /**
     * Adds one delete per non-null selection string, with no selection arguments, all against the
     * same uri. A null result stops batching silently, while an exception is logged first. With an
     * empty list cpr stays null, and the fallback loop has nothing to visit.
     */
    public void applyDeletes(Context context, Uri uri, List<String> selectionList)
	{
    	try{
        	ArrayList operations = new ArrayList();
        
        	ContentProviderResult[] cpr = null;
        	
        	int cycleAmount = 10;

        	int totalSize = selectionList.size();
            for(int i = 0; ((i*cycleAmount)< totalSize); i++)
            { 
            	// Build up the initial operations
            	operations.clear();
            	int listIndex = cycleAmount*i;
            	for(int j=0;((j<cycleAmount) && ((listIndex+j) < totalSize));j++)
            	{      		
            		String selection = selectionList.get(listIndex+j);
            		if (selection != null) {
            			ContentProviderOperation cpo = ContentProviderOperation.newDelete(uri).withSelection(selection, null).build();
            			operations.add(cpo);
            		}
            	}//end for j
            	try
            	{
            		cpr = context.getContentResolver().applyBatch("media", operations);
                    Thread.sleep(1);
                    if(cpr == null)
                    	break;
            	}
        		catch(Exception e)
        		{
        			Logger.logException(e);
        			cpr = null;
        			break;
        		}
            }
            // Only the last batch run decides the fallback. A null result or an exception stops
            // the loop and leaves cpr null. The fallback deletes
            // every non-null selection singly.
            if(cpr != null && cpr.length == operations.size())
           		return;
            for(String selection: selectionList)
        	{
        		if(selection != null)
        			MediaStoreUpdater.safeDelete(context, uri, selection);
        	}

    	}catch(Exception s)
		{
			Logger.logException(s);
		}
    	
	}
	
	/**
	 * Here list holds the selection strings and selectionList holds the ContentValues, paired by
	 * index and all applied to one uri. Unlike applyUpdates, a short result array also stops the
	 * loop.
	 */
	public void applyUpdatesWithSelection(Context context, Uri uri, List<String> list, List<ContentValues> selectionList)
	{
    	try{
        	ArrayList operations = new ArrayList();
        	
        	ContentProviderResult[] cpr = null;
        	
        	int cycleAmount = 10;

        	int totalSize = list.size();
            for(int i = 0; ((i*cycleAmount)< totalSize); i++)
            { 
            	// Build up the initial operations
            	operations.clear();
            	int listIndex = cycleAmount*i;
            	for(int j=0;((j<cycleAmount) && ((listIndex+j) < totalSize));j++)
            	{      		
            		ContentValues cv = selectionList.get(listIndex+j);
            		String selection = list.get(listIndex+j);
            		if (selection != null) {
            			ContentProviderOperation cpo = ContentProviderOperation.newUpdate(uri).withValues(cv).withSelection(selection, null).build();
            			operations.add(cpo);
            		}
            	}//end for j
            	try
            	{
            		cpr = context.getContentResolver().applyBatch("media", operations);
                    Thread.sleep(1);
                    if(cpr == null || cpr.length != operations.size())
                    	break;
            	}
        		catch(Exception e)
        		{
        			Logger.logException(e);
        			cpr = null;
        			break;
        		}
            }//end for i
            // Only the last batch that ran is checked. When it completed fully, nothing more runs.
            // Otherwise every pair is re-applied, including pairs from batches that had already
            // succeeded.
            if(cpr == null || cpr.length != operations.size())
           	{
            	
            	// updateEach takes the values first and the selections second, so the arguments
            	// appear in the reverse of this method's parameter order.
            	MediaStoreUpdater.updateEach(context, uri, selectionList, list);
           	}
    	}catch(Exception s)
		{
			Logger.logException(s);
		}
	}
	
}
