package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;
import app.settings.AppHelper;
import app.settings.Logger2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public abstract class UsageAccessTranspActivity  extends Activity implements
View.OnClickListener  {

    public static String writeSettingsType = "configure_modify_system_permission";
    public static String overlayType = "display_over_other_apps_permission";
    public static String usageAccessType = "usage_access_permission";
    
    String requestType = "";
   
    protected TextView titleText;
    protected ImageView actionButton;
    protected ImageView iconView;
    protected ImageView closeButton;
    
    private Intent settingsIntent;
    private String action;
    private int messageResId;
    
    protected abstract int getIconResource();
    protected abstract String getTitleText();
    protected abstract void onActionStarted();
    
    private void configureRequest() {
        if(requestType == null) {
            return;
        }
       
        if(requestType.equalsIgnoreCase(writeSettingsType)) {
            action = "android.settings.action.MANAGE_WRITE_SETTINGS";
            settingsIntent = new Intent(action, Uri.parse("package:" + getPackageName()));
            messageResId = ResourceIds.write_settings_hint;
        }
        else if(requestType.equalsIgnoreCase(overlayType)) {
            action = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
            settingsIntent = new Intent(action, Uri.parse("package:" + getPackageName()));
            messageResId = ResourceIds.overlay_permission_hint;
        }
        else if(requestType.equalsIgnoreCase(usageAccessType)){
            action = "android.settings.USAGE_ACCESS_SETTINGS";
            settingsIntent = new Intent(action);
            messageResId = ResourceIds.usage_access_hint;
        }
    }

   
    @Override
    public void onClick(View v) {
        
       if(v.getId() == titleText.getId() || v.getId() == actionButton.getId() || v.getId() == iconView.getId()) {
           finish();
           try {
               startActivity(settingsIntent
                       .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                               | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                               | Intent.FLAG_ACTIVITY_CLEAR_TASK));
               onActionStarted();
           } catch(Exception e) {
               Logger2.logError(e);
           }
           if (getPackageName().equals("com.zallaren.surelock") || getPackageName().equals("com.zallaren.surefox") || getPackageName().equals("com.zallaren.surevideo")){
               Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
           }
       } else if(v.getId() == closeButton.getId()) {
           finish();
       }
        
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.usage_access_transp_layout);
        AppHelper.applyInsetsToContent(this);
        if(getIntent() != null) {
            requestType = (String) getIntent().getStringExtra("type");
        }
        
        iconView = (ImageView) findViewById(ViewIds.usage_access_icon);
        actionButton = (ImageView) findViewById(ViewIds.usage_access_action);
        closeButton = (ImageView) findViewById(ViewIds.usage_access_close);
        titleText = (TextView) findViewById(ViewIds.usage_access_title);
        titleText.setText(getTitleText());
        iconView.setImageResource(getIconResource());
        
        titleText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        configureRequest();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

}
