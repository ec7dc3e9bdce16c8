/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valrezo.iSyncr;

class Placeholder {

}
