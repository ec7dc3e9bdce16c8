/*
 * Supplies the cells of the platform-picker grid: for each string in platforms it shows one app's
 * icon and a label. The context and package manager are held in soft references, and getView fills
 * nothing when either has been cleared. Cells reuse their child views through a ViewHolder stored
 * as the view's tag.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrezo.tools.DeviceCapabilities;

import java.lang.ref.SoftReference;

public class PlatformAdapter extends BaseAdapter
{
    /**
     * Soft references let these be reclaimed; getView then returns the view it was passed, which
     * may be null.
     */
    private SoftReference contextRef;
    private final String[] platforms;
    private SoftReference managerRef;

    public PlatformAdapter(Context c, PackageManager pm, String[] platforms)
    {
        contextRef = new SoftReference(c);
        this.platforms = platforms;
        managerRef = new SoftReference(pm);
    }

    @Override
    public int getCount()
    {
        // One cell per platform string, so the grid size follows the array passed in.
        return platforms.length;
    }

    /**
     * No item object or distinct id is exposed, so a click handler has only the position to go by.
     */
    @Override
    public Object getItem(int x)
    {
        return null;
    }

    @Override
    public long getItemId(int x)
    {
        return 0;
    }

    // each platform slot shows a social app's installed icon, or a bundled one if it is missing
    @Override
    @SuppressLint("NewApi")
	public View getView(int postion, View oldView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View vi = oldView;
        Context ctx = (Context)contextRef.get();
        PackageManager pm = (PackageManager)managerRef.get();
        if (ctx != null && pm != null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new cell is inflated once and its child views cached in the tag; recycled cells
            // take the cached holder instead of searching again.
            if (vi == null)
            {
                viewHolder = new ViewHolder(this);
                vi = inflater.inflate(Layouts.platformItem, null);
                viewHolder.icon = (ImageView) vi.findViewById(ViewIds.platformIcon);
                viewHolder.label = (TextView) vi.findViewById(android.R.id.text1);
                vi.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) vi.getTag();
            }

            ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            // 100 pixels on phones; tablets use the launcher's large icon size, the newer-API call
            // that the NewApi suppression above covers.
            int iconSize = 100;
            if (DeviceCapabilities.isTablet())
            {
                iconSize = mActivityManager.getLauncherLargeIconSize();
            }
            // Names are compared exactly: "Windows", "iOS" and "Blackberry" have their own
            // branches, and any other name, "Android" included, falls to the last one.
            String platformName = platforms[postion];

            if (platformName.equals("Windows"))
            {
                Drawable icon = null;
                try
                {
                    // Throws NameNotFoundException when that package is not installed; the icon
                    // then stays null and the bundled drawable below is used instead.
                    icon = pm.getApplicationIcon("com.facebook.katana");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }

                if (icon != null)
                {
                    viewHolder.icon.setImageDrawable(icon);
                }
                else
                {
                    viewHolder.icon.setImageResource(Drawables.facebook);
                }

                viewHolder.label.setText("Facebook");
            }
            else if (platformName.equals("iOS"))
            {
                Drawable icon = null;
                try
                {
                    icon = pm.getApplicationIcon("com.google.android.apps.plus");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }

                if (icon != null)
                {
                    viewHolder.icon.setImageDrawable(icon);
                }
                else
                {
                    viewHolder.icon.setImageResource(Drawables.googlePlus);
                }

                viewHolder.label.setText("Google+");
            }
            else if (platformName.equals("Blackberry"))
            {
                Drawable icon = null;
                try
                {
                    icon = pm.getApplicationIcon("com.google.android.youtube");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }

                if (icon != null)
                {
                    viewHolder.icon.setImageDrawable(icon);
                }
                else
                {
                    viewHolder.icon.setImageResource(Drawables.youtube);
                }

                viewHolder.label.setText("YouTube");
            }
            else
            {
                Drawable icon = null;
                try
                {
                    // Same lookup as the other branches: the installed app's icon if present, else
                    // the bundled fallback.
                    icon = pm.getApplicationIcon("com.twitter.android");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }

                if (icon != null)
                {
                    viewHolder.icon.setImageDrawable(icon);
                }
                else
                {
                    viewHolder.icon.setImageResource(Drawables.twitter);
                }

                viewHolder.label.setText("Twitter");
            }
            // Width and height are set to the same size on the existing params, e.g. 100 by 100 on
            // a phone, so each icon is square.
            ViewGroup.LayoutParams lp = viewHolder.icon.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
        }

        return vi;
    }
}
