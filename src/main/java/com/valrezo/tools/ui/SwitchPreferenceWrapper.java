/*
 * Holds one SwitchPreference, either newly created or cast from a given preference, and passes
 * each PreferenceWrapper call straight to it.
 */
package com.valrezo.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;

/**
 * NewApi lint is suppressed because PreferenceWrapper creates this class only when the parsed SDK
 * level is at least 25.
 */
@SuppressLint("NewApi")
class SwitchPreferenceWrapper
{
	Context context;
	final PreferenceWrapper owner;
	SwitchPreference switchPreference;

	public SwitchPreferenceWrapper(PreferenceWrapper _owner, Context _context)
	{
		owner = _owner;
		context = _context;
		switchPreference = new SwitchPreference(_context);
	}

	/**
	 * The given preference must be a SwitchPreference, or the cast throws ClassCastException;
	 * context is left null on this path.
	 */
	public SwitchPreferenceWrapper(PreferenceWrapper _owner, Preference preference)
	{
		owner = _owner;
		switchPreference = (SwitchPreference) preference;
	}

	public void setDefaultValue(boolean val)
	{
		switchPreference.setDefaultValue(val);
	}

	public void setDependency(String dep)
	{
		switchPreference.setDependency(dep);
	}

	public Preference getPreference()
	{
		return switchPreference;
	}

	public void setChecked(boolean isChecked)
	{
		switchPreference.setChecked(isChecked);
	}

	public void setChangeListener(Preference.OnPreferenceChangeListener listener)
	{
		switchPreference.setOnPreferenceChangeListener(listener);
	}

	public void setDisableDependents(boolean disabled)
	{
		switchPreference.setDisableDependentsState(disabled);
	}

	public void setEnabled(boolean enabled)
	{
		switchPreference.setEnabled(enabled);
	}

	public void setSummary(int resId)
	{
		switchPreference.setSummary(resId);
	}

	public void setTitle(int resId)
	{
		switchPreference.setTitle(resId);
	}

	public void setKey(String key)
	{
		switchPreference.setKey(key);
	}
}
