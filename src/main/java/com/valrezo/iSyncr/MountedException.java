package com.valrezo.iSyncr;

/**
 * Thrown when the storage is mounted on the computer or otherwise unavailable.
 */
public class MountedException extends Exception {
}
