/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package com.valrezo.tools;

public final class EmptyHolder {
}
