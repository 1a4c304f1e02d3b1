/*
 * Shows each AnalyticsEntry as a row with its file name and loop count, and logs the entry's
 * fields every time a row is bound.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallaren.surevideo.R;

import app.settings.Logger2;

import java.util.List;

public class AnalyticsAdapter extends ArrayAdapter<AnalyticsEntry> {


    public AnalyticsAdapter(Context context, List<AnalyticsEntry> data) {
        // Passing R.id.fileName lets ArrayAdapter inflate analytics_view_row and locate its text
        // view when no recycled row is given.
        super(context, R.layout.analytics_view_row, R.id.fileName, data);
    }

    @Override
  	public View getView(int position, View convertView, ViewGroup parent) {
          if (convertView == null) {
              convertView = super.getView(position, convertView, parent);
          }
          TextView fileName=(TextView)convertView.findViewById(R.id.fileName);
          TextView frequency=(TextView)convertView.findViewById(R.id.frequency);

          AnalyticsEntry info=getItem(position);
           
          fileName.setText(info.fileName);
          // Only a count of exactly 1 takes the singular: 1 gives "Looped 1 time", while 0 or 3
          // give "Looped 0 times" and "Looped 3 times".
          if(info.frequency==1){
              frequency.setText("Looped "+String.valueOf(info.frequency)+" time");
          }
          else {
              frequency.setText("Looped "+String.valueOf(info.frequency)+" times");
          }
          Logger2.logInfo("Analytic_data "
                  + " " + info.fileName
                  + "  " + info.type
                  + "  " + info.playlistName
                  + "  " + info.startAt
                  + "  " + info.endAt
                  + "  " + info.interval);
          
  		return convertView;
  	}
}
