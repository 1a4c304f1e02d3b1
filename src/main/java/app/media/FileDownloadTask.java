/*
 * Downloads one remote file into the video cache directory under the name after the URL's last
 * "/". The background step sends a HEAD request that also records the expected size in the static
 * contentLength; prepareFile uses that size to decide whether to empty the cache, then creates an
 * empty target file, and FileUtils copies the URL into it with 30-second timeouts. The static
 * fields are shared by every instance, so concurrent tasks overwrite each other's size and
 * eviction lists.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

import app.permission.StoragePaths;

import app.license.PlaybackHelper;

public class FileDownloadTask extends AsyncTask {

	URL url = null;

	String status = "";

	File downloadedFile;

	static File[] cachedFiles;

	static ArrayList protectedNames = new ArrayList();

	static long contentLength=0;

	String sourceUrl;

	/**
	 * A malformed URL leaves both url and sourceUrl null; downloadFile then throws on sourceUrl,
	 * catches it and reports "fail".
	 */
	public FileDownloadTask(Context context, String fileSourceUrl) {
		try {
			url = new URL(fileSourceUrl);
			this.sourceUrl=fileSourceUrl;
		} catch (MalformedURLException e) {
			Logger2.logError(e);
		}

	}

	private static File prepareFile(String name) {
		File imageName = null;
		boolean hasDeletionHappened = false;
		try {
			// Eviction starts when the download would overflow the cache: with a maximum of 500, a
			// content length of 100 and a directory size of 450, 450 > 400, so files are deleted.
			// getContentLength gives -1 for an unknown size, which raises the limit by one.
			if (PlaybackHelper.getStorageDirectorySize() > (SureVideoSettings.getInstance().getMaxCacheSize() - contentLength)) {
				Logger2.logInfo("Cache Memory Full");
				if (!MainActivity.playlistPaths.isEmpty()) {

					FileDownloadTask.protectedNames.clear();
					for (Iterator<String> iterator = MainActivity.playlistPaths.iterator(); iterator.hasNext();) {
						String path = iterator.next();
						// Playlist paths starting with http, rtp or rtsp protect the cached file
						// that has the same last path segment from deletion.
						if (path.startsWith("http") || path.startsWith("rtp") || path.startsWith("rtsp")) {

							String file = path.substring(path.lastIndexOf("/") + 1, path.length());
							FileDownloadTask.protectedNames.add(file);
						}

					}

					FileDownloadTask.cachedFiles = new File(StoragePaths.getVideoCacheDir()).listFiles();

					if (FileDownloadTask.cachedFiles != null && FileDownloadTask.cachedFiles.length > 0) {
						int fileCount = FileDownloadTask.cachedFiles.length;

						for (int i = 0; i < fileCount; i++) {
							File file = FileDownloadTask.cachedFiles[i];
							if (file.exists() && file.canRead()) {
								int lastIndexOf = file.getAbsolutePath().lastIndexOf("/");
								String substring = file.getAbsolutePath().substring(lastIndexOf + 1,
										file.getAbsolutePath().length());

								if (!FileDownloadTask.protectedNames.contains(substring)) {
									Logger2.logInfo("Deleting file " + file.getAbsolutePath());
									// Holds only the outcome of the latest delete, so the retry
									// below runs when the last file tried was removed; if nothing
									// is deleted, or playlistPaths is empty, null is returned.
									hasDeletionHappened = file.delete();
								}
							}

						}

						if (hasDeletionHappened) {
							imageName = prepareFile(name);
						}
					}
				}
			} else {
				// Any older file with the same name is replaced by a new empty one, which is
				// returned only if it exists and can be written.
				File file = new File(StoragePaths.getVideoCacheDir() + name);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				boolean valid = file.exists();
				boolean writeAccess = file.canWrite();
				if (!writeAccess){
					file.setWritable(true, true);
					writeAccess = file.canWrite();
				}
				if (writeAccess && valid) {
					imageName = file;
				}
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}

		return imageName;

	}

	public static boolean isFileAvailable(URL serverUrl) {

		boolean isServerFilePresent;
		try {
			// setFollowRedirects is static, so it turns off redirects for every later
			// HttpURLConnection in the process; a redirect reply is not 200 and counts as absent.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
			connection.setRequestMethod("HEAD");
			contentLength = connection.getContentLength();
			Logger2.logInfo("Downloading file size: "+contentLength);

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				isServerFilePresent = true;
			} else {
				isServerFilePresent = false;
			}
		} catch (Exception e) {
			isServerFilePresent = false;
		}
		return isServerFilePresent;
	}

	protected String downloadFile(String... params) {

				try {
					 int lastIndexOf = this.sourceUrl.lastIndexOf("/");
					 String substring = this.sourceUrl.substring(lastIndexOf + 1, this.sourceUrl.length());
					 if(isFileAvailable(this.url)){

					 	downloadedFile = prepareFile(substring);

					 	if (downloadedFile != null) {
					 		FileUtils.copyURLToFile(url, downloadedFile, 30000, 30000);
					 		status = "success";
					 	} else {
					 		status = "fail";
					 	}
					 } else{

					 	// Here status keeps its initial empty value, which onDownloadDone logs as
					 	// a failure.
					 	Logger2.logInfo("File does not exist on server");
					 }
				} catch (Exception e) {
					Logger2.logError(e);
					status = "fail";
				}

		return status;
	}

	protected void onDownloadDone(String resultStatus) {
		super.onPostExecute(resultStatus);
		Logger2.logInfo(resultStatus.equalsIgnoreCase("success") ? "Download completed!!" : "Download Failed!!");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.downloadFile();
	}

	@Override
	protected void onPostExecute(Object string) {
		this.onDownloadDone((String) string);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
