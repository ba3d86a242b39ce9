/*
 * Each cookie is serialized through SerializableCookie, Base64-encoded and stored under a
 * name|domain|path key, so a cookie with the same three parts replaces the older one. Every write
 * commits at once, and every public method is synchronized on the store. Reads decode all entries
 * afresh on each call, and construction first purges expired and unreadable entries.
 * HttpAsyncTask.syncCookies builds a new instance to copy the stored session into the WebView
 * cookie manager.
 */
package edu.solronex.usfconnect.json.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie store kept in the app's SharedPreferences, one entry per cookie (name, domain and path),
 * so the session survives new HTTP clients and restarts.
 */
public class PersistentCookieStore implements CookieStore {

	/**
	 * Stores opened from the same context share this preferences file, so separate instances see
	 * each other's cookies.
	 */
	private static final String COOKIE_PREFS = "CookiePrefsFile";

	private final SharedPreferences cookiePrefs;

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		if (cookie == null) {
			return;
		}
		String key = key(cookie);
		// A cookie that has already expired removes any stored entry with the same key instead of
		// being saved, which is how a server's deletion takes effect.
		if (cookie.isExpired(new Date())) {
			cookiePrefs.edit().remove(key).commit();
		} else {
			String encoded = encodeCookie(cookie);
			// If encoding fails, the error is logged and the cookie is simply not stored.
			if (encoded != null) {
				cookiePrefs.edit().putString(key, encoded).commit();
			}
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		// The order follows the preferences map, not the order of addition. Entries that fail to
		// decode are skipped here, not removed.
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			Cookie cookie = decodeCookie(String.valueOf(entry.getValue()));
			if (cookie != null) {
				cookies.add(cookie);
			}
		}
		return cookies;
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		SharedPreferences.Editor editor = cookiePrefs.edit();
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			Cookie cookie = decodeCookie(String.valueOf(entry.getValue()));
			// Unreadable entries are dropped along with the expired ones.
			if (cookie == null || cookie.isExpired(date)) {
				editor.remove(entry.getKey());
				removed = true;
			}
		}
		// Nothing is written when no entry was dropped.
		if (removed) {
			editor.commit();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookiePrefs.edit().clear().commit();
	}

	private String key(Cookie cookie) {
		// A null domain or path becomes the text "null" in the key through string concatenation.
		return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
	}

	private String encodeCookie(Cookie cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new SerializableCookie(cookie));
			out.close();
			// NO_WRAP keeps the value on one line, and decodeCookie's DEFAULT flag reads it back
			// either way.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Cookie decodeCookie(String encoded) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
			Cookie cookie = ((SerializableCookie) in.readObject()).getCookie();
			in.close();
			// HttpClient matches a cookie against other hosts of its domain only when the domain
			// attribute is present, which the serialized form does not keep.
			if (cookie instanceof BasicClientCookie && cookie.getDomain() != null) {
				((BasicClientCookie) cookie).setAttribute(ClientCookie.DOMAIN_ATTR, cookie.getDomain());
			}
			return cookie;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
