package ui.dialog;

import app.ids.LayoutIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.settings.Logger2;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Generic dialog for showing lists of items and their values.
 */
public class ItemListDialog extends Dialog {

	/**
	 * Set once in setupViews and reused by every showContent call.
	 */
	private TextView titleView;
	private LinearLayout itemContainer;
	/**
	 * Both buttons call this without a null check, so it must be set through showContent before
	 * either button can be pressed.
	 */
	public DialogCallback listener;

	/**
	 * Constructor for ItemListDialog.
	 * Initializes the dialog with custom style and layout.
	 */
	public ItemListDialog(Context context) {
		super(context, StyleIds.styleItemDialog);
		setContentView(LayoutIds.layoutItemDialog);
		
		// Initialize all the views and set up listeners
		setupViews();
	}

	/**
	 * Sets up all the dialog views and button click handlers.
	 * Finds views by ID and assigns click listeners to done/cancel buttons.
	 */
	private void setupViews() {
		// Back or outside-touch cancelling dismisses without calling onPositive or onNegative.
		setCancelable(true);
		titleView = (TextView) findViewById(ViewIds.titleText);

		Button done = (Button) findViewById(ViewIds.doneButton);
		Button cancel = (Button) findViewById(ViewIds.cancelButton);

		// Set up done button click listener
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The callback runs before dismiss, while the dialog is still showing.
				listener.onConfirm();  // Call positive action callback
				dismiss();
			}
		});

		// Set up cancel button click listener
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				listener.onCancel();  // Call negative action callback
				dismiss();
			}
		});

		// Get reference to linear layout that will contain all the list items
		itemContainer = (LinearLayout) findViewById(ViewIds.itemContainer);

	}

	/**
	 * Displays the dialog with the provided content and sets up the callback.
	 * Populates the dialog with title and item list, then shows the dialog.
	 * 
	 * @param content The content to display (title and item list)
	 * @param callback The callback to handle user actions
	 */
	public void showContent(DialogContent content, DialogCallback callback) {
		// Any failure is only logged; if it happens before show(), the dialog never appears.
		try {
			listener = callback;
			titleView.setText(content.getTitle());
			
			// Create and add each item row to the dialog
			for (int i = 0; i < content.getItems().size(); i++) {

				// Inflate a new row layout for each item
				View row = LayoutInflater.from(getContext()).inflate(LayoutIds.layoutItemRow, null, false);
				// Rows are appended to whatever the container already holds.
				itemContainer.addView(row);
				
				// Set up the label and value for this row
				TextView label = (TextView) row.findViewById(ViewIds.itemLabel);
				TextView value = (TextView) row.findViewById(ViewIds.itemValue);
				// Items and values are parallel lists: values needs at least as many entries as
				// items, and each entry must be a CharSequence.
				label.setText((CharSequence) content.getItems().get(i));
				value.setText((CharSequence) content.getValues().get(i));
	
			}
			
			show();
		} catch(Exception ex) {
			Logger2.logError(ex);
		}
	}


}
