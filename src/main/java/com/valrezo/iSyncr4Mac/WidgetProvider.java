/*
 * Empty subclass that reuses WidgetProviderBase unchanged under this package's class name.
 */
package com.valrezo.iSyncr4Mac;

import com.valrezo.iSyncr.WidgetProviderBase;

public class WidgetProvider extends WidgetProviderBase  {
}
