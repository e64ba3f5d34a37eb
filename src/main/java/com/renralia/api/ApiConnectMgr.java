/*
 * Blocking HTTP calls to the game server, plus a reversible encoding for stored values. Each
 * public http* method wraps its call in an AsyncConnect and hands it to connect, which blocks
 * until a try succeeds or the retries run out. request does one HttpURLConnection exchange for
 * httpGet, httpPost and httpVoid. decodeGetString undoes only values that carry the mark pass
 * adds.
 */
package com.renralia.api;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*******************************************************************************************************
【クラス】
通信管理

【処理仕様】
ゲームサーバーとHTTPで通信します。JSONデータは "ada=<JSON>" の形式でPOSTします。
通信はAsyncConnectで専用のスレッドプールに載せるため、UIスレッドや他のAsyncTaskの中から呼んでも
互いを待ち合わせることはありません。失敗するとAsyncConnectのリトライ(isRetry)が続く間は複製して再接続し、
終了(isFinish)するとApiGameData.connectErrorCountを1増やして例外を投げ、呼び出し元のリトライ処理に任せます。
pass / decodeGet* はプリファレンスに保存する値の符号化と復号を行います。
********************************************************************************************************/
public class ApiConnectMgr
{
	/**
	 * Both are in milliseconds; READ_TIMEOUT limits each wait for reply data, not the whole
	 * transfer.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/** Marks a value written by pass(); anything else is read back as it is. */
	private static final String PASS_MARK = "~";
	/**
	 * Threads idle for sixty seconds are dropped, and there is no cap on how many run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static byte[] httpGetData(String url, boolean auth, int err)
	{
		return connect(new AsyncConnect(url, auth, null, null), url);
	}

	/** A null data asks with GET. */
	public static byte[] httpPostData(String url, boolean auth, Integer err, JSONObject data)
	{
		return connect(new AsyncConnect(url, auth, null, data), url);
	}

	public static void httpPostVoid(String url, boolean auth, Integer err, JSONObject data, boolean response)
	{
		connect(new AsyncConnect(url, auth, null, data, response), url);
	}

	/** Retries through AsyncConnect's copy while it asks to; once it finishes, counts the error and throws. */
	private static byte[] connect(AsyncConnect task, String url)
	{
		for (;;) {
			boolean ok;
			try {
				// get() blocks the caller; an interruption or an exception from the task counts as
				// a failed try.
				ok = task.executeOnExecutor(EXECUTOR).get();
			} catch (Exception e) {
				ok = false;
			}
			if (ok) {
				return task.getResult();
			}
			if (!task.isRetry()) {
				break;
			}
			// Each retry runs a new AsyncConnect copied from the finished one, never the same task
			// a second time.
			task = new AsyncConnect(task);
		}
		ApiGameData.connectErrorCount++;
		throw new IllegalStateException("connect error : " + url);
	}

	static byte[] httpGet(String url, boolean auth) throws IOException
	{
		return request(url, null);
	}

	static byte[] httpPost(String url, boolean auth, JSONObject data) throws IOException
	{
		return request(url, data);
	}

	static void httpVoid(String url, boolean auth, JSONObject data) throws IOException
	{
		request(url, data);
	}

	private static byte[] request(String url, JSONObject data) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			if (data != null) {
				byte[] body = ("ada=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes("UTF-8");
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			// Integer division accepts any 2xx status: 204 gives 2 and passes, while 304 gives 3
			// and throws.
			if (con.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + con.getResponseCode() + " : " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int len;
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			// Runs on success and on every throw, so the connection is released even after a
			// failed status check.
			con.disconnect();
		}
	}

	/** The div-th line of a plain-text reply. */
	public static String webDataGetString(byte[] data, int div) throws IOException
	{
		// The -1 limit keeps trailing empty lines, so "a\r\nb\n" gives a, b and "". A div past the
		// last entry throws ArrayIndexOutOfBoundsException.
		return new String(data, "SJIS").split("\r?\n", -1)[div];
	}

	public static String pass(String value)
	{
		if (value == null) {
			return "";
		}
		try {
			// Uses the URL-safe alphabet with no padding or line breaks, so "1" is stored as
			// "~MQ".
			return PASS_MARK + Base64.encodeToString(value.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (IOException e) {
			// Only UnsupportedEncodingException, which is an IOException, can land here; the value
			// is then kept plain, without the mark.
			return value;
		}
	}

	public static String pass(int value)
	{
		return pass(String.valueOf(value));
	}

	public static String pass(boolean value)
	{
		return pass(String.valueOf(value));
	}

	public static String decodeGetString(String value)
	{
		if (value == null || !value.startsWith(PASS_MARK)) {
			return value;
		}
		try {
			return new String(Base64.decode(value.substring(PASS_MARK.length()), Base64.URL_SAFE), "UTF-8");
		} catch (Exception e) {
			// Malformed Base64 after the mark returns the input unchanged, mark included.
			return value;
		}
	}

	public static int decodeGetInt(String value)
	{
		// Surrounding spaces are trimmed, so "~MQ" gives 1. A non-number throws
		// NumberFormatException, and a null value fails at trim.
		return Integer.parseInt(decodeGetString(value).trim());
	}

	public static boolean decodeGetBoolean(String value)
	{
		// Only "true" in any letter case gives true; anything else gives false.
		return Boolean.parseBoolean(decodeGetString(value).trim());
	}
} // クラス終り
