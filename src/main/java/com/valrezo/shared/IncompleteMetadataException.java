package com.valrezo.shared;

/**
 * Thrown when a track copy lacks the metadata it needs.
 */
public class IncompleteMetadataException extends Exception {
}
