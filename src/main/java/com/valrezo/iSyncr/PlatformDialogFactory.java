/*
 * Builds the platform-picker dialog: a grid filled by PlatformAdapter from PLATFORMS, with clicks
 * handled by PlatformItemClickListener.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.GridView;

public class PlatformDialogFactory 
{
	/**
	 * Grid cells follow this order, and PlatformAdapter picks each cell's content by these exact
	 * strings.
	 */
	static final String[] PLATFORMS = new String[] {
	            "Android", "iOS", "Windows", "Blackberry"
	    };
	public static Dialog createPlatformDialog(Context ctx)
	{
        PackageManager pm = ctx.getPackageManager();
        Dialog pickDialog = new Dialog(ctx);
        pickDialog.setContentView(Layouts.platformDialog);
        pickDialog.setTitle(Strings.platformDialogTitle);
        // Lets a touch outside the content close the dialog.
        pickDialog.setCanceledOnTouchOutside(true);
        GridView grid = (GridView) pickDialog.findViewById(ViewIds.platformGrid);

        PlatformAdapter aa = new PlatformAdapter(ctx, pm, PLATFORMS);
        grid.setAdapter(aa);
        grid.setOnItemClickListener(new PlatformItemClickListener(ctx));
        return pickDialog;
	}
}
