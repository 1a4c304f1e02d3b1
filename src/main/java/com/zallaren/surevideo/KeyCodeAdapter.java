/*
 * Binds KeyCodeItem objects to the keycode_row layout, writing each item's key code and action
 * into two TextViews.
 */
package com.zallaren.surevideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class KeyCodeAdapter extends ArrayAdapter {
    public static ArrayList cachedItems = new ArrayList();
    LayoutInflater inflater;

    public KeyCodeAdapter(Context context, ArrayList arrayList) {
        super(context, R.layout.keycode_row, arrayList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call rather than reusing the view argument, and it is
        // inflated with no parent.
        View inflate = this.inflater.inflate(R.layout.keycode_row, null);
        TextView actionView = (TextView) inflate.findViewById(R.id.action);
        TextView keyCodeView = (TextView) inflate.findViewById(R.id.key_code);
        // For a position at or past getCount(), the row keeps the layout's default text.
        if (getCount() > i) {
            KeyCodeItem item = (KeyCodeItem) getItem(i);
            keyCodeView.setText(item.keyCode);
            actionView.setText(item.action);
        }
        return inflate;
    }
}
