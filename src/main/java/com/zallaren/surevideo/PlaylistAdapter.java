/*
 * Renders each PlayListDetails as a row showing its name, a schedule summary and a selection
 * checkbox. Checked playlist ids go into the static selectedIds list, which all adapter instances
 * share. A checkbox change posts empty message 1234 to PlayListActivity's handler, and a row tap
 * posts a message carrying that playlist. describeSchedule produces either a day list or a
 * formatted date.
 */
package com.zallaren.surevideo;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter {
    /**
     * Id of the playlist whose checkbox changed most recently; each change overwrites it.
     */
    int selectedId;
    protected static ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    public PlaylistAdapter(Context context, List objects) {
        // The text view id lets super.getView fill playist_name with the item's toString(), which
        // getView then overwrites with playlistName.
        super(context, R.layout.playlist_row, R.id.playist_name, objects);

    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        RelativeLayout playlist_mainLayout = (RelativeLayout) view.findViewById(R.id.playlist_layout);
        CheckBox playlistCheck = (CheckBox) view.findViewById(R.id.checkPlaylist);
        TextView tv = (TextView) view.findViewById(R.id.playist_name);
        TextView scheduled_time_text = (TextView) view.findViewById(R.id.scheduled_time_text);

        final PlayListDetails item = (PlayListDetails) getItem(position);

        tv.setText(item.playlistName);
        // startTime is zero-padded to four digits; for example, 930 is shown as "0930".
        String playlistTitle = item.enableSchedulePlaylist ? ("Scheduled to play at : " + String.format("%04d", item.startTime) + " hours "
                + describeSchedule(item)) : "Not Scheduled";
        scheduled_time_text.setText(playlistTitle);

        // The old listener is detached before setChecked, so restoring the state of a recycled row
        // does not fire it and alter selectedIds.
        playlistCheck.setOnCheckedChangeListener(null);
        playlistCheck.setChecked(selectedIds.contains(item.playlistId));
        playlistCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PlayListDetails checkedPlayListDetails = (PlayListDetails) getItem(position);
                selectedId = checkedPlayListDetails.playlistId;
                try {
                    if (isChecked) {
                        // Guards against adding the same id twice when the box is re-checked.
                        if (!selectedIds.contains(selectedId)) {
                            selectedIds.add(selectedId);
                        }
                    } else {
                        // Boxing the id calls remove(Object) rather than remove(int). For example,
                        // id 3 removes the value 3, not the element at index 3.
                        selectedIds.remove(new Integer(selectedId));
                    }
                    // Clearing any pending 1234 before sending means several quick toggles leave
                    // only one message queued.
                    PlayListActivity.getPlaylistHandler().removeMessages(1234);
                    PlayListActivity.getPlaylistHandler().sendEmptyMessage(1234);
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }

        });

        playlist_mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // what keeps its default of 0, which sets this message apart from the 1234 sent on
                // checkbox changes.
                Message message = new Message();
                message.obj = item;
                PlayListActivity.getPlaylistHandler().sendMessage(message);
            }
        });

        return view;
    }

    private StringBuffer describeSchedule(PlayListDetails playlist) {
        List<String> playlistDaysList = new ArrayList<String>();
        StringBuffer status = new StringBuffer("");

        //either date or day is set
        if (playlist.isTimeBase || AppHelper.isEmptyString(playlist.scheduleDate)) {//is a day
            boolean first = true;
            if (playlist.playlistSelectedDays != null && playlist.playlistSelectedDays.length() > 0) {
                // Commas and any whitespace around them are split away; for example, "1, 3,5"
                // becomes ["1","3","5"].
                playlistDaysList = Arrays.asList(playlist.playlistSelectedDays.split("\\s*,\\s*"));

            }

            for (int i = 0; i < playlistDaysList.size(); i++) {
                // "Days " is added once, just before the first non-empty entry.
                if (first) {
                    if (!AppHelper.isEmptyString(playlistDaysList.get(i))) {
                        status.append("Days ");
                        first = false;
                    }
                }
                // Codes "1" to "7" map to Sun through Sat; any other code adds nothing.
                switch (playlistDaysList.get(i)) {
                    case "1": {
                        status.append("Sun, ");
                        break;
                    }
                    case "2": {
                        status.append("Mon, ");
                        break;
                    }
                    case "3": {
                        status.append("Tue, ");
                        break;
                    }
                    case "4": {
                        status.append("Wed, ");
                        break;
                    }
                    case "5": {
                        status.append("Thu, ");
                        break;
                    }
                    case "6": {
                        status.append("Fri, ");
                        break;
                    }
                    case "7": {
                        status.append("Sat, ");
                        break;
                    }
                    default:
                        break;
                }
            }
            if (status.length() != 0) {
                // Removes the comma before the trailing space; for example, "Days Sun, Mon, "
                // becomes "Days Sun, Mon ".
                status.deleteCharAt(status.length() - 2);
            }
        } else {//is a date
            status.append("Date ");
            Calendar cal = PlaybackHelper.getPlaylistCalendar(playlist);
            // scheduleDate is parsed with Long.parseLong as a millisecond time, then formatted as
            // dd/MM/yyyy.
            cal.setTimeInMillis(Long.parseLong(playlist.scheduleDate));
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            status.append(sdf.format(cal.getTime()));
        }

        return status;
    }

}
