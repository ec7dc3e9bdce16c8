/*
 * Renders each TrackInfo as a row with its name, path and an on-disk status indicator. getView
 * reuses recycled rows by keeping a TrackViewHolder in each row's tag, so the child views are
 * looked up only when a row is first inflated. bindStatusIcon turns a TrackOnDisk status into
 * either a spinner or one of four static bitmaps held by TrackSyncFragment. That fragment decodes
 * the bitmaps in showTrackList before it creates this adapter.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrezo.iSyncr.WiFi.TrackOnDisk;
import com.valrezo.iSyncr.WiFi.callbacks.TrackInfo;

import java.util.List;

class TrackListAdapter extends ArrayAdapter {
    private LayoutInflater inflater = null;

    /**
     * The layout and text view ids go to ArrayAdapter, but getView inflates LayoutIds.trackRow
     * itself and uses only the inflater kept here.
     */
    TrackListAdapter(Context context, int layout, int trackTextView,
            List tracks) {
        super(context, layout, trackTextView, tracks);
        inflater = LayoutInflater.from(context);

    }

    /**
     * Any exception while binding a row is swallowed and null is returned for that position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            TrackInfo track = (TrackInfo) getItem(position);

            TrackViewHolder vh = null;

            View rowView = null;

            // A new row is inflated with its holder stored as the tag; a recycled row must carry a
            // TrackViewHolder tag from an earlier call.
            if (convertView == null) {
                rowView = inflater.inflate(LayoutIds.trackRow, null);

                vh = new TrackViewHolder(this);

                vh.title = (TextView) rowView.findViewById(ViewIds.trackTitle);
                vh.subtitle = (TextView) rowView.findViewById(ViewIds.trackSubtitle);
                vh.statusIcon = (ImageView) rowView.findViewById(ViewIds.trackStatusIcon);
                vh.spinner = (ProgressBar) rowView.findViewById(ViewIds.trackProgress);
                rowView.setTag(vh);
            } else {
                rowView = convertView;
                vh = (TrackViewHolder) rowView.getTag();
            }

            // Set the correct labels
            vh.title.setText(track.name);
            vh.subtitle.setText(track.path);
            // Reads the holder back from the row's tag, so the tag must already be set, as both
            // branches above ensure.
            bindStatusIcon(track.trackType, rowView);

            return rowView;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Resets every view's visibility before the switch so a recycled row doesn't keep a spinner or
     * a hidden icon from its last status. A null status makes the switch throw
     * NullPointerException.
     */
    public static void bindStatusIcon(TrackOnDisk status, View v) {
        TrackViewHolder vh = (TrackViewHolder) v.getTag();
        vh.subtitle.setVisibility(View.VISIBLE);
        vh.spinner.setVisibility(View.GONE);
        vh.statusIcon.setVisibility(View.VISIBLE);

        switch (status) {
            // A track in progress shows the spinner in place of the icon.
            case InProgress:
                vh.statusIcon.setVisibility(View.GONE);
                vh.spinner.setVisibility(View.VISIBLE);

                break;
            case Yes:
                vh.statusIcon.setImageBitmap(TrackSyncFragment.yesIcon);

                break;
            case No:
                vh.statusIcon.setImageBitmap(TrackSyncFragment.noIcon);

                break;
            // Every status that blocks a copy shares the blocked bitmap; the track tap handler
            // separates them into dialogs.
            case DRM:
            case ITLP:
            case Audible:
            case NotFoundOnHost:
            case Error:
            case Checked:
            case LiteLimited:
                vh.statusIcon.setImageBitmap(TrackSyncFragment.blockedIcon);

                break;

            // Statuses without a settled result share the unknown bitmap.
            case DifferentSize:
            case Old:
            case Scheduled:
            case Unknown:
                vh.statusIcon.setImageBitmap(TrackSyncFragment.unknownIcon);
                break;
        }
    }
}
