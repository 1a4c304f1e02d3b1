package history;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ids.ResourceIds;

/**
 * One page of the cloud history: the cloud id, and below it whether it was imported or exported
 * and when.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryItem> {

    public HistoryAdapter(Context context, HistoryItem[] items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        HistoryItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.cloudId);
        String kind = getContext().getString(item.type == 0 ? ResourceIds.strCloudImport : ResourceIds.strCloudExport);
        String when = item.date == null ? "" : DateFormat.getDateFormat(getContext()).format(item.date) + " "
                + DateFormat.getTimeFormat(getContext()).format(item.date);
        ((TextView) view.findViewById(android.R.id.text2)).setText(kind + "  " + when);
        return view;
    }
}
