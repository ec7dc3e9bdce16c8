/*
 * Presents one boolean preference through a single API, backed either by a SwitchPreference
 * through SwitchPreferenceWrapper or by a CheckBoxPreference. The choice is made once in the
 * constructor and kept in usesSwitchWrapper, so only one of the two backing fields is set. Every
 * setter then forwards to whichever backing object exists. getPreference returns that object so it
 * can be added to a preference screen.
 */
package com.valrezo.tools.ui;

import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

public class PreferenceWrapper
{
	public static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
	/**
	 * A switch is possible only when the SDK level parsed from Build.VERSION.SDK is at least 25;
	 * for example, "24" parses to 24.0 and gives a check box.
	 */
	private final static boolean supportsSwitch = PreferenceWrapper.sdkVersion >= 25.0F;

	private SwitchPreferenceWrapper switchWrapper;
	private CheckBoxPreference checkBoxPreference;
	private boolean usesSwitchWrapper = false;

	public PreferenceWrapper(Context context, boolean allowSwitch)
	{
		if (supportsSwitch && allowSwitch)
		{
			usesSwitchWrapper = true;
			switchWrapper = new SwitchPreferenceWrapper(this, context);
		}
		else
		{
			checkBoxPreference = new CheckBoxPreference(context);
		}
	}

	/**
	 * Wraps an existing preference instead of creating one; the caller must pass the type this
	 * branch casts to (SwitchPreference or CheckBoxPreference), or the cast throws
	 * ClassCastException.
	 */
	public PreferenceWrapper(Preference preference, boolean allowSwitch)
	{
		if (supportsSwitch && allowSwitch)
		{
			usesSwitchWrapper = true;
			switchWrapper = new SwitchPreferenceWrapper(this, preference);
		}
		else
		{
			checkBoxPreference = (CheckBoxPreference) preference;
		}
	}

	public void setDefaultValue(boolean val)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setDefaultValue(val);
		}
		else
		{
			checkBoxPreference.setDefaultValue(val);
		}
	}

	public void setDependency(String dep)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setDependency(dep);
		}
		else
		{
			checkBoxPreference.setDependency(dep);
		}
	}

	public Preference getPreference()
	{
		// Returns the backing preference itself, so values set through this wrapper are visible on
		// it directly.
		return usesSwitchWrapper ? switchWrapper.getPreference() : checkBoxPreference;
	}

	public void setChecked(boolean isChecked)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setChecked(isChecked);
		}
		else
		{
			checkBoxPreference.setChecked(isChecked);
		}
	}

	public void setChangeListener(Preference.OnPreferenceChangeListener listener)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setChangeListener(listener);
		}
		else
		{
			checkBoxPreference.setOnPreferenceChangeListener(listener);
		}
	}

	public void setDisableDependents(boolean disabled)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setDisableDependents(disabled);
		}
		else
		{
			checkBoxPreference.setDisableDependentsState(disabled);
		}
	}

	public void setEnabled(boolean enabled)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setEnabled(enabled);
		}
		else
		{
			checkBoxPreference.setEnabled(enabled);
		}
	}

	public void setSummary(int resId)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setSummary(resId);
		}
		else
		{
			checkBoxPreference.setSummary(resId);
		}
	}

	public void setTitle(int resId)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setTitle(resId);
		}
		else
		{
			checkBoxPreference.setTitle(resId);
		}
	}

	public void setKey(String key)
	{
		if (usesSwitchWrapper)
		{
			switchWrapper.setKey(key);
		}
		else
		{
			checkBoxPreference.setKey(key);
		}
	}
}
