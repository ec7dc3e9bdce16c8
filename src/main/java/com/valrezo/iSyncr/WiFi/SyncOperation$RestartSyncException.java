/*
 * Checked exception that carries the SyncOperation being stopped when a user cancels a sync.
 */
package com.valrezo.iSyncr.WiFi;

class SyncOperation$RestartSyncException extends Exception
{
	private static final long serialVersionUID = 1L;
	final SyncOperation syncOperation;

	SyncOperation$RestartSyncException(SyncOperation operation)
	{
		syncOperation = operation;
	}
}
