/*
 * Preference that lets the user pick a time of day in a dialog and stores it as the text
 * "hour:minute". The dialog starts at the stored value, or at the default when nothing is stored;
 * picker changes are kept in fields and written only when the dialog closes with the positive
 * button.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener {
	private int hour = 0;
	private int minute = 0;
	private String defaultValue;
	
	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		enablePersistence();
	}
	
	public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enablePersistence();
	}
	
	private void enablePersistence() {
		setPersistent(true);
	}
	
	@Override
	public void onDialogClosed (boolean positiveResult) {
		if(positiveResult && isPersistent()) {
			// Minutes are not zero-padded, so 9:05 is stored as "9:5".
			persistString(hour+":"+minute); 
		} 
	}
	
	@Override
	protected View onCreateDialogView() {
		TimePicker picker = new TimePicker(getContext());
		picker.setOnTimeChangedListener(this);
		
		int hour = getHour();
		int minute = getMinute();
		
		// A negative parse result leaves the picker at its own initial time.
		if(hour >= 0 && minute >= 0) {
			picker.setCurrentHour(hour);
			picker.setCurrentMinute(minute);
		}
		// Copied from the picker so pressing OK without touching it still stores the shown time.
		this.hour = picker.getCurrentHour();
		this.minute = picker.getCurrentMinute();
		
		return picker;
	}
	
	@Override
	public void onTimeChanged(TimePicker picker, int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
	
	@Override
	public void setDefaultValue(Object obj) {
		super.setDefaultValue(obj);
		
		// 00:00
		if(obj instanceof String && ((String) obj).matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
			// Kept only if it matches the pattern, for example "7:30" or "07:30"; otherwise
			// defaultValue stays as it was, null if never set.
			defaultValue = (String) obj;
		}
	}
	
	/**
	 * The hour comes from SyncFileUtils.parseMinutes and the minute from parseSeconds, both
	 * applied to the same stored text.
	 */
	private int getHour() {
		return SyncFileUtils.parseMinutes(getPersistedString(defaultValue));
	}
	
	private int getMinute() {
		return SyncFileUtils.parseSeconds(getPersistedString(defaultValue));
	}
}
