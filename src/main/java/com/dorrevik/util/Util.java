/*
 * Static helpers used by the SDK: MD5 hashing, form-encoding a Bundle, and parsing a URL query
 * back into one. There is also a blocking HTTP request built on that encoding, a plain alert, and
 * string storage in one private preferences file. openUrl feeds encodeUrl's output into either the
 * URL or the request body. The two preferences methods read and write the same file named by
 * PREFERENCES_NAME.
 */
package com.dorrevik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	private static final String PREFERENCES_NAME = "dorrevik";

	/** @return the hex MD5 digest of the string's UTF-8 bytes */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking makes each byte 0..255 so it prints as exactly two hex digits; for
				// example, -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return every entry of the bundle as URL-encoded key=value pairs joined by '&' */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : parameters.keySet()) {
				// A separator goes before every pair but the first, so an empty bundle gives an
				// empty string.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Values go through String.valueOf, so non-string entries are sent as their text
				// and a null value as the text null.
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** @return the decoded query parameters of the url */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) {
			return values;
		}
		try {
			// A later duplicate key overwrites the earlier one in the Bundle.
			for (String pair : url.substring(start + 1).split("&")) {
				int eq = pair.indexOf('=');
				// eq > 0 drops pairs with no '=' or with an empty key, while an empty value is
				// kept as "". For example, x?a=1&b&=2 gives only a=1.
				if (eq > 0) {
					values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Sends the parameters to the url (in the query for GET, as a form otherwise) and answers the response body */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		String query = encodeUrl(params);
		boolean get = "GET".equalsIgnoreCase(method);
		// GET carries the parameters in the URL and other methods send them as the body below, so
		// the query never goes in both places.
		if (get && query.length() > 0) {
			url += "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.toUpperCase());
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// Statuses of 400 and above are read from the error stream, so the caller gets the error
		// body instead of an IOException from getInputStream.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// With a non-empty buffer, read blocks until it returns at least one byte or -1, so the
		// loop ends only at end of stream.
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Saves every string of the bundle in the SDK's preferences */
	public static void sharedPreferencesSave(Bundle bundle, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		for (String key : bundle.keySet()) {
			// getString gives null for non-string entries, and putString with null removes that
			// key.
			editor.putString(key, bundle.getString(key));
		}
		// commit writes synchronously, so a read right after sees these values.
		editor.commit();
	}

	/** @return the saved string, "" when there is none */
	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(key, "");
	}
}
