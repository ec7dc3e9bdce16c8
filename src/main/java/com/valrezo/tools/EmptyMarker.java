/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valrezo.tools;

class EmptyMarker {
}
