/*
 * Lists the paired Bluetooth devices with a selection mark each, so the user can choose which
 * device types to leave out. On creation, BluetoothClassFilter supplies the paired devices and the
 * saved type list. Every device whose class, as a string, appears in that list is marked
 * unselected, and the list is shown in a vertical RecyclerView through DeviceListAdapter. A
 * select-all row sets every item at once. updateSelectAllState derives the checkbox and the
 * three-state icon from the count of selected items. On back, the adapter's deselected types are
 * saved through PasswordStore.
 */
package com.zallaren.bluetoothmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.ArrayList;
import java.util.List;

import res.ids.BluetoothIcons;
import res.ids.LayoutIds;
import res.ids.ViewIds;

import app.bluetooth.BluetoothClassFilter;
import devices.BluetoothDeviceItem;
import devices.DeviceListAdapter;

import app.store.PasswordStore;

@SuppressWarnings("unchecked")
public class MajorDeviceTypeSettings extends Activity implements View.OnClickListener {

	private RecyclerView recyclerView;
	/**
	 * Static, and replaced on every onCreate. The adapter gets this same list, so selection
	 * changes made through it are what updateSelectAllState counts.
	 */
	private static List devices = new ArrayList<BluetoothDeviceItem>();
	private DeviceListAdapter adapter;
	private LinearLayout selectAllLayout;
	private CheckBox selectAllCheckBox;
	private ImageView selectAllImg;
	private String label = null;
	private int selectedIndex = -1;

    private ImageView logoImg;
    RelativeLayout rLwarningSlider;
    
    private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any failure during setup is logged and the activity stays open with whatever views were
		// set up before the failure.
		try {
			this.setContentView(LayoutIds.majorDeviceTypeSettings);
			
			initViews();
     
			context = this;
			
			devices = BluetoothClassFilter.getPairedDevices();
			List deviceItemList = BluetoothClassFilter.getDeviceTypeList(MajorDeviceTypeSettings.this);
			
			if (!AppHelper.isEmptyCollection(deviceItemList) && deviceItemList.size() > 0) {
				for (int i = 0; i < devices.size(); i++) {
		 			// The saved types are strings, so the device class is turned into its decimal
		 			// string first; a class of 1028 matches only the entry "1028".
		 			if (deviceItemList.contains(String.valueOf(((BluetoothDeviceItem)devices.get(i)).getDeviceClass())))
					{
		 				((BluetoothDeviceItem)devices.get(i)).setSelected(false);
					}
				}
			}
			
			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			adapter = new DeviceListAdapter(this, devices);
			recyclerView.setAdapter(adapter);
			
			updateSelectAllState();
			
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	

	private void initViews() {
		logoImg = (ImageView) findViewById(ViewIds.logoImage);
        rLwarningSlider =(RelativeLayout)findViewById(ViewIds.warningSlider);
        
		recyclerView = (RecyclerView) findViewById(ViewIds.deviceTypeList);
		selectAllLayout = (LinearLayout) findViewById(ViewIds.selectAllLayout);
		selectAllCheckBox = (CheckBox) findViewById(ViewIds.selectAllCheckBox);
		selectAllImg = (ImageView) findViewById(ViewIds.selectAllImage);
		
		selectAllLayout.setOnClickListener(this);
		
	}

	/**
	 * The checkbox holds the value the next select-all click will apply, not whether everything is
	 * selected. Example: 3 of 3 selected gives unchecked and the all-selected icon; 1 of 3 gives
	 * checked and the some-selected icon. An empty list counts 0 of 0, which lands in the
	 * all-selected branch.
	 */
	public void updateSelectAllState() {
		int count = 0;
		int size = devices.size();

		for (int i = 0; i < size; i++) {
			if (((BluetoothDeviceItem) devices.get(i)).isSelected())
				count++;
		}

		if (count == size) {
			selectAllCheckBox.setChecked(false);
			selectAllImg.setImageResource(BluetoothIcons.allSelected);
		} else {
			selectAllCheckBox.setChecked(true);
			if(count==0) {
				selectAllImg.setImageResource(BluetoothIcons.noneSelected);
			}else {
				selectAllImg.setImageResource(BluetoothIcons.someSelected);
			}
		}
	}
	
	public void backPress(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		// The deselected types are saved after super.onBackPressed, so they are stored as the
		// screen closes.
		PasswordStore.saveDeselectedTypes(MajorDeviceTypeSettings.this, adapter.getDeselectedTypes());
		
	}

	@Override
	public void onClick(View v) {
		// listCnt stays 0 when no adapter was created, so the select-all loop then does nothing.
		int listCnt = 0;
		DeviceListAdapter listAdapter = adapter;
		if (listAdapter != null) {
			listCnt = listAdapter.getItemCount();
		}
		switch (v.getId()) {
		
		case ViewIds.selectAllLayout:
			boolean checked = selectAllCheckBox.isChecked();
			
			for (int i = 0; i < listCnt; i++) {
				// Each item gets the checkbox's current value. Example: with all 3 selected the
				// box is unchecked, so every item becomes unselected.
				adapter.setItemSelected(checked, i);
			}
			// This flip is overwritten by updateSelectAllState below, which recomputes the box
			// from the new count.
			selectAllCheckBox.setChecked(!checked);
			// Redraws every row so the changed selections become visible.
			adapter.notifyDataSetChanged();

			updateSelectAllState();
			break;
		default:
			break;
		}
	}

}
