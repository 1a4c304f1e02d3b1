package devices;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallaren.bluetoothmanager.MajorDeviceTypeSettings;

import java.util.ArrayList;
import java.util.List;

import res.ids.BluetoothIcons;

/**
 * The rows of the device type screen: a check mark per major device class. A tap toggles it and
 * updates the screen's select-all box.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private final Context context;
    private final List items;

    public DeviceListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ViewHolder(View view) {
            super(view);
            text = (CheckedTextView) view.findViewById(android.R.id.text1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BluetoothDeviceItem item = (BluetoothDeviceItem) items.get(position);
        holder.text.setText(item.getName());
        holder.text.setChecked(item.isSelected());
        int icon = item.getDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO ? BluetoothIcons.audioDevice
                : item.getDeviceClass() == BluetoothClass.Device.Major.COMPUTER ? BluetoothIcons.computer : BluetoothIcons.bluetooth;
        holder.text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                holder.text.setChecked(item.isSelected());
                if (context instanceof MajorDeviceTypeSettings) {
                    ((MajorDeviceTypeSettings) context).updateSelectAllState();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemSelected(boolean selected, int position) {
        ((BluetoothDeviceItem) items.get(position)).setSelected(selected);
    }

    /**
     * The classes the user deselected, each as the string of its number.
     */
    public List<String> getDeselectedTypes() {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            BluetoothDeviceItem item = (BluetoothDeviceItem) items.get(i);
            if (!item.isSelected()) {
                types.add(String.valueOf(item.getDeviceClass()));
            }
        }
        return types;
    }
}
