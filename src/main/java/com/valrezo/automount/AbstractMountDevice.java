/*
 * Adds nothing to ModernMountDevice, so subclasses inherit non-legacy mounting with USB mass
 * storage.
 */
package com.valrezo.automount;

public abstract class AbstractMountDevice extends ModernMountDevice
{
    public AbstractMountDevice()
    {
    }
}
