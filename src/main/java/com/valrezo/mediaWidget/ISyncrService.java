/*
 * Binder interface that sets and gets an int value keyed by widget id, button name and action
 * type.
 */
package com.valrezo.mediaWidget;

import android.os.IInterface;

public interface ISyncrService extends IInterface
{
    public void setValue(String widgetId, String buttonName, String actionType, int value);
    public int getValue(String widgetId, String buttonName, String actionType);
}
