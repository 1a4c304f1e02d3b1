package com.zallaren.apermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.PermissionStrings;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;
import permissions.PermissionAdapter;
import permissions.PermissionItem;
import permissions.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the runtime permission groups the app declares, each with a check box; granted groups are
 * shown checked and grey. "OK" asks the system for the checked ones, then the screen returns to
 * the permission checklist (request 103), which reads the new states on resume.
 */
public class RunTimePermissionActivity extends AppCompatActivity {

    /**
     * The storage permissions. Not the media ones: AppHelper.isPermissionGranted counts those as
     * granted, so asking for them would never reach the system dialog.
     */
    public static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] STORAGE_PERMISSIONS = storagePermissions;
    public static String[] requiredPermissions = storagePermissions;
    public static String[] downloadPermissions = storagePermissions;

    /** Permission name to the name of its group, as shown to the user. */
    public static Map<String, String> permissionNames;

    public static List permissionItems;

    private static PermissionActivity permissionActivity;

    private PermissionAdapter adapter;

    private static final String[][] GROUPS = {
            {"Storage", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {"Videos", Manifest.permission.READ_MEDIA_VIDEO},
            {"Music and audio", Manifest.permission.READ_MEDIA_AUDIO},
            {"Photos", Manifest.permission.READ_MEDIA_IMAGES},
            {"Location", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {"Camera", Manifest.permission.CAMERA},
            {"Contacts", Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS},
            {"Phone", Manifest.permission.READ_PHONE_STATE},
            {"Call logs", Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG},
            {"SMS", Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
            {"Notifications", Manifest.permission.POST_NOTIFICATIONS}};

    public static void initPermissionNames() {
        permissionNames = new HashMap<>();
        for (String[] group : GROUPS) {
            for (int i = 1; i < group.length; i++) {
                permissionNames.put(group[i], group[0]);
            }
        }
    }

    public static void createPermissionItems() {
        permissionItems = new ArrayList<PermissionItem>();
    }

    /**
     * One item per group of the runtime permissions that the app declares and that this Android
     * version has.
     */
    public static void loadPermissionItems(Context context) {
        if (permissionItems == null) {
            createPermissionItems();
        }
        permissionItems.clear();
        Set<String> declared = new LinkedHashSet<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        List<String> runtime = Arrays.asList(PermissionUtils2.runtimePermissions);
        for (String[] group : GROUPS) {
            List<String> members = new ArrayList<>();
            for (int i = 1; i < group.length; i++) {
                if (runtime.contains(group[i]) && declared.contains(group[i]) && appliesToThisVersion(group[i])) {
                    members.add(group[i]);
                }
            }
            if (!members.isEmpty()) {
                PermissionItem item = new PermissionItem();
                item.setTitle(group[0]);
                item.setPermission(members.get(0));
                item.setPermissionList(members);
                permissionItems.add(item);
            }
        }
    }

    private static boolean appliesToThisVersion(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return !Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    && !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
        }
        return !PermissionUtils2.isMediaPermission(permission);
    }

    public static void resetState() {
        permissionItems = null;
        permissionActivity = null;
    }

    public static void setPermissionActivity(PermissionActivity activity) {
        permissionActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFirstLaunch = getIntent().getBooleanExtra("isFirstLaunch", false);
        if (permissionNames == null) {
            initPermissionNames();
        }
        loadPermissionItems(this);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(PermissionStrings.runtimePermissionsRequired);
        layout.addView(title);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new SpacingItemDecoration(padding / 2));
        adapter = new PermissionAdapter(this, permissionItems, !isFirstLaunch);
        list.setAdapter(adapter);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
        layout.addView(okButton);
        setContentView(layout);
        AppHelper.applyInsetsToContent(this);
    }

    private void onOkClick() {
        List<String> requested = new ArrayList<>();
        for (PermissionItem item : adapter.getSelectedPermissions()) {
            for (String permission : item.getPermissionList()) {
                if (!AppHelper.isPermissionGranted(this, permission)) {
                    requested.add(permission);
                }
            }
        }
        if (requested.isEmpty() || !PermissionUtils.requestPermissions(this, requested.toArray(new String[0]))) {
            close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        close();
    }

    private void close() {
        setResult(Activity.RESULT_OK);
        if (permissionActivity != null) {
            permissionActivity.refreshAdapter();
        }
        finish();
    }
}
