/*
 * Gives preference screens a custom toolbar layout with a title, a close button, a back icon and a
 * search icon, but only when the app's package name contains one of four substrings. For any other
 * package this class sets no content view of its own. The created activity and its toolbar views
 * are kept in static fields, so they always refer to the most recently created instance. Both the
 * search icon and the search menu item open MainSearchActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ids.ResourceIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.settings.Logger2;
import app.settings.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class PreferenceActivityWithToolbar extends AppCompatPreferenceActivity implements Toolbar.OnMenuItemClickListener {

	public Toolbar toolbar;
	public static PreferenceActivityWithToolbar instance;
	public static TextView titleView;
	public static ImageView navIcon;
	public static ImageView searchIcon;
	public static Button closeButton ;
	public static List pendingItems = new ArrayList();
	public static int modeMain = 1;
	public static ArrayList MainItems = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the package check, so instance points at this activity even when no toolbar
		// is built.
		instance = this;

		try {
			if (getPackageName().contains("surevideo") || getPackageName().contains("surelock") || getPackageName().contains("surefox") || getPackageName().contains("com.nix")){

				setContentView(LayoutIds.toolbar);
				AppHelper.applyInsetsToContent(PreferenceActivityWithToolbar.this);

				titleView = (TextView)findViewById(ViewIds.title);
				closeButton = (Button)findViewById(ViewIds.close);
				// Finishes the open search activity, if there is one, before going back from this
				// screen.
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(MainSearchActivity.instance != null){
							MainSearchActivity.instance.closeActivity();
						}
						onBackPressed();
					}
				});

				// Of the four matching packages, the close button is hidden only for a package
				// matched by the first substring alone.
				if(!getPackageName().contains("surelock") && !getPackageName().contains("surefox") && !getPackageName().contains("com.nix"))
					closeButton.setVisibility(View.GONE);

				navIcon = (ImageView)findViewById(ViewIds.back);
				navIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (getPackageName().contains("surevideo") || getPackageName().contains("surelock") || getPackageName().contains("surefox") ||
								getPackageName().contains("com.nix")){
							onBackPressed();
						}
					}
				});

				searchIcon = (ImageView)findViewById(ViewIds.search);
				if (getPackageName().contains("com.nix")){
					searchIcon.setVisibility(View.GONE);
				} else {
					searchIcon.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View view) {

							final Intent intent = new Intent(PreferenceActivityWithToolbar
									.this, MainSearchActivity.class);
							// CLEAR_TOP brings an existing search activity in this task to the
							// front and closes the screens above it, instead of stacking a second
							// one.
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}


					});
				}

			}
		}
		catch (Exception e) {
			// Any failure, such as a view missing from the layout, is only logged, and the setup
			// stops at that point.
			Logger2.logError(e);
		}
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {

		String selectedMenuItem=null;
		try {
			// The item's text, not its id, is compared to the search label, and case is ignored.
			selectedMenuItem=item.toString();

			if (selectedMenuItem.equalsIgnoreCase(getString(ResourceIds.search))) {
				final Intent intent2 = new Intent(this, MainSearchActivity.class);
				startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}

		// Returning false leaves the click unconsumed, even after the search screen has been
		// started.
		return false;
	}
}
