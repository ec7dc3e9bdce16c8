/*
 * A dialog preference that shows a SeekBar and a live text label, and persists the bar's position
 * as an int only when the dialog is confirmed. The label shows the raw value with "%", or in
 * double-scale mode twice the value followed by a unit string.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar seekBar;
	private TextView valueText;
	private Context context;
	private boolean doubleScale = false;
	
	public SeekPreference(Context context, AttributeSet attrs, boolean doubleScale)
	{
		super(context, attrs);
		this.context = context;
		this.doubleScale = doubleScale;
	}
	
	@Override 
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// 75 is used when nothing has been persisted under this key yet.
		Integer seekBarSavedValue = getPersistedInt(75);
		
		// get seekbar from dialog box
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View layout = inflater.inflate(LayoutIds.seekDialog, null);
		
		seekBar = (SeekBar)layout.findViewById(ViewIds.seekBar);
		seekBar.setProgress(seekBarSavedValue);
		seekBar.setOnSeekBarChangeListener(this);
		
		valueText = (TextView)layout.findViewById(ViewIds.seekValue);
		valueText.setText(formatValue(seekBarSavedValue));

		builder.setView(layout);
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override 
	protected void onDialogClosed(boolean positiveResult)
	{
		// Cancelling leaves the stored value unchanged.
		if (positiveResult)
		{
			persistInt(this.seekBar.getProgress());
		}
	}
	
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		// Updates the label on every move, before the value is persisted.
		valueText.setText(this.formatValue(value));
	}
	
	public void onStartTrackingTouch(SeekBar seek){}
	
	public void onStopTrackingTouch(SeekBar seek) {}

	/**
	 * Left-pads to four characters so the label keeps a steady width: value 5 gives "  5%" and
	 * value 100 gives "100%". Longer strings are left as they are.
	 */
	private String formatValue(int value)
	{
		String valueString;
		if (this.doubleScale)
		{
			valueString = Integer.valueOf(value * 2).toString() + " " + this.getContext().getString(StringIds.seekValueUnit);	
			int d = 4 - valueString.length();
			for (int i = 0; i < d; i++)
			{
				valueString = " " + valueString;
			}
		}
		else
		{
			valueString = Integer.valueOf(value).toString() + "%";	
			int d = 4 - valueString.length();
			for (int i = 0; i < d; i++)
			{
				valueString = " " + valueString;
			}
		}
		return valueString;
	}

}
