package edu.solronex.usfconnect.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.ActionBar;

import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.xml.AppFactory;

import java.util.Arrays;
import java.util.List;

public class Utils {

	/**
	 * Host names of the portal that the app calls.
	 */
	private static final List<String> HOSTS_INSTITUICAO = Arrays.asList("www.university.example", "www.campus.example", "portal.example");

	/**
	 * True for a large screen or bigger, as the layout-large qualifier.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits, since other flags share screenLayout.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The system's agent followed by the app's name and version, for requests and web views.
	 */
	public static String getHttpUserAgent(Context context) {
		String agent = System.getProperty("http.agent");
		// Spaces are removed to make one token: an app name "My App" with version 3 gives
		// "MyApp/3".
		String app = context.getString(R.string.app_name).replace(" ", "") + "/" + AppFactory.appVersion;
		// With no system agent, the app token is sent alone, with no leading space.
		return agent != null && agent.length() > 0 ? agent + " " + app : app;
	}

	public static void showAlert(String message, Context context) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Asks the question; "Sim" calls the listener, "Não" only closes the dialog.
	 */
	public static void showAlertConfirm(String message, Context context, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("Sim", listener)
				.setNegativeButton("Não", null)
				.show();
	}

	/**
	 * In MainActivity the home button opens the side menu, so it stays shown.
	 */
	public static void checkDisplayHomeAsUpEnabled(ActionBar actionBar, Activity activity) {
		// Every other activity has both turned off.
		boolean drawer = activity instanceof MainActivity;
		actionBar.setDisplayHomeAsUpEnabled(drawer);
		actionBar.setHomeButtonEnabled(drawer);
	}

	/**
	 * True when the address belongs to one of the portal's hosts.
	 */
	public static boolean verificaURLInstituicao(String url) {
		// getHost gives null for addresses without a host, such as mailto: or a relative path, and
		// these count as outside the portal.
		String host = Uri.parse(url).getHost();
		// Lowercased because host names ignore case and the list is written in lower case.
		return host != null && HOSTS_INSTITUICAO.contains(host.toLowerCase());
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
