package ui.dialog;

import java.util.ArrayList;

/**
 * Data class for storing dialog content information.
 * Contains the title and parallel lists of items and values.
 */
public class DialogContent {
	// Title of the dialog
	private String title;
	
	/**
	 * Raw lists stored by reference, so later changes by the caller show through the getters.
	 */
	private ArrayList items;   // List of item labels/keys
	/**
	 * Index i here pairs with index i in items; the dialog iterates over items, so extra values
	 * are ignored.
	 */
	private ArrayList values;  // List of corresponding values
	
	/**
	 * Gets the dialog title.
	 * 
	 * @return The title string
	 */
	public String getTitle() {
		// Null until setTitle is called, as are both lists.
		return title;
	}
	
	/**
	 * Gets the list of items for the dialog.
	 * 
	 * @return ArrayList containing item labels
	 */
	public ArrayList getItems() {
		return items;
	}
	
	/**
	 * Gets the list of values corresponding to the items.
	 * 
	 * @return ArrayList containing corresponding values
	 */
	public ArrayList getValues() {
		return values;
	}
	
	/**
	 * Sets the dialog title.
	 * 
	 * @param title The title string to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Sets the list of items for the dialog.
	 * 
	 * @param items ArrayList containing item labels
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	/**
	 * Sets the list of values corresponding to the items.
	 * 
	 * @param values ArrayList containing corresponding values
	 */
	public void setValues(ArrayList values) {
		this.values = values;
	}
}
