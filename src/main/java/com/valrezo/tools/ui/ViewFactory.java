/*
 * Hook for supplying views by name and resource id in place of plain inflation: createView builds
 * a layout with the inflater, and inflateView looks up a child inside parentView.
 */
package com.valrezo.tools.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ViewFactory
{
	// view loading
	View inflateView(Context context, View parentView, String name, int resourceId);

	View createView(Context context, LayoutInflater inflater, String name, int resourceId);
}
