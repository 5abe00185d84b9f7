/*
 * Base for HTTP clients that keep one request and its response as public fields on a single
 * instance. Static helpers get an instance from client, which picks the OkHttp or
 * HttpURLConnection implementation chosen by init. They fill url, headers and body, then run the
 * abstract get, post, download or upload with defaultHttpsTimeout. Callers check isOk,
 * isSuccessful or isIllegal on the returned client, which read rspCode, rspContent, rspJson and
 * mException. syncOk and syncSuccessful rerun a Callback up to three times. pumpStream and
 * pumpRange copy bodies in chunks, stop once cancel sets mQuit, and throttle progress callbacks.
 */
package com.cylara.https;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.LightService;
import com.cylara.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public abstract class IHttpClient {
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	/**
	 * Chunk size for both pump methods. init replaces it only with a positive value.
	 */
	public static int defaultBufferSize = 64 * 1024;
	/**
	 * Milliseconds, used by every static helper and by the shared OkHttp client's connect, read
	 * and write timeouts.
	 */
	public static int defaultHttpsTimeout = 3000;
	public static boolean printHeaders = false;
	public final boolean debug;
	public String description;
	public Exception mException;
	public String method;
	/**
	 * Checked before every read in the pump loops, so cancel stops a transfer at the next chunk
	 * boundary.
	 */
	public boolean mQuit;
	public String reqContent, url, uid;
	public Map<String, String> reqHeaders;
	public int rspCode;
	public String rspContent;
	public Map<String, List<String>> rspHeaders;
	public JSONObject rspJson;
	public ProgressBar mProgressBar;
	/**
	 * Starts false, so client returns the HttpURLConnection implementation until init enables
	 * OkHttp.
	 */
	private static boolean useOkHttp;
	
	public IHttpClient(boolean debug, String url) {
		this.debug = debug;
		this.url = url;
		// The default progress sink only logs a percentage when debug is set. The pump methods
		// report only with a positive max, so the percentage never divides by zero.
		mProgressBar = new ProgressBar() {
			@Override
			public void onProgress(String msg, long max, long progress) {
				if (IHttpClient.this.debug)
					Log.debug("IHttpClient", uid + msg + ", " + (progress * 100 / max) + "%");
			}
		};
	}
	
	public static void asyncOk(final Callback callback) {
		LightService.instance().execute(new Runnable() {
			@Override
			public void run() {
				syncOk(callback);
			}
		});
	}
	
	public static void asyncSuccessful(final Callback callback) {
		LightService.instance().execute(new Runnable() {
			@Override
			public void run() {
				syncSuccessful(callback);
			}
		});
	}
	
	public static IHttpClient client(boolean debug, String url) {
		return useOkHttp ? okhttp3(debug, url) : urlConnection(debug, url);
	}
	
	public static void init(boolean useOkHttp, int timeout, int bufferSize) {
		IHttpClient.useOkHttp = useOkHttp;
		// Math.max lets init raise the timeout but never lower it. With 3000 current, a timeout of
		// 1000 leaves 3000 and 5000 gives 5000.
		defaultHttpsTimeout = Math.max(defaultHttpsTimeout, timeout);
		defaultBufferSize = bufferSize <= 0 ? defaultBufferSize : bufferSize;
	}
	
	public static boolean isIllegal(Exception e) {
		// Counts TLS handshake, peer verification and protocol failures, plus unreachable or
		// unresolvable hosts.
		return e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException || e instanceof SSLProtocolException || e instanceof NoRouteToHostException || e instanceof UnknownHostException;
	}
	
	public static IHttpClient download(String url, Map<String, String> headers, File dest) throws Exception {
		return download(url, headers, dest, null);
	}
	
	public static IHttpClient download(String url, Map<String, String> headers, File dest, ProgressBar delegate) throws Exception {
		IHttpClient httpClient = client(true, url);
		httpClient.reqHeaders = headers;
		// A supplied delegate replaces the default logging progress sink.
		if (null != delegate) {
			httpClient.mProgressBar = delegate;
		}
		return httpClient.download(defaultHttpsTimeout, dest);
	}
	
	public static IHttpClient get(String url, Map<String, String> headers, Map<String, String> params) {
		IHttpClient httpClient = client(true, url);
		if (null != params) {
			// Params are appended after a literal "?", so the url is expected to carry no query of
			// its own.
			httpClient.url = httpClient.url + "?" + HttpHelper.buildParams(params, null, false);
		}
		httpClient.reqHeaders = headers;
		return httpClient.get(defaultHttpsTimeout);
	}
	
	// Next moment at which progress may be reported again
	public static long deadline() {
		return SystemClock.uptimeMillis() + 1200;
	}
	
	public static OkHttpClient okHttpClient() {
		return DefaultClientHolder.sharedClient;
	}
	
	public static IHttpClient okhttp3(boolean debug, String url) {
		return new OkHttpClientImpl(debug, url);
	}
	
	public static boolean options(String host) {
		return HttpUrlConnectionClient.probeOptions(host, defaultHttpsTimeout);
	}
	
	public static IHttpClient post(String url, Map<String, String> headers, String content) {
		if (null == headers) {
			headers = new HashMap<>();
		}
		// The caller's map is modified in place. The form-encoded type is added only when no
		// Content-Type is set and a body exists.
		if (!headers.containsKey(CONTENT_TYPE) && !TextUtils.isEmpty(content)) {
			headers.put(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=utf-8");
		}
		IHttpClient httpClient = client(true, url);
		httpClient.reqHeaders = headers;
		httpClient.reqContent = content;
		return httpClient.post(defaultHttpsTimeout);
	}
	
	public static IHttpClient postElk(String url, Map<String, String> headers, JSONObject content) {
		if (null == headers) {
			headers = new HashMap<>();
		}
		if (!headers.containsKey(CONTENT_TYPE)) {
			headers.put(CONTENT_TYPE, "application/json;charset=utf-8");
		}
		// Each call gets a query built by HttpHelper from its default secret key, and the JSON
		// object is sent as text.
		IHttpClient httpClient = client(true, url + "?" + HttpHelper.buildParams(null, HttpHelper.defaultSecretKey(), true));
		httpClient.reqHeaders = headers;
		httpClient.reqContent = content.toString();
		return httpClient.post(defaultHttpsTimeout);
	}
	
	public static IHttpClient syncOk(Callback callback) {
		// Example: responses 503, 503, 200 mean three calls and two sleeps, and a 404 stops after
		// one call because it is neither OK nor retryable.
		int i = 3;
		IHttpClient httpClient = null;
		while (i > 0) {
			httpClient = callback.run();
			if (httpClient.isOk() || !httpClient.isRetryable()) {
				break;
			}
			// No sleep follows the last attempt, so the method returns right after it.
			if (i > 1) {
				SystemClock.sleep(2000);
			}
			i--;
		}
		return httpClient;
	}
	
	public static IHttpClient syncSuccessful(Callback callback) {
		IHttpClient httpClient = null;
		int i = 3;
		while (i > 0) {
			httpClient = callback.run();
			// Same loop as syncOk, but a 200 must also carry a JSON code of "1" before retrying
			// stops early.
			if (httpClient.isSuccessful() || !httpClient.isRetryable()) {
				break;
			}
			if (i > 1) {
				SystemClock.sleep(2000);
			}
			i--;
		}
		return httpClient;
	}
	
	public static IHttpClient upload(String url, Map<String, String> headers, String method, File from) throws Exception {
		return upload(url, headers, method, from, 0, 0, null);
	}
	
	public static IHttpClient upload(String url, Map<String, String> headers, String method, File from, long skip, long size, ProgressBar delegate) throws Exception {
		IHttpClient httpClient = client(true, url);
		httpClient.reqHeaders = headers;
		httpClient.method = method;
		if (null != delegate) {
			httpClient.mProgressBar = delegate;
		}
		return httpClient.upload(defaultHttpsTimeout, from, skip, size);
	}
	
	public static IHttpClient urlConnection(boolean debug, String url) {
		return new HttpUrlConnectionClient(debug, url);
	}
	
	public static String urlFileName(String url) {
		try {
			String file = new URL(url).getPath();
			file = file.substring(file.lastIndexOf('/') + 1);
			return file;
		} catch (Exception e) {
			Log.error("IHttpClient", e.toString());
			return null;
		}
	}
	
	public void cancel() {
		this.mQuit = true;
	}
	
	public abstract IHttpClient download(int timeout, File output) throws Exception;
	
	public abstract IHttpClient get(int timeout);
	
	public abstract IHttpClient post(int timeout);
	
	public abstract IHttpClient upload(int timeout, File from, long skip, long size) throws Exception;
	
	public boolean isIllegal() {
		return isIllegal(mException);
	}
	
	public boolean isOk() {
		// A 200 with an empty body is not OK.
		return rspCode == 200 && !TextUtils.isEmpty(rspContent);
	}
	
	public boolean isRetryable() {
		// A code of zero or less (no response recorded) or any 5xx counts as retryable, while 4xx
		// does not.
		return rspCode <= 0 || rspCode >= 500;
	}
	
	public boolean isSuccessful() {
		boolean result = false;
		if (isOk()) {
			try {
				// The parsed body is cached in rspJson, so later calls skip parsing.
				if (null == rspJson && !TextUtils.isEmpty(rspContent)) {
					rspJson = new JSONObject(rspContent);
				}
				// A missing "code" key or a non-JSON body throws, which is caught below and yields
				// false.
				if (null != rspJson && "1".equals(rspJson.getString("code"))) {
					result = true;
				}
			} catch (Exception e) {
				result = false;
				Log.error("IHttpClient", toString() + e);
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static void pumpStream(String msg, IHttpClient httpClient, InputStream reader, OutputStream output, long max) throws IOException {
		byte[] buff = new byte[defaultBufferSize];
		long p = 0;
		int n;
		long deadline = deadline();
		// Copies until the stream returns 0 or -1 or cancel sets mQuit.
		while (!httpClient.mQuit && (n = reader.read(buff)) > 0) {
			output.write(buff, 0, n);
			p += n;
			// With max > 0, progress is reported at completion or when the 1200 ms deadline has
			// passed, and the deadline is then reset.
			if (max > 0 && (p >= max || SystemClock.uptimeMillis() > deadline)) {
				httpClient.mProgressBar.onProgress(msg, max, p);
				deadline = deadline();
			}
			Thread.yield();
		}
	}
	
	public static void pumpRange(String msg, IHttpClient httpClient, InputStream reader, OutputStream output, long skip, long length) throws IOException {
		if (skip > 0) {
			// The range start is reached by skipping input rather than by seeking.
			reader.skip(skip);
		}
		byte[] buff = new byte[defaultBufferSize];
		int n;
		long p = 0, deadline = deadline();
		// Each read is capped at the bytes still wanted. For length 100000 and a 65536 buffer,
		// reads ask for up to 65536, then up to 34464.
		while (!httpClient.mQuit && p < length && (n = reader.read(buff, 0, (int) Math.min(defaultBufferSize, length - p))) > 0) {
			output.write(buff, 0, n);
			p += n;
			// A length of zero or less never enters the loop, so no progress is reported.
			if (p >= length || SystemClock.uptimeMillis() > deadline) {
				httpClient.mProgressBar.onProgress(msg, length, p);
				deadline = deadline();
			}
			Thread.yield();
		}
	}
	
	public static IHttpClient post(String url, Map<String, String> headers, JSONObject content) {
		if (null == headers) {
			headers = new HashMap<>();
		}
		if (!headers.containsKey(CONTENT_TYPE)) {
			headers.put(CONTENT_TYPE, "application/json;charset=utf-8");
		}
		IHttpClient httpClient = client(true, url);
		httpClient.reqHeaders = headers;
		// The JSON body passes through HttpHelper.buildParams before serialising, unlike postElk,
		// which sends the object as given.
		httpClient.reqContent = HttpHelper.buildParams(content, null).toString();
		return httpClient.post(defaultHttpsTimeout);
	}
	
	@Override
	public String toString() {
		// Returns null unless an implementation sets description.
		return description;
	}
	
	public interface Callback {
		IHttpClient run();
	}
	
	public interface ProgressBar {
		void onProgress(String msg, long max, long progress);
	}
	
	public static class DefaultClientHolder {
		/**
		 * Built once when the holder class is first loaded, with the timeout in effect at that
		 * moment. Later init calls do not rebuild it.
		 */
		public static OkHttpClient sharedClient = buildClient(IHttpClient.defaultHttpsTimeout);
		
		private static OkHttpClient buildClient(int timeout) {
			return new OkHttpClient.Builder()
					.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(timeout, TimeUnit.MILLISECONDS)
					.writeTimeout(timeout, TimeUnit.MILLISECONDS)
					.build();
		}
	}
}
