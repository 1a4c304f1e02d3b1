package com.zallaren.common.ui;

import app.ids.ResourceIds;
import app.logging.LogBook;
import app.settings.AppHelper;
import app.settings.Logger2;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * DownloadFileAsync
 *
 * Asynchronously download an APK file
 */
public class DownloadFileTask extends AsyncTask
{
	private Context context;
	public static String resultMessage;
	public boolean downloading;
	String targetName;
	
	DownloadFileTask(Context context, String targetName)
	{
		this.context = context;
		this.targetName = targetName;
		this.downloading = true;
		this.resultMessage = context.getString(ResourceIds.download_not_started);
	}
	
	/**
	 * This is the method called on the background thread.
	 * 
	 * Downloads a file to the storage directory.
	 */
    protected String downloadFile(String... values)
    {
        try
        {
        	LogBook.log("DownloadFileAsync", 0, 0);
            URL url = new URL(values[0]);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(30000);
            connection.connect();

            // Get file size in order to track progress
            int length = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(AppHelper.getStorageDirectory() + "/" + values[1]);

            byte data[] = new byte[1024];
            long total = 0;

            // Write file to storage
            int count = 0;
            while(downloading && (count = input.read(data)) != -1)
            {
                total += count;

                // Notify main thread of current progress
                publishProgress(new String[]{"" + (int) ((total * 100) / length)});

                // Write to storage
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            
            resultMessage = context.getString(ResourceIds.download_complete);
        }
        catch (Exception e)
        {
			if(LicenseKeyInfo.progressDialog != null){
            	LicenseKeyInfo.progressDialog.dismiss();
			}
			boolean isHelper = InstallEnterpriseAgent.APK_NAME.equalsIgnoreCase(targetName);
			if(isHelper) {
				InstallEnterpriseAgent.installed = true;
			}
            resultMessage = "" +  context.getString(ResourceIds.download_failed)+" "+ (isHelper ? context.getString(ResourceIds.enterprise_agent_label) : context.getString(ResourceIds.application_label)) + context.getString(ResourceIds.download_retry_hint);
        } finally{
			boolean isHelper = InstallEnterpriseAgent.APK_NAME.equalsIgnoreCase(targetName);
			if(isHelper) {
				InstallEnterpriseAgent.installed = true;
			}
        }
        
        return resultMessage;
    }
    /**
	 * This is the method called after downloadFile() is finished.
	 * 
	 * Initiates installation of the downloaded APK file
	 */
	protected void handleResult(String result)
	{
    	if(LicenseKeyInfo.progressDialog != null){
        LicenseKeyInfo.progressDialog.dismiss();
    	}
		if(result.equals(context.getString(ResourceIds.download_complete)))
    {
        // install APK
        LicenseKeyInfo.installApk(context,this.targetName);
        
        try
        {
            // Remember the APK while installing apps from unknown sources is not allowed
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 0)
            {
                LicenseKeyInfo.pendingApkName = this.targetName;
            }
        }
        catch (Settings.SettingNotFoundException e)
        {
            Logger2.logError(e);
        }
    }
    else
    {
        // Report download errors to the user
        LicenseKeyInfo.showMessageDialog(context, result);
    }
	}
    
    /**
	 * This is the method called after a call to publishProgress().
	 * 
	 * Updates the progress dialog with the current progress.
	 */
	protected void reportProgress(String... values)
	{
		if(LicenseKeyInfo.progressDialog != null)
		{
			LicenseKeyInfo.progressDialog.setProgress(Integer.parseInt(values[0]));
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return downloadFile(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResult((String) result);
	}

    /**
	 * This is the method called on the main thread right before downloadFile() starts.
	 * 
	 * Creates a progress dialog for reporting download progress.
	 */
    @Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		LicenseKeyInfo.showProgressDialog(context);
	}

	@Override
	protected void onProgressUpdate(Object[] values)
	{
		reportProgress((String[]) values);
	}
}
