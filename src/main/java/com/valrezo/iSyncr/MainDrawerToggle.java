/*
 * Drawer toggle for the main activity that keeps the action bar menu in step with the drawer: each
 * open or close invalidates the options menu so it is rebuilt for the new state.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class MainDrawerToggle extends ActionBarDrawerToggle {

    final ActivityMain mainActivity;

	MainDrawerToggle(ActivityMain ma, Activity activity, DrawerLayout drawerLayout,int imageRes,int openDrawerContextDescRes, int closeDrawerContextDescRes) {
		super(activity, drawerLayout,imageRes,openDrawerContextDescRes,closeDrawerContextDescRes);
        this.mainActivity = ma;
	}

    @Override
    @SuppressLint("NewApi")
	public void onDrawerClosed(View w) {
        // Closing the drawer also clears the activity's backPressedOnce flag.
        mainActivity.backPressedOnce = false;
        mainActivity.invalidateOptionsMenu();
    }

    @Override
    @SuppressLint("NewApi")
    public void onDrawerOpened(View w) {
    	// Only opening is reported to analytics, under the screen name DrawerOpened.
    	ISyncrApp.trackScreen("DrawerOpened");
        mainActivity.invalidateOptionsMenu();
    }
}
