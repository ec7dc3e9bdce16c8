package com.valrezo.iSyncr;

/**
 * Thrown when a track lacks the metadata that identifies it.
 */
public class InvalidMetadataException extends Exception {
}
