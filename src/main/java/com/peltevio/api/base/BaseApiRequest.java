package com.peltevio.api.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.utilities.utils.JavaUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A wrapper around HttpClient which reports any problems to the callee
 * using the IAsyncExceptionListener
 */
public abstract class BaseApiRequest {

	public enum Method {
		GET, POST, DELETE
	}

	private String url = "";
	private String jsonString = "";
	protected Method method = Method.GET;

	private IAsyncExceptionListener exception;

	private HttpClient httpClient;
	private HttpRequestBase request;
	private Runnable httpRunnable;
	private Handler httpHandler;
	private final Object sendLock = new Object();

	public BaseApiRequest(Method method) {
		this.method = method;
		init();
	}

	public BaseApiRequest(Method method, IAsyncExceptionListener exception) {
		this.method = method;
		this.exception = exception;
		init();
	}

	/**
	 * Call exception listener for error reporting. If no listener is present do
	 * nothing.
	 *
	 * @param message The error message
	 */
	protected void throwException(final String message) {
		if (exception != null && Looper.myLooper() != httpHandler.getLooper()) {
			// From the worker thread the listener is told on the handler's Looper, as getResponse is.
			httpHandler.post(new Runnable() {
				public void run() {
					exception.ExceptionCaught(new APIException(message));
				}
			});
		} else if (exception != null) {
			exception.ExceptionCaught(new APIException(message));
		}
	}

    /* ________________HTTP METHODS UTILS________________ */

	public HttpRequestBase getRequest() throws Exception {
		// The request is built once and cached, so every getRequest() call in one run returns the
		// same object. sendRequest clears the cache so the next run picks up the new url.
		if (request == null) {
			switch (method) {
				case GET:
					request = new HttpGet(JavaUtils.parseUrl(url).toURI());
					break;
				case POST:
					request = new HttpPost(JavaUtils.parseUrl(url).toURI());
					break;
				case DELETE:
					request = new HttpDelete(JavaUtils.parseUrl(url).toURI());
					break;
			}
		}
		return request;
	}

    /* ________________RUNNABLE AND HANDLER________________ */

	@SuppressLint("HandlerLeak")
	private void init() {
		// Runs on a worker thread. Results reach getResponse only through httpHandler.
		httpRunnable = new Runnable() {
			public void run() {

				// Each run creates its own client, and every path shuts its connection manager
				// down.
				httpClient = new DefaultHttpClient();
				HttpResponse response;
				InputStream oInputStream = null;
				String result = "";
				boolean hasException = false;
				try {
					getRequest().setHeader("Content-Type", "application/json");
					getRequest().setHeader("Accept", "application/json");

					// Only POST sends jsonString as the body. A GET ignores it.
					if (method == Method.POST) {
						StringEntity entity = new StringEntity(jsonString,
								"UTF-8");
						((HttpPost) getRequest()).setEntity(entity);
					}

					response = httpClient.execute(getRequest());
					HttpEntity entity1 = response.getEntity();
					oInputStream = entity1.getContent();
				} catch (Exception e) {
					// After a connect failure the listener is told and getResponse is never
					// called.
					hasException = true;
					throwException("Could not connect to API." );
				}

				if (hasException == true) {
					httpClient.getConnectionManager().shutdown();
				} else {

					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(oInputStream, "UTF-8"));
						StringBuilder sb = new StringBuilder();

						String line;
						while ((line = reader.readLine()) != null) {
							// readLine drops line endings, so each line gets "\n" back. A
							// non-empty result always ends with a newline.
							sb.append(line + "\n");
						}

						oInputStream.close();
						result = sb.toString();

					} catch (Exception e) {
						hasException = true;
						throwException("Could not read JSON feed.");
					} finally {
						httpClient.getConnectionManager().shutdown();
					}

					// Only a response that was read in full is handed to the UI-side handler.
					if (hasException == false) {
						Message msg = new Message();
						msg.obj = result;
						httpHandler.sendMessage(msg);
					}

				}
			}
		};

		// The Handler binds to the constructing thread's Looper, and getResponse runs there. A
		// request created on a thread without one answers on the main Looper.
		httpHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				String res = msg.obj.toString();
				getResponse(res);
			}
		};

	}

	/**
	 * Sends a request on a background thread using the given URL and JSON body.
	 *
	 * @param params An array of max. length 2 with url to end point as first
	 *               param and json body as second param
	 */
	public void sendRequest(final String... params) {
		Thread httpThread = new Thread(new Runnable() {
			public void run() {
				synchronized (sendLock) {
					// Cleared so getRequest rebuilds the request from the new url.
					request = null;
					// A missing param leaves the value from the previous call, or "" on the first call.
					try { url = params[0]; } 		catch (ArrayIndexOutOfBoundsException e) {}
					try { jsonString = params[1]; } catch (ArrayIndexOutOfBoundsException e) {}
					httpRunnable.run();
				}
			}
		});
		httpThread.start();

	}

    /* ________________RESPONSE HANDLING________________ */

	/**
	 * Called when response arrived. Used to handle the actual API response.
	 * @param response The JSON formatted API response
	 */
	public abstract void getResponse(String response);


}
