/*
 * Callback that receives log text one string at a time.
 */
package com.valrezo.tools;

public interface LogListener
{
    public void onLog(String s);
}
