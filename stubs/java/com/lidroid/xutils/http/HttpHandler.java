/*
 * Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils, served by no registry): runs one request
 * or download over HttpURLConnection on a worker thread. Every callback runs on the main looper with
 * getState() already set to the state it reports; cancel() reports onCancelled() at once and nothing
 * follows it. A download creates its folders, resumes with a Range header (appending only when the
 * server answers 206), and any answer outside 2xx (416 included) is a failure.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/** Unknown values read as FAILURE. */
		public static State valueOf(int value) {
			for (State state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return FAILURE;
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume;
	private final int connectTimeout;
	private final int readTimeout;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private long lastLoading;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, int connectTimeout, int readTimeout, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void cancel() {
		if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
			return;
		}
		// Only the flag is set and the connection is left open, so a connect or read already under
		// way runs until it returns or times out, and copy() stops at its next chunk; xUtils
		// aborts the underlying request here.
		cancelled = true;
		state = State.CANCELLED;
		callBack.onCancelled();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		post(State.STARTED, () -> callBack.onStart());
		HttpURLConnection conn = null;
		try {
			long start = 0;
			if (target != null) {
				target.getAbsoluteFile().getParentFile().mkdirs();
				start = autoResume && target.exists() ? target.length() : 0;
			}
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (String[] header : params.headers) {
					conn.addRequestProperty(header[0], header[1]);
				}
			}
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			if (method == HttpRequest.HttpMethod.POST) {
				writeBody(conn);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String reason = "HTTP " + code + (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
				fail(new HttpException(reason), reason);
				return;
			}
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			Object result;
			if (target == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, 0, length);
				result = new String(out.toByteArray(), "UTF-8");
			} else {
				long from = code == 206 ? start : 0;
				OutputStream out = new FileOutputStream(target, from > 0);
				try {
					copy(in, out, from, length < 0 ? -1 : from + length);
				} finally {
					out.close();
				}
				result = target;
			}
			in.close();
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result, conn.getHeaderFields());
			post(State.SUCCESS, () -> callBack.onSuccess(info));
		} catch (IOException e) {
			// An I/O error is reported at once, whereas xUtils may retry such a failure, up to
			// three times by default, before calling onFailure.
			fail(new HttpException(e), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeBody(HttpURLConnection conn) throws IOException {
		HttpEntity entity = params == null ? null : params.getEntity();
		conn.setDoOutput(true);
		if (entity == null) {
			conn.setFixedLengthStreamingMode(0);
			conn.getOutputStream().close();
			return;
		}
		String type = params.contentType != null ? params.contentType
				: entity.getContentType() != null ? entity.getContentType().getValue() : null;
		if (type != null) {
			conn.setRequestProperty("Content-Type", type);
		}
		final long total = entity.getContentLength();
		if (total >= 0) {
			conn.setFixedLengthStreamingMode(total);
		} else {
			conn.setChunkedStreamingMode(0);
		}
		final long[] sent = { 0 };
		OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				sent[0] += len;
				loading(total, sent[0], true, false);
			}
		};
		entity.writeTo(out);
		out.close();
		loading(total, sent[0], true, true);
	}

	private void copy(InputStream in, OutputStream out, long done, long total) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			if (cancelled) {
				throw new InterruptedIOException("cancelled");
			}
			out.write(buf, 0, len);
			done += len;
			loading(total, done, false, false);
		}
		loading(total, done, false, true);
	}

	/** Reports progress at most every 100 ms; the last report of a transfer is always made. */
	private void loading(final long total, final long current, final boolean uploading, boolean last) {
		long now = System.nanoTime();
		// The 100 ms interval is fixed in this stub, while xUtils spaces progress reports by the
		// callback's rate, which is 1000 ms unless set.
		if (!last && (current == total || lastLoading != 0 && now - lastLoading < 100000000L)) {
			return;
		}
		lastLoading = now;
		post(State.LOADING, () -> callBack.onLoading(total, current, uploading));
	}

	private void fail(final HttpException error, final String msg) {
		post(State.FAILURE, () -> callBack.onFailure(error, msg));
	}

	private void post(final State next, final Runnable callback) {
		main.post(() -> {
			if (!cancelled) {
				state = next;
				callback.run();
			}
		});
	}

	/** Percent-encodes (UTF-8) what may not stand in a request line, e.g. spaces or Chinese text in a query. */
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < url.length();) {
			int cp = url.codePointAt(i);
			i += Character.charCount(cp);
			if (cp > ' ' && cp < 0x7f && "\"<>\\^`{|}".indexOf(cp) < 0) {
				b.appendCodePoint(cp);
			} else {
				for (byte x : new String(Character.toChars(cp)).getBytes("UTF-8")) {
					b.append(String.format("%%%02X", x & 0xff));
				}
			}
		}
		return b.toString();
	}
}
