/*
 * Runs a background step that does nothing and returns null, then on the main thread asks
 * ExportBackupSettingsWorker to run now and reschedule, logging any failure.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;

import com.zallaren.surevideo.ExportBackupSettingsWorker;

import app.settings.Logger2;

public class BackupSettingsTask extends AsyncTask {

	final Context context;

	public BackupSettingsTask(Context context)
	{
		this.context=context;
	}

	protected String doBackup(String... params) {
		return null;
	}

	protected void onBackupDone(String result) {

		try{
			Logger2.logInfo("#Backup BackupImportedSettingsTask: onPostExecute called");
			ExportBackupSettingsWorker.runNowAndReschedule(context);
		}catch (Exception e) {
			Logger2.logError(e);
		}
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.doBackup();
	}

	@Override
	protected void onPostExecute(Object string) {
		// The null result from doInBackground arrives here and is cast to String, which a null
		// value passes.
		this.onBackupDone((String) string);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
