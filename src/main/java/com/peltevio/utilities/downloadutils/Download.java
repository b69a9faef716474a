/*
 * Runs one tour download on its own thread: it fetches the tour's zip archive over HTTP, resumes
 * from the bytes already on disk, then unpacks it, updates the tour record from the unpacked JSON
 * and fetches a cover image. Each phase is reported to the DownloadListener in order: connecting,
 * started, periodic progress, downloaded, unzipping, then finished, or else paused or error. Other
 * threads steer the worker through pauseProcess, blockProcess and unBlockProcess, which set
 * volatile flags that the copy loop reads. processStatus tells pauseProcess whether the loop will
 * notice the pause flag or the thread must be interrupted.
 */
package com.peltevio.utilities.downloadutils;

import com.peltevio.api.Peltevio;
import com.peltevio.api2.TokenManager;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Token;
import com.peltevio.models.Tour;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Download extends Thread {

	/**
	 * run moves through these values in order; pauseProcess compares against DOWNLOADING_ZIP to
	 * choose between the flag alone and an interrupt.
	 */
	public static final int PROCESS_STATUS_INIT = 0;
	public static final int PROCESS_STATUS_CONNECTING_SERVER = 1;
	public static final int PROCESS_STATUS_DOWNLOADING_ZIP = 2;
	public static final int PROCESS_STATUS_UNZIPPING_ZIP = 3;
	public static final int PROCESS_STATUS_END_OK = 4;
	public static final int PROCESS_STATUS_END_PAUSE = 5;
	public static final int PROCESS_STATUS_END_FAIL = 6;

	/**
	 * Shared between the worker and controlling threads; run clears started on its finish, pause
	 * and failure paths.
	 */
	private volatile boolean started = false, onPause = false, processBlocked = false;
	private int processStatus = PROCESS_STATUS_INIT;

	private long internalTourId;
	private String encryptTourID;

	/**
	 * Progress fires about every 500 KiB: with full 1024-byte reads the counter reaches 512000
	 * after 500 reads, and the 501st read triggers onDownloading and resets it.
	 */
	private static final int UI_UPDATE_BUFFER_SIZE = 500 * 1024;
	private static final int DOWNLOAD_BUFFER_SIZE = 1024;
	/**
	 * Milliseconds: 20 s without data on the socket, 12 s to connect.
	 */
	private static final int SOCKET_TIMEOUT = 20000;
	private static final int CONNECTION_TIMEOUT = 12000;
	public static final int MAX_RETRY = 100;

	private int uiUpdateBufferSize = 0;

	/**
	 * zipFileSize starts as the caller's value and is replaced by the server's size once a
	 * response arrives.
	 */
	private long zipFileSize = 0, downloaded = 0;

	private File zipFile;
	private String zipFilePath;
	private DownloadListener downloadListener;

	private int currentStatus;
	public static final String ZIP_ERROR = "ZIPError";
	protected String userId;

	/**
	 * The archive lives at APP_PATH/<encryptTourID>.zip, and any existing file's length becomes
	 * the resume point unless a first start was requested.
	 */
	public Download(DownloadListener downloadListener, long internalTourId, String encryptTourID, String userId, int currentStatus, long zipFileSize) {
		this.downloadListener = downloadListener;
		this.internalTourId = internalTourId;
		this.encryptTourID = encryptTourID;
		this.userId = userId;
		this.currentStatus = currentStatus;
        this.zipFileSize = zipFileSize;
		zipFilePath = DownloadManager.APP_PATH + "/" + encryptTourID + ".zip";
		zipFile = new File(zipFilePath);
		if (zipFile.exists()) {
			// Status 10 discards any partial download and starts over
			if (currentStatus == DownloadManager.DOWNLOAD_FIRST_START_REQUESTED) {
				zipFile.delete();
				downloaded = 0;
			} else
				downloaded = zipFile.length();
		} else
			downloaded = 0;
	}

	/**
	 * @return the internalTourId
	 */
	public long getInternalTourId() {
		return internalTourId;
	}

	/**
	 * With no stored token the request goes out without an Authorization header; an expired token
	 * is refreshed first and then reread from the database.
	 */
	protected void setupAuth(HttpPost request) {
		Token t = DatabaseManager.getInstance().getToken();
		if (t != null) {
			Date expired = t.getExpires();
			Date now = new Date();
			if (expired.before(now)) {
				// If we need to refresh the access token
				TokenManager tm = new TokenManager(null,null);
				tm.refreshToken();
				t = DatabaseManager.getInstance().getToken();
			}
			request.setHeader("Authorization", "Bearer " + t.getAccessToken());
		}

	}

	/**
	 * Builds a POST with a JSON body holding internalTourID; a JSON or charset error is only
	 * printed, and the request is still returned.
	 */
	protected HttpUriRequest buildHttpRequest(HttpParams params) {
		String urlStr = Peltevio.GetTourDownloadLink();
        HttpPost httpGet = new HttpPost(urlStr);
        setupAuth(httpGet);
        try {
        	httpGet.setHeader("Accept", "application/json");
        	JSONObject obj = new JSONObject();
            obj.put("internalTourID", internalTourId);
            StringEntity send = new StringEntity(obj.toString(), "UTF-8");
            httpGet.setEntity(send);
           
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpGet.setHeader("Content-Type", "application/json");
		return httpGet;
	}

	@Override
	public void run() {
		

		try {
            // Holds the caller's size until the response gives the real one, so onConnecting can
            // report it.
            long realZipFileSize = zipFileSize;

			processStatus = PROCESS_STATUS_CONNECTING_SERVER;
			downloadListener.onConnecting(internalTourId, downloaded, realZipFileSize);

			// An automatic resume after a failure waits a moment before reconnecting
			if (currentStatus == DownloadManager.DOWNLOAD_RESUME_AUTO_FROM_FAIL_REQUESTED) {
				Thread.sleep(1000);
			}

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
			// A new client per run; its connection manager is shut down on an error status or
			// after the copy.
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpUriRequest httpRequest = buildHttpRequest(httpParameters);
			// The Range header asks only for bytes after those already on disk. When the server
			// sends a partial response, the output is opened in append mode so they land after the partial data.
			if (zipFile.exists() && downloaded > 0) {
				httpRequest.addHeader("Range", "bytes=" + downloaded + "-");
			}
			HttpResponse response = httpClient.execute(httpRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status of 300 or above becomes an exception, which the catch below reports with
			// the message "HTTP status N".
			if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
				httpClient.getConnectionManager().shutdown();
				// A range past the end: the file on disk can't be resumed, so the retry starts over.
				if (statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE)
					zipFile.delete();
				throw new Exception("HTTP status " + statusCode);
			}
			// A full response means the range was not applied, so the file is written from the start.
			if (statusCode != HttpStatus.SC_PARTIAL_CONTENT)
				downloaded = 0;
			DataInputStream input = new DataInputStream(response.getEntity().getContent());
			OutputStream output = new FileOutputStream(zipFile, downloaded > 0);
			byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
			int read;
			// Example: 3,000,000 bytes on disk and a 206 with Content-Length 2,000,000 give a
			// total of 5,000,000.
			realZipFileSize = response.getEntity().getContentLength() + downloaded;
			zipFileSize = realZipFileSize;
			processStatus = PROCESS_STATUS_DOWNLOADING_ZIP;

			downloadListener.onDownloadStarted(internalTourId, downloaded, realZipFileSize);
			try {
				// The loop stops at end of stream or after the chunk during which onPause was set;
				// it is not interrupted in this phase.
				while ((read = input.read(data, 0, data.length)) >= 0 && !onPause) {
					while (processBlocked) {
						sleep(500);
					}
					output.write(data, 0, read);
					// Flushing each chunk keeps zipFile.length() equal to the bytes received, and
					// that length is what the pause and error callbacks report.
					output.flush();
					downloaded += read;
					if (uiUpdateBufferSize >= UI_UPDATE_BUFFER_SIZE) {
						downloadListener.onDownloading(internalTourId, downloaded, realZipFileSize);
						uiUpdateBufferSize = 0;
					} else
						uiUpdateBufferSize += read;
				}
				output.flush();
			} finally {
				output.close();
				httpClient.getConnectionManager().shutdown();
			}
			// On pause the partial file is kept and unzipping is skipped, so a later start resumes
			// from its length.
			if (onPause) {
				processStatus = PROCESS_STATUS_END_PAUSE;
				downloadListener.onDownloadPaused(internalTourId, zipFile.length(), realZipFileSize);
				started = false;
				return;
			} else {
				downloadListener.onDownloaded(internalTourId, zipFile.length());
			}
			processStatus = PROCESS_STATUS_UNZIPPING_ZIP;
			downloadListener.onUnzipping(internalTourId);
			// A failed unzip deletes the archive so the next attempt starts from zero, and reports
			// ZIP_ERROR with size -1.
			if (!FileUtils.unZipFile(encryptTourID, zipFilePath, DownloadManager.APP_PATH)) {
				zipFile.delete();
				downloadListener.onDownloadProcessError(internalTourId, 0, -1, ZIP_ERROR);
				return;
			}

			// Reads tour-data-<encryptTourID>.json from APP_PATH.
			Tour newTour = FileUtils.updateTourDetailsFromJSON(internalTourId, DownloadManager.APP_PATH + "/tour-data-" + encryptTourID + ".json");
			zipFile.delete();
			// Game tours get their progress reset after the update.
			if (newTour.isGame()) {
				newTour.resetProgress(true);
			}

			downloadListener.onUnziping(internalTourId, newTour);

			// Then fetch the tour cover image.
			downloadCover();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			// An interrupt from pauseProcess lands here. Outside the download phase the pause was
			// already reported there, so no error is sent.
			if (onPause) {
				// During the download phase pauseProcess sent no callback, so the pause is
				// reported here with the bytes on disk.
				if (processStatus == PROCESS_STATUS_DOWNLOADING_ZIP) {
					processStatus = PROCESS_STATUS_END_PAUSE;
					downloadListener.onDownloadPaused(internalTourId, zipFile.length(), zipFileSize);
				}
			} else {
				processStatus = PROCESS_STATUS_END_FAIL;
				// With a partial file present, its length and the known size are reported so the
				// caller can show progress; otherwise 0 and -1.
				if (zipFile != null && zipFile.exists())
					downloadListener.onDownloadProcessError(internalTourId, zipFile.length(), zipFileSize, e.getMessage());
				else
					downloadListener.onDownloadProcessError(internalTourId, 0, -1, e.getMessage());

				e.printStackTrace();
			}
			started = false;
			return;
		}

		// downloadCover swallows its own errors, so a missing cover never stops this point from
		// being reached.
		processStatus = PROCESS_STATUS_END_OK;

		downloadListener.onDownloadFinished(internalTourId);
		started = false;
	}

	/**
	 * Saves to APP_PATH/tour_cover_<encryptTourID>.png; every Throwable is printed and dropped.
	 */
	private void downloadCover() {
		File f = new File(DownloadManager.APP_PATH + "/tour_cover_" + encryptTourID + ".png");
		try {
			Utils.download(new URL(Peltevio.getCoverDownloadLink(encryptTourID, 0)), f);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @return the processStatus
	 */
	public int getProcessStatus() {
		return processStatus;
	}

	@Override
	public synchronized void start() {
		if (!started) {
			started = true;
			onPause = false;
			super.start();
		}

	}

	/**
	 * While the copy loop runs, setting the flag is enough and run reports the pause; in any other
	 * phase the pause is reported here at once and the thread is interrupted to break out of a
	 * sleep.
	 */
	public synchronized void pauseProcess() {
		if (!onPause) {
			onPause = true;
			if (processStatus != PROCESS_STATUS_DOWNLOADING_ZIP) {
				downloadListener.onDownloadPaused(internalTourId, downloaded, zipFileSize);
				interrupt();
			}
		}
	}

	/**
	 * The copy loop then waits between chunks, polling every 500 ms, with the connection and file
	 * left open.
	 */
	public synchronized void blockProcess() {
		if (!processBlocked) {
			processBlocked = true;
		}
	}

	public synchronized void unBlockProcess() {
		if (processBlocked) {
			processBlocked = false;
		}
	}

	public boolean isDownloading() {
		return started;
	}

	public boolean isProcessBlocked() {
		return processBlocked;
	}

	public void clear() {
		downloadListener = null;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public long getZipFileSize() {
		return zipFileSize;
	}

}
