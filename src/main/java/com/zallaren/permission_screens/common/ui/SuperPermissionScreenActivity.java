/*
 * Base activity for permission screens whose layout, title styling and list adapter all depend on
 * an ApplyMode read from the SCREEN_TYPE_EXTRA intent extra. onCreate may first request
 * GET_ACCOUNTS, then initScreen picks the layout and fills permissionItems with grayed-out or
 * default statuses, and finally the subclass hook onScreenInit runs. Each onResume runs
 * onScreenResume and then refreshAdapter, which pushes permissionItems into the current adapter;
 * onActivityResult updates only the screen-capture entry. A new intent marks the screen for a
 * rebuild, which happens on the next onResume.
 */
package com.zallaren.permission_screens.common.ui;

import app.ids.ColorIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;
import app.permission.BuildFlags;
import app.permission.PermissionStatusMaps;
import app.settings.AppHelper;
import app.settings.Logger2;
import model.PermissionEvent;
import permissionscreen.ScreenCallbacks;
import manualsettings.ManualAdapter;
import permissionlist.PermissionAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class SuperPermissionScreenActivity extends AppCompatActivity implements ScreenCallbacks {

    /**
     * Static, so every instance shares it; it is set only when the intent carries a callFromNix
     * extra and otherwise keeps its last value.
     */
    public static Boolean callFromNix = false;

    public static String SCREEN_TYPE_EXTRA = "ScreenType";

    /**
     * grant permissions request code
     */
    protected final int requestCode = 100;

    /**
     * permission statuses
     */
    protected LinkedHashMap permissionItems;

    /**
     * screen state
     */
    protected PermissionStatusMaps.ApplyMode screenState = PermissionStatusMaps.ApplyMode.MANUAL_SETTINGS;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * When true, a successful result for requestCode shows a toast; resetToastFlag turns it off
     * again.
     */
    protected boolean showGrantToast = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    protected Handler handler = new Handler();

    protected abstract void onScreenInit();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for requestCode 100 are handled: RESULT_OK sets the screen-capture item to
        // GRAYED_OUT_ACTIVATED and any other result sets it to DISABLED. The list shows the change
        // once refreshAdapter runs from onResume.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (showGrantToast) {
                    Toast.makeText(this, ResourceIds.screenCaptureEnabled, Toast.LENGTH_SHORT).show();
                }
                PermissionEvent status = (PermissionEvent) permissionItems.get(PermissionStatusMaps.PermissionType.ALLOW_SCREEN_CAPTURE);
                status.setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
            } else {
                PermissionEvent status = (PermissionEvent) permissionItems.get(PermissionStatusMaps.PermissionType.ALLOW_SCREEN_CAPTURE);
                status.setState(PermissionStatusMaps.PermissionState.DISABLED);
            }
        }
    }

    protected abstract void onDone();

    private void initScreen() {
        try {
            // A missing or unknown extra makes valueOf throw; the error is logged and screenState
            // keeps its previous value, which is MANUAL_SETTINGS on first creation, so the manual
            // layout is chosen.
            String screenTypeStr = getIntent().getStringExtra(SCREEN_TYPE_EXTRA);
            screenState = PermissionStatusMaps.ApplyMode.valueOf(screenTypeStr);
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        // initialize screen state
        setContentView(
                screenState.equals(PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS) ||
                        screenState.equals(PermissionStatusMaps.ApplyMode.ON_APPLIED_SETTINGS)
                        ? LayoutIds.layoutApplied
                        : LayoutIds.layoutManual);
        AppHelper.applyInsetsToContent(this);

        recyclerView = (RecyclerView) findViewById(ViewIds.permissionList);
        layoutManager = new LinearLayoutManager(this.getApplicationContext());
        if (getIntent().hasExtra("callFromNix")) {
            callFromNix = getIntent().getExtras().getBoolean("callFromNix", false);
        }
        recyclerView.setLayoutManager(layoutManager);

        // The list handed to the adapters starts empty; the shown statuses arrive later through
        // setStatuses in refreshAdapter.
        ArrayList items = new ArrayList();

        String title = "";
        // The title is chosen from substrings of the package name; if none matches, it stays
        // empty.
        if (getPackageName().contains("nix")) {
            title = getString(ResourceIds.nixPermissionTitle);
        } else if (getPackageName().contains("surelock")) {
            title = getString(ResourceIds.permissionTitle).replace("$", "SureLock");
        } else if (getPackageName().contains("surefox")) {
            title = getString(ResourceIds.permissionTitle).replace("$", "SureFox");
        } else if (getPackageName().contains("surevideo")) {
            title = getString(ResourceIds.permissionTitle).replace("$", "SureVideo");
        }
        setTitle(title);

        RecyclerView.Adapter adapter;
        // Each mode picks both the status map and the adapter type; getManualAdapter and
        // getPermissionAdapter cast the current adapter, so the mode must still match the adapter
        // set here.
        if (screenState.equals(PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS)) {
            // initialize permissions statuses
            this.permissionItems = PermissionStatusMaps.createGrayedOutStatuses();
            adapter = new PermissionAdapter(items, this);
        } else if (screenState.equals(PermissionStatusMaps.ApplyMode.MANUAL_SETTINGS)) {
            // initialize permissions statuses
            this.permissionItems = PermissionStatusMaps.createDefaultStatuses();
            adapter = new ManualAdapter(items, this);
        } else if (screenState.equals(PermissionStatusMaps.ApplyMode.ON_APPLIED_SETTINGS)) {
            // initialize permissions statuses
            this.permissionItems = PermissionStatusMaps.createGrayedOutStatuses();
            adapter = new PermissionAdapter(items, this);
        } else {
            return;
        }
        recyclerView.setAdapter(adapter);
    }

    protected ManualAdapter getManualAdapter() {
        return (ManualAdapter) recyclerView.getAdapter();
    }

    protected PermissionAdapter getPermissionAdapter() {
        return (PermissionAdapter) recyclerView.getAdapter();
    }

    /**
     * Must run after screenState is set. It also wires the close button to finish(); the button is
     * visible only in MANUAL_SETTINGS, the header turns black on load, and the applied mode gets
     * the headerBackground color.
     */
    protected void setTitle(final String text) {
        TextView titleTextView = (TextView) findViewById(ViewIds.titleText);
        final ImageView titleCloseButton = (ImageView) findViewById(ViewIds.closeButton);
        final LinearLayout header = (LinearLayout) findViewById(ViewIds.header);
        titleCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperPermissionScreenActivity.this.finish();
            }
        });

        int titleTextColor;
        if (screenState.equals(PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS)) {
            titleCloseButton.setVisibility(View.GONE);
            titleTextColor = ContextCompat.getColor(getApplicationContext(), ColorIds.titleTextColor);
            header.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
        } else if (screenState.equals(PermissionStatusMaps.ApplyMode.MANUAL_SETTINGS)) {
            titleTextColor = ContextCompat.getColor(getApplicationContext(), ColorIds.titleTextColor);
            titleCloseButton.setVisibility(View.VISIBLE);
        } else {
            titleCloseButton.setVisibility(View.GONE);
            titleTextColor = ContextCompat.getColor(getApplicationContext(), android.R.color.black);
            header.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), ColorIds.headerBackground));
        }

        titleTextView.setTextColor(titleTextColor);
        titleTextView.setText(text);
    }

    public void onDoneButtonClick(View view) {
        onDone();
    }

    protected Runnable resetToastFlag = new Runnable() {
        @Override
        public void run() {
            showGrantToast = false;
        }
    };

    /**
     * Set by onNewIntent so that the next onResume rebuilds the screen once from the new intent.
     */
    boolean intentChanged = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which initScreen reads on the following
        // onResume; onScreenInit runs right away, before that rebuild.
        intentChanged = true;
        setIntent(intent);
        onScreenInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // GET_ACCOUNTS is requested with code 1 only when READ_CONTACTS is already granted;
            // any failure is logged and the screen is still built.
            if (BuildFlags.requiresGetAccounts) {
                boolean contactPermissionGranted = AppHelper.isPermissionGranted(this, Manifest.permission.READ_CONTACTS);

                if (contactPermissionGranted && !AppHelper.isPermissionGranted(this, Manifest.permission.GET_ACCOUNTS)) {
                    Logger2.logInfo("request Permission - GET_ACCOUNTS");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            1);
                }
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        // initScreen must run before onScreenInit, so that the layout, permissionItems and the
        // adapter exist.
        initScreen();
        onScreenInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (intentChanged) {
            intentChanged = false;
            initScreen();
        }

        // Subclass resume work runs before refreshAdapter, so any status changes it makes show up
        // in the same pass.
        onScreenResume();

        refreshAdapter();
    }

    protected abstract void onScreenResume();

    public void refreshAdapter() {
        RecyclerView.Adapter adapter;
        // Both grayed-out modes use PermissionAdapter; any other state returns without refreshing.
        if (screenState.equals(PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS) || screenState.equals(PermissionStatusMaps.ApplyMode.ON_APPLIED_SETTINGS)) {
            getPermissionAdapter().setStatuses(PermissionStatusMaps.valuesOf(permissionItems));
            adapter = getPermissionAdapter();
        } else if (screenState.equals(PermissionStatusMaps.ApplyMode.MANUAL_SETTINGS)) {
            getManualAdapter().setStatuses(PermissionStatusMaps.valuesOf(permissionItems));
            adapter = getManualAdapter();
        } else {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
