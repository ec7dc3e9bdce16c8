/*
 * An empty final class with no members or behavior.
 */
package com.valrezo.iSyncr;

public final class Placeholders {
}
