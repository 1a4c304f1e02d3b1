/*
 * Lists permission items in a RecyclerView, one row each, and gathers the items the user ticks
 * into a selection list read back through getSelectedPermissions. Each bind checks grant status. A
 * row whose permissions are all granted is shown ticked, greyed and disabled. Any other row gets
 * its original colours back and a checkbox listener that adds the item to the selection or removes
 * it. The compact flag only picks which row layout is inflated.
 */
package permissions;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.settings.AppHelper;
import app.settings.PermissionUtils2;

import android.Manifest;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallaren.apermission.RunTimePermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter {

    private boolean compact;

    private List<PermissionItem> permissions;
    private RunTimePermissionActivity activity;
    /**
     * Returned as is rather than copied, so the caller sees later ticks and unticks.
     */
    private List<PermissionItem> selected;

    public List<PermissionItem> getSelectedPermissions() {
        return selected;
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;

        private CheckBox checkBox;
        private ImageView iconView;
        private ColorStateList titleColors;
        private ColorStateList descriptionColors;
        private ColorStateList checkBoxTint;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.titleText);
            descriptionView = itemView.findViewById(ViewIds.descriptionText);
            checkBox = itemView.findViewById(ViewIds.permissionCheckbox);
            iconView = itemView.findViewById(ViewIds.permissionIcon);
            // The layout's own colours and tint are saved once per holder, so an enabled bind can
            // restore them when the holder last showed a greyed row.
            titleColors = titleView.getTextColors();
            descriptionColors = descriptionView.getTextColors();
            checkBoxTint = checkBox.getButtonTintList();

        }

        public void bind(final PermissionItem item) {
            titleView.setText(item.getTitle());
            descriptionView.setVisibility(item.getDescription() == null ? View.GONE : View.VISIBLE);
            descriptionView.setText(item.getDescription());
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            // A recycled row still holds the listener of the item it showed before.
            checkBox.setOnCheckedChangeListener(null);
            // Icon ids of 0 or less leave the image view unchanged.
            if (item.getIconResId() > 0) {
                iconView.setImageResource(item.getIconResId());
            }

            // Every permission in the list must be granted for the row to be disabled. A single
            // missing one keeps it enabled, and an empty list counts as granted.
            boolean alreadyGranted = true;
            for (String drawPermission : item.getPermissionList()) {
                if (!AppHelper.isPermissionGranted(activity, drawPermission)) {
                    alreadyGranted = false;
                }
            }

            checkBox.setEnabled(!alreadyGranted);
            // The whole row is enabled or disabled along with its checkbox.
            itemView.setEnabled(checkBox.isEnabled());
            if (checkBox.isEnabled()) {
                titleView.setTextColor(titleColors);
                descriptionView.setTextColor(descriptionColors);
                checkBox.setButtonTintList(checkBoxTint);
                // The initial state is set before this item's listener is attached, so it is not
                // added to selected here; a row scrolled back into view keeps the user's tick.
                checkBox.setChecked(selected.contains(item) || PermissionUtils2.hasAllPermissions(activity, item.getPermissionList().toArray(new String[]{})));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Items whose primary permission is WRITE_SECURE_SETTINGS or
                        // SYSTEM_ALERT_WINDOW can be ticked but never enter the selection.
                        if (item.getPermission().equals(Manifest.permission.WRITE_SECURE_SETTINGS) || item.getPermission().equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
                            return;
                        if (isChecked) {
                            selected.add(item);
                        } else {
                            selected.remove(item);
                        }
                    }
                });
            } else {
                // Fully granted rows are forced ticked and greyed; with no listener attached, this
                // leaves the selection alone.
                checkBox.setChecked(true);
                titleView.setTextColor(Color.GRAY);
                descriptionView.setTextColor(Color.GRAY);
                checkBox.setButtonTintList(ColorStateList.valueOf(Color.GRAY));
            }
            // Tapping anywhere on the row flips an enabled checkbox, which goes through the same
            // listener; disabled rows ignore taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isEnabled()) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
        }
    }

    public PermissionAdapter(RunTimePermissionActivity activity, List<PermissionItem> permissions, boolean compact) {
        super();
        this.compact = compact;
        this.permissions = permissions;
        this.activity = activity;
        this.selected = new ArrayList<>();
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type is ignored, and every row uses the one layout chosen by compact.
        View view = LayoutInflater.from(parent.getContext()).inflate(compact ? LayoutIds.layoutCompact : LayoutIds.layoutFull, parent, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null item list shows as empty.
        return permissions == null ? 0 : permissions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPermission((PermissionViewHolder) viewHolder, i);
    }

    public void bindPermission(PermissionViewHolder holder, int position) {
        holder.bind(permissions.get(position));
    }
}
