/*
 * Builds signed form requests to the app server and signed web-page URLs. Callers add parameters
 * with param, then call send or getWebMd5. Both paths add the user token when present and a
 * timestamp corrected by SystemEntity's offset, sort the keys through a TreeMap, and append an MD5
 * sign over the unencoded key=value pairs. send posts from a new thread and hands the answer text
 * to the callback on the main thread. Any I/O failure is replaced by a fixed code-10 JSON answer.
 */
package com.zenvafen.httpconnection;

import android.os.Handler;
import android.os.Looper;

import com.zenvafen.entity.SystemEntity;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 访问服务器：参数加上token和时间戳，按键排序后用MD5签名；
 * 请求在后台线程发送，应答回到主线程交给回调。
 */
public class HttpClient<T> {
	/** 服务器地址，系统属性 zenvafen.server 可改 */
	public static String serverUrl = System.getProperty("zenvafen.server", "http://localhost:8090/");

	/**
	 * Shaped like a server answer, so HttpRequestCallBack routes network failures to requestError
	 * with code 10.
	 */
	private static final String NO_NETWORK = "{\"code\":10,\"message\":\"网络连接失败\"}";

	/**
	 * The sorted keys fix the order of the signed text. Signing also writes token and timestamp
	 * into this map, so one instance serves one request.
	 */
	private Map<String, String> params = new TreeMap<String, String>();

	public HttpClient<T> param(String key, String value) {
		// Null becomes "", so URLEncoder never sees null and the signed text holds "key=" with
		// nothing after it.
		params.put(key, value == null ? "" : value);
		return this;
	}

	/** 网页地址：服务器地址 + 路径 + 签名后的参数 */
	public String getWebMd5(String path) {
		return serverUrl + path + "?" + signedQuery();
	}

	public static String tSignGetMd5(String mobile) {
		return md5(mobile == null ? "" : mobile);
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Two lowercase hex digits per byte give a 32-character digest. PayModelImpl
				// uppercases it for its own sign.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// Java platforms must provide both MD5 and UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private String signedQuery() {
		String token = UserInfoEntity.getInstance().getToken();
		if (!SystemUtil.isNull(token)) {
			params.put("token", token);
		}
		// Estimated server time is the local clock plus the offset. For example, local 1000 with
		// offset 250 sends 1250.
		params.put("timestamp", "" + (System.currentTimeMillis() + SystemEntity.getinstance().getTimeOffset()));
		StringBuilder plain = new StringBuilder();
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The signed text joins raw values with &, while the query URL-encodes them and
				// ends with &, so sign comes last. For example, {a="x y", timestamp=5} signs "a=x
				// y&timestamp=5" and sends "a=x+y&timestamp=5&sign=…".
				plain.append(plain.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return query.append("sign=").append(md5(plain.toString())).toString();
	}

	/** 向服务器的接口发送请求 */
	public void send(final String path, final HttpRequestCallBack<T> callBack) {
		callBack.onStart();
		// Signed on the calling thread before the worker starts, so the worker never touches
		// params and the timestamp is the time of the call.
		final String body = signedQuery();
		// Bound to the main looper so onFinish can update views and dismiss dialogs.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = post(serverUrl + path, body);
				} catch (IOException e) {
					// HTTP error statuses also land here, since getInputStream throws an
					// IOException for them.
					result = NO_NETWORK;
				}
				final String answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFinish(answer);
					}
				});
			}
		}.start();
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 15 s per read. A timeout is an IOException and becomes NO_NETWORK.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			// Runs whether reading succeeds or throws, releasing the connection either way.
			connection.disconnect();
		}
	}
}
