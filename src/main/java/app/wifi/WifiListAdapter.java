/*
 * RecyclerView adapter that renders a flat list of WifiNetworkItem objects as either section
 * headers or network rows, picking the view type from each item's network type. Rows show SSID,
 * channel, security label, a signal icon chosen by level and security, and a connected marker
 * queried from the hosting WiFiCenter activity. A row click records the clicked position and SSID,
 * then forwards the view to WiFiCenter.onRowClick. Later updateConnectionState calls write
 * connection progress into that selected item's details text and refresh only that row. Details
 * are shown only on the row whose SSID matches the selection.
 */
package app.wifi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.Logger2;

import com.zallaren.WiFiCenter.WiFiCenter;

import java.util.List;

import res.ids.DrawableIds;
import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.ViewIds;

public class WifiListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List networks;
    /**
     * Compared case-insensitively with each item's security label; any label other than this one
     * gets the secured icon set.
     */
    private String securityOpen = "open";
    private String securityWpa = "wpa";
    /**
     * SSID of the last clicked row; only rows whose SSID matches it may show their details text.
     */
    private String selectedSsid = "";
    /**
     * Static, so every adapter instance shares it; an AUTHENTICATING state sets it, and a
     * DISCONNECTED state that follows it is reported as an authentication error and clears it.
     */
    public static Boolean authenticating = false;
    private int viewTypeHeader = 1;
    private int viewTypeItem = 0;
    private Context context;
    /**
     * Index of the clicked item, taken from the row view's id; stays 0 until the first click, so
     * earlier updates go to the first item.
     */
    private int selectedPosition = 0;
    private Boolean connected;
    private WifiManager wifiManager;
    /**
     * Items whose network type equals this value are rows; any other type, such as savedCategory
     * or otherCategory, is rendered as a header.
     */
    private int placeholderType = 0;
    private int savedCategory = 1;
    private int otherCategory = 2;

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView ssidText;
        private TextView securityText;
        private TextView detailsText;
        private ImageView signalIcon;
        private TextView statusText;
        private TextView channelText;
        private TextView labelText;
        private LinearLayout rowLayout;
        private LinearLayout connectedLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ssidText = (TextView) itemView.findViewById(ViewIds.ssidText);
            detailsText = (TextView) itemView.findViewById(ViewIds.detailsText);
            securityText = (TextView) itemView.findViewById(ViewIds.securityText);
            statusText = (TextView) itemView.findViewById(ViewIds.statusText);
            channelText = (TextView) itemView.findViewById(ViewIds.channelText);
            labelText = (TextView) itemView.findViewById(ViewIds.labelText);
            signalIcon = (ImageView) itemView.findViewById(ViewIds.signalIcon);
            connectedLayout = (LinearLayout) itemView.findViewById(ViewIds.connectedLayout);
            rowLayout = (LinearLayout) itemView.findViewById(ViewIds.rowLayout);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.headerTitle);
        }
    }

    /**
     * networks may be null, which getItemCount reports as an empty list.
     */
    public WifiListAdapter(Context context, List networks, Boolean connected, WifiManager wifiManager) {
        this.networks = networks;
        this.context = context;
        this.connected = connected;
        this.wifiManager = wifiManager;
    }

    private void bindItemViewHolder(final ItemViewHolder holder, final int itemSerialNumber) {
        try {
            // Stores the adapter position as the row's view id so onClick can map the clicked view
            // back to its item.
            holder.rowLayout.setId(itemSerialNumber);
            WifiNetworkItem wifiNetworkItem = (WifiNetworkItem)networks.get(itemSerialNumber);

            holder.channelText.setText("CH : " + wifiNetworkItem.getChannel());
            holder.ssidText.setText(wifiNetworkItem.getSsid() + "");
            holder.securityText.setText(wifiNetworkItem.getSecurityLabel() + "");
            // Reset on every bind because holders are recycled and may still show a previous row's
            // connected state.
            holder.connectedLayout.setVisibility(View.INVISIBLE);

            // Hidden when the details are empty or the row is not the selected one; for example,
            // selected "Home" and row SSID "home" match case-insensitively and show the details.
            if (wifiNetworkItem.getDetailsText().length() < 1 || !selectedSsid.equalsIgnoreCase(wifiNetworkItem.getSsid())) {
                holder.detailsText.setVisibility(View.GONE);
            }
            else {
                holder.detailsText.setVisibility(View.VISIBLE);
                holder.detailsText.setText(wifiNetworkItem.getDetailsText() + "");
            }

            int signalLevel = (wifiNetworkItem.getSignalLevel());
            Drawable drawable = getSignalDrawable(signalLevel, wifiNetworkItem.getSecurityLabel());
            holder.signalIcon.setImageDrawable(drawable);
            holder.statusText.setVisibility(View.GONE);

            // The connected marker and status text appear only when the adapter's context is the
            // WiFiCenter activity and it reports this SSID as connected.
            if (context instanceof WiFiCenter) {
                if (((WiFiCenter)context).isNetworkConnected(wifiNetworkItem.getSsid())) {
                    holder.connectedLayout.setVisibility(View.VISIBLE);
                    holder.statusText.setText(wifiNetworkItem.getStatusText());
                    holder.statusText.setVisibility(View.VISIBLE);
                }
            }

            holder.rowLayout.setOnClickListener(this);
        }
        catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    /**
     * Levels 1 to 4 map to graded icons, and any other level gives defaultSignal. For example,
     * level 3 with label "WPA2" returns securedSignal3, while "OPEN" returns openSignal3. A null
     * label throws inside the try, which falls through to the default drawable loaded first.
     */
    private Drawable getSignalDrawable(int signalLevel, String securityLabel) {
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.defaultSignal);

        try {
            if (!securityLabel.equalsIgnoreCase(securityOpen)) {

                if (signalLevel == 4)
                    return ContextCompat.getDrawable(context, DrawableIds.securedSignal4);

                else if (signalLevel == 3)
                    return ContextCompat.getDrawable(context, DrawableIds.securedSignal3);

                else if (signalLevel == 2)
                    return ContextCompat.getDrawable(context, DrawableIds.securedSignal2);

                else if (signalLevel == 1)
                    return ContextCompat.getDrawable(context, DrawableIds.securedSignal1);

                else
                    return ContextCompat.getDrawable(context, DrawableIds.defaultSignal);
            }

            else {

                if (signalLevel == 4)
                    return ContextCompat.getDrawable(context, DrawableIds.openSignal4);

                else if (signalLevel == 3)
                    return ContextCompat.getDrawable(context, DrawableIds.openSignal3);

                else if (signalLevel == 2)
                    return ContextCompat.getDrawable(context, DrawableIds.openSignal2);

                else if (signalLevel == 1)
                    return ContextCompat.getDrawable(context, DrawableIds.openSignal1);

                else return ContextCompat.getDrawable(context, DrawableIds.defaultSignal);

            }
        }
        catch (Exception e) {
            Logger2.logError(e);
        }

        return drawable;
    }

    /**
     * Headers use the saved-networks title for savedCategory and the other-networks title for
     * every other type.
     */
    private void bindHeaderViewHolder(final HeaderViewHolder holder, final int itemSerialNumber) {
        try {
            WifiNetworkItem wifiNetworkItem = (WifiNetworkItem) networks.get(itemSerialNumber);
            int networkType = wifiNetworkItem.getNetworkType();

            if (networkType == savedCategory) {
                holder.titleText.setText(context.getString(StringIds.savedNetworksTitle) + "");
            }
            else {
                holder.titleText.setText(context.getString(StringIds.otherNetworksTitle) + "");
            }
        }
        catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Matches the state string against DetailedState names. Take the sequence AUTHENTICATING then
     * DISCONNECTED: the first sets the flag and stores "AUTHENTICATING" as details, and the second
     * stores "Authentication Error" and clears the flag. The size check skips the update when the
     * selected index lies beyond the current list.
     */
    public void updateConnectionState(String state) {
        try {
            if (selectedPosition < networks.size()) {
                if (state.equalsIgnoreCase(NetworkInfo.DetailedState.AUTHENTICATING.toString()))
                    authenticating = true;

                if (authenticating && state.equalsIgnoreCase(NetworkInfo.DetailedState.DISCONNECTED.toString())) {
                    ((WifiNetworkItem) networks.get(selectedPosition)).setDetailsText("Authentication Error");
                    authenticating = false;
                } else if (state.equalsIgnoreCase(NetworkInfo.DetailedState.OBTAINING_IPADDR.toString()))
                    ((WifiNetworkItem) networks.get(selectedPosition)).setDetailsText(context.getString(StringIds.obtainingIpAddress) + "");
                else
                    ((WifiNetworkItem) networks.get(selectedPosition)).setDetailsText(state + "");

                // Rebinds just the selected row, so its new details text appears without redrawing
                // the list.
                notifyItemChanged(selectedPosition);
            }
        }
        catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Only swaps the list reference; the displayed rows change only once the caller notifies the
     * adapter.
     */
    public void setNetworks(List networks) {
        this.networks = networks;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView binds nothing.
        return (networks == null) ? 0 : networks.size();
    }

    @Override
    public int getItemViewType(int position) {
        int networkType = ((WifiNetworkItem) networks.get(position)).getNetworkType();
        // Type 0 gives an item row; every other network type becomes a header.
        return (networkType != placeholderType) ? viewTypeHeader: viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder)
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        else if (holder instanceof ItemViewHolder)
            bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        try {
            // Relies on the id that bindItemViewHolder set, so the click resolves to the item
            // bound in that row.
            selectedPosition = v.getId();
            selectedSsid = ((WifiNetworkItem) networks.get(v.getId())).getSsid();
            ((WiFiCenter)context).onRowClick(v);
        }
        catch (Exception e) {
            // A context that is not WiFiCenter makes the cast fail; that exception is caught and
            // logged here after the selection fields were already updated.
            Logger2.logError(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the header type inflates the item layout.
        if (viewType == viewTypeHeader) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.headerLayout, parent, false);
            return new HeaderViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemLayout, parent, false);
        return new ItemViewHolder(v);
    }
}
