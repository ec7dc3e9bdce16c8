/*
 * Lets the user pick which storage drive to install to, offering up to four radio options whose
 * visibility and labels follow the drives found by StorageConfig.scan. Each resume rebuilds the
 * options and re-checks the stored choice from AppUtils. Picking an option enables OK, and OK
 * starts the DriveCheckTask, which holds this activity and drives the numbered dialogs built in
 * onCreateDialog. When the check ends, finishSelection picks the next screen from the stored
 * choice: choice 3 goes on to the play-count screen, and any other returns to the main activity.
 * When the detected MountDevice reports isHoneycombOrNewer, the screen closes at once.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.valrezo.automount.DeviceDetector;
import com.valrezo.automount.MountDevice;
import com.valrezo.tools.ScanResult;

public class ActivitySelectDrive extends SherlockActivity 
implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup optionGroup;
	private RadioButton firstOption, secondOption;
	Button confirmButton;
	private MountDevice automountState;
	/**
	 * While true, onCheckedChanged ignores check changes and leaves the OK button as it is.
	 */
	boolean suppressCheckChange = false; 
	private TextView statusText;
	/**
	 * Built with this activity when the field is initialized; the OK button starts it and
	 * onDestroy asks it to quit.
	 */
	private DriveCheckTask selectionHandler = new DriveCheckTask(this);
	/**
	 * Message text for dialog 7, read when that dialog is built.
	 */
	private String pendingMessage = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.selectDrive);
		
		optionGroup = (RadioGroup) findViewById(ViewIds.driveOptionGroup);
		statusText = (TextView) findViewById(ViewIds.statusText);
		ISyncrApp.applyFont(this, statusText);
		confirmButton = (Button) findViewById(ViewIds.okButton);
		ISyncrApp.applyFont(this, confirmButton);
		firstOption = (RadioButton) findViewById(ViewIds.firstOption);
		ISyncrApp.applyFont(this, firstOption);
		secondOption = (RadioButton) findViewById(ViewIds.secondOption);
		ISyncrApp.applyFont(this, secondOption);
		RadioButton temp = (RadioButton) findViewById(ViewIds.thirdOption);
		ISyncrApp.applyFont(this, temp);
		temp = (RadioButton) findViewById(ViewIds.fourthOption);
		ISyncrApp.applyFont(this, temp);
		optionGroup.setOnCheckedChangeListener(this);
		confirmButton.setOnClickListener(this);
		automountState = DeviceDetector.getDevice();

		// Skip the drive selection when the device does not need it.
		if (automountState.isHoneycombOrNewer()) {
			// finish() only schedules the close and returns, so the remaining lines of onCreate
			// still run.
			finish();
			ActivityMain.restart(this);
		}
		
		getSupportActionBar().setTitle("");
		getSupportActionBar().setIcon(DrawableIds.appIcon);
	}

	protected void onResume() {
		super.onResume();
		try {
			// Removes the progress dialog (id 8) that may be left from before the pause; the
			// framework throws IllegalArgumentException when no dialog with that id was shown, and
			// that is ignored.
			dismissDialog(8);
		} catch (IllegalArgumentException e) {
			// WILL THROW if there was not dialog shown
		} catch (Exception ex) {
			// probably not valid to dismiss
		}
		
		// Update the options for the available drives and restore the
		// saved selection.
		restoreSelection();
		ISyncrApp.trackObject(this);
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		// Asks the selection task to quit before the activity is torn down.
		if( selectionHandler != null )
			selectionHandler.quitThread();
		super.onDestroy();
	}

	// Enable the OK button once an option is selected.
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if( !suppressCheckChange )
		{
			// This only ever enables the button; clearing the check does not disable it again, and
			// restoreSelection is the only place here that disables it.
			if (getSelectedOption() != -1) {
				confirmButton.setEnabled(true);
			}
		}
	}

	// Returns an int giving the current selected path ID for the correct install
	// path.
	final int getSelectedOption() {
		// Maps the checked button to its option number, so the third option yields 3; with nothing
		// checked, or any other id, the result is -1.
		return (optionGroup.getCheckedRadioButtonId() == ViewIds.firstOption) ? 1
				: (optionGroup.getCheckedRadioButtonId() == ViewIds.secondOption) ? 2
				: (optionGroup.getCheckedRadioButtonId() == ViewIds.thirdOption) ? 3
				: (optionGroup.getCheckedRadioButtonId() == ViewIds.fourthOption) ? 4
				: -1;
	}

	public void onClick(View v) {
		// The OK button is the only view given this listener, so every click starts the drive
		// check.
		selectionHandler.start();
	}

	protected Dialog onCreateDialog(int which) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		// Each case builds one dialog for its id: 8 is a non-cancelable, indeterminate progress
		// dialog, and the rest are alerts with one neutral button whose listener receives this
		// activity. An unknown id, or an exception while building, returns null.
		switch (which) {
			case 8:
				try {
					ProgressDialog progress = new ProgressDialog(this);
					progress.setMessage(getString(StringIds.driveProgressMessage));
					progress.setIndeterminate(true);
					progress.setCancelable(false);
					dialog = progress;
				}
				catch( Exception e )
				{
				}
				break;
			case 7:
				try {
					builder = new AlertDialog.Builder(this);
					// Managed dialogs are built once per id and then reused, so pendingMessage has
					// to be set before dialog 7 is first shown.
					dialog = builder.setMessage(pendingMessage).setTitle(
							StringIds.driveMessageTitle)
							.setNeutralButton(StringIds.neutralButton,
									new DriveSelectDismissListener(this)).create();
				}
				catch( Exception e )
				{
				}
				break;
			case 5:
				try {
					builder = new AlertDialog.Builder(this);
					dialog = builder.setMessage(getString(StringIds.driveExitMessage))
					.setTitle(StringIds.driveDialogTitle).setNeutralButton(StringIds.neutralButton,
							new DriveSelectExitListener(this)).create();
				}
				catch( Exception e )
				{
				}
				break;
			
			case 1:
				try {
					builder = new AlertDialog.Builder(this);
					dialog = builder.setMessage(getString(StringIds.driveCancelMessage))
					.setTitle(StringIds.driveDialogTitle).setNeutralButton(StringIds.neutralButton,
							new DriveSelectCancelListener(this)).create();
				}
				catch( Exception e )
				{
				}
					break;
			case 4:
					try {
						builder = new AlertDialog.Builder(this);
						dialog = builder
								.setMessage(getString(StringIds.driveRetryMessage))
								.setTitle(StringIds.driveRetryTitle).setNeutralButton(StringIds.neutralButton,
										new DriveSelectRetryListener(this)).create();
					}
					catch( Exception e )
					{
					}
					break;
			case 3:
				try {
					builder = new AlertDialog.Builder(this);
					dialog = builder.setMessage(
							getString(StringIds.driveFinishMessage)).setTitle(
							StringIds.driveFinishTitle).setNeutralButton(StringIds.neutralButton,
							new DriveSelectFinishListener(this)).create();
				}
				catch( Exception e )
				{
				}
				break;
			case 6:
				try {
					builder = new AlertDialog.Builder(this);
					dialog = builder.setMessage(StringIds.driveCloseMessage)
					.setTitle(StringIds.driveDialogTitle).setNeutralButton(StringIds.neutralButton,
							new DriveSelectCloseListener(this)).create();
				}
				catch( Exception e )
				{
				}
				break;
		}
		return dialog;
	}

	// Reset the selection for the radio button grouping and
	// disable the OK button accordingly.
	private void restoreSelection() {
		// Visibility and labels are rebuilt from the current scan before the stored choice is
		// checked again.
		updateOptionVisibility();

		// Figure out which is currently selected and show selected.
		switch (AppUtils.getInstallSelection(this)) {
		
		case 1:
			optionGroup.check(ViewIds.firstOption);
			break;
		case 2:
			optionGroup.check(ViewIds.secondOption);
			break;
		case 3:
			optionGroup.check(ViewIds.thirdOption);
			break;
		case 4:
			optionGroup.check(ViewIds.fourthOption);
			break;
		case -1:
			confirmButton.setEnabled(false);
			break;
		}
	}

	private void launchSelectPlayCount() {
		Intent intent = new Intent();
		// Started with NEW_TASK and addressed by class name within this package.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(getPackageName(),
				"com.valrezo.iSyncr.ActivitySelectPlayCount"));
		startActivity(intent);
	}

	final void finishSelection() {
		// Reads the stored choice rather than the radio group, so the choice has to be saved
		// before this runs.
		switch (AppUtils.getInstallSelection(this)) {
		
		case 3:
			launchSelectPlayCount();
			break;
		default:
			ActivityMain.restart(this);
			break;
		}

		// This activity closes in both cases, after the next screen has been launched.
		finish();
	}

	// Show dialog 4 from the UI thread.
	final void refreshOnUi() {
		try {
			// Dialog 4 is the retry alert; posting through runOnUiThread lets the drive task call
			// this from its own thread.
			runOnUiThread(new ShowDialogRunnable(this, 4));
		} catch (Exception eaux) {
			eaux.printStackTrace();
		}
	}

	private void updateOptionVisibility() {
		// Note the pairing: ready marks the secondary path as usable and valid marks the primary.
		ScanResult selectedOption = StorageConfig.scan(this);
		boolean secPathValid = selectedOption.ready;
		boolean primPathValid = selectedOption.valid;

		// Start from all options shown, since drive availability may have changed.
		this.optionGroup.setVisibility(View.VISIBLE);
		this.firstOption.setVisibility(View.VISIBLE);
		this.secondOption.setVisibility(View.VISIBLE);
		View third = findViewById(ViewIds.thirdOption);
		if( third != null )
			third.setVisibility(View.VISIBLE);

		// First check if we have a valid drive.
		// If not, show a screen with that text.
		if ((primPathValid == false) && (secPathValid == false)) {
			this.optionGroup.setVisibility(View.GONE);
			statusText.setText(StringIds.noDriveStatus);
		}
        // Second, see if we have two valid drives.
        // If so, simplify the option names.
		else if( (primPathValid == true) && (secPathValid == true) ) {
			// Labels set in these branches stay until a later pass sets them again, because the
			// reset above restores only visibility.
			this.firstOption.setText(StringIds.bothDrivesFirstOption);
			this.secondOption.setText(StringIds.bothDrivesSecondOption);
		}
        // Third, see if only the primary drive is valid.
        // Hide the first and third options.
		else if( (primPathValid == true) ) {
			hideFirstOption();
			hideThirdOption();
			this.secondOption.setText(StringIds.singleDriveOption);
		}
        // Fourth, see if only the secondary drive is valid.
        // Hide the second and third options.
		else if( (secPathValid == true) ) {
			hideSecondOption();
			hideThirdOption();
			this.firstOption.setText(StringIds.singleDriveOption);
		}
	}

	private void hideFirstOption() {
		// Looked up again by id and null-checked, so a layout without this view is tolerated.
		View v = findViewById(ViewIds.firstOption);
		if( v != null )
			v.setVisibility(View.GONE);
	}

	private void hideSecondOption() {
		View v = findViewById(ViewIds.secondOption);
		if( v != null )
			v.setVisibility(View.GONE);
	}
	
	private void hideThirdOption() {
		View v = findViewById(ViewIds.thirdOption);
		if( v != null )
			v.setVisibility(View.GONE);
	}
}
