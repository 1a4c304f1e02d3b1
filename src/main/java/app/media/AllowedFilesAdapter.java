/*
 * Binds each AllowedFiles entry to a row showing its path, an optional custom name, a selection
 * checkbox and an icon. The stored path has its storage placeholder replaced before it is shown,
 * checked as a directory and used to pick the default icon. A checkbox change writes the selection
 * back into the entry and passes SureVideoSettings' selected count to
 * AllowedFilesList.updateSelectionButtons. The edit icon casts the context to AllowedFilesList to
 * open its name dialog, so the adapter must be built with that activity as its context.
 */
package app.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallaren.surevideo.AllowedFilesList;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.importexport.AllowedFiles;

import app.settings.AppHelper;

import java.io.File;
import java.util.List;

public class AllowedFilesAdapter extends ArrayAdapter {
	LayoutInflater inflater;
	private Context context;
	
	public AllowedFilesAdapter(Context context, int resource, List files)
	{
		super(context, resource, files);
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own listeners bound to this position.
		View view=inflater.inflate(R.layout.row, null);
		LinearLayout openDir=(LinearLayout) view.findViewById(R.id.openDir);
		LinearLayout editName=(LinearLayout) view.findViewById(R.id.lin_editName);
		final CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkDir);
		TextView dirPath=(TextView) view.findViewById(R.id.dirPath);
		TextView customName=(TextView)view.findViewById(R.id.tvCustomName);
		ImageView dirImage=(ImageView) view.findViewById(R.id.dirImage);
		ImageView editNameIcon=(ImageView)view.findViewById(R.id.iveditName);
		String strPath=((AllowedFiles)getItem(position)).toString();
		
		strPath= PlayListDetails.replaceStoragePlaceholder(strPath);
		
		dirPath.setText(strPath);
		checkBox.setChecked(((AllowedFiles)getItem(position)).isSelected());
		File file = new File(strPath);
		// Only paths that are not existing directories can be renamed: a file, or a path that does
		// not exist, shows the edit-name area.
		editName.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);
		
		// An empty custom name or the marker "$$" (compared ignoring case) both mean no custom
		// name: the path is then shown in black on up to two lines; otherwise the custom name is
		// shown and the path drops to one line in primary_50.
		if(AppHelper.isEmptyString(((AllowedFiles)getItem(position)).getCustomPathName()) || (((AllowedFiles)getItem(position)).getCustomPathName().equalsIgnoreCase("$$")))
		{
			customName.setVisibility(View.GONE);
			dirPath.setMaxLines(2);
			// Context.getColor(int) exists only from API 23 (M), so older versions read the colour
			// through Resources.
			dirPath.setTextColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.M 
					? context.getResources().getColor(R.color.black)
				    : context.getColor(R.color.black));
		}
		else
		{
			customName.setVisibility(View.VISIBLE);
			customName.setText(((AllowedFiles)getItem(position)).getCustomPathName());
			dirPath.setTextColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.M 
					? context.getResources().getColor(R.color.primary_50)
					: context.getColor(R.color.primary_50));
			dirPath.setMaxLines(1);
			
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				((AllowedFiles)getItem(position)).isSelected(arg1);
				AllowedFilesList.updateSelectionButtons(SureVideoSettings.getInstance().countSelectedAllowedFiles());				
				
			}
		});
		
		openDir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggling the box fires its change listener above, so a tap on the row area
				// updates the entry and the selection buttons just as a tap on the box does.
				checkBox.setChecked(!checkBox.isChecked());
				
			}
		});
		
		editNameIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AllowedFilesList)context).showCustomNameDialog(((AllowedFiles)getItem(position)).getPath(), ((AllowedFiles)getItem(position)).getCustomPathName());
				
			}
		});
		
	    String customIconPath = ((AllowedFiles)getItem(position)).getCustomIconPath();
        // Only null or a string of exactly one space selects the default icon at once; any other
        // value is first tried as an image file path.
        if (customIconPath == null || customIconPath.equals(" ")) {
        	dirImage.setImageDrawable(SureVideoSettings.getInstance().getFileIcon(strPath, getContext()));
        }
        else {
            // If the custom icon cannot be loaded, the default icon for the path is used.
            try {
            	Drawable customIcon = Drawable.createFromPath(customIconPath);
            	dirImage.setImageDrawable(customIcon != null ? customIcon : SureVideoSettings.getInstance().getFileIcon(strPath, getContext()));
            }
            catch (Exception ex) {
            	dirImage.setImageDrawable(SureVideoSettings.getInstance().getFileIcon(strPath, getContext()));
            }
        }
		
		return view;
	}
	
}
