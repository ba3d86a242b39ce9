/*
 * Fragment form of the HTML view that adds an action-bar title, an options menu built from the
 * view's submenus, and back navigation through WebView history. Its HtmlViewCreator comes from the
 * "viewCreator" argument that HtmlViewCreator.getParameters stores. It must be set before
 * prepareActionBar, onCreateOptionsMenu or onOptionsItemSelected read it.
 */
package edu.solronex.usfconnect.html;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.util.BackableFragment;
import edu.solronex.usfconnect.util.Utils;

public class HTMLFragment extends BaseHtmlFragmentView implements BackableFragment {

	private HtmlViewCreator viewCreator;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle b = getArguments();
		if (b != null){
			if (b.getSerializable("viewCreator") != null){
				viewCreator = (HtmlViewCreator) b.getSerializable("viewCreator");
			}
		}

		prepareActionBar();

	}

	private void prepareActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null){
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(viewCreator.getTitle());

			Utils.checkDisplayHomeAsUpEnabled(actionBar,getActivity());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	private ActionBar getActionBar() {
		return getActivity() != null ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();

		// Each item id is its index in the submenu list, which onOptionsItemSelected uses to look
		// the entry up again.
		int index = 0;
		for (HtmlSubMenu submenu:viewCreator.getSubmenus()){
			menu.addSubMenu(0, index, 0, submenu.getLabel());
			index++;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		HtmlSubMenu submenu = viewCreator.getSubmenus().get(item.getItemId());

		// A non-blank view wins over a script; blank values, including the empty strings
		// HtmlSubMenu stores for missing attributes, count as absent.
		if (submenu.getView() != null && submenu.getView().trim().length() > 0){
			MainActivity main = (MainActivity) getActivity();
			main.changeMainFragment(submenu.getView());
		} else if (submenu.getScript() != null && submenu.getScript().trim().length() >0){
			// Runs the script inside the current page instead of navigating away.
			webview.loadUrl("javascript:"+submenu.getScript());
		} else {
			Toast.makeText(getActivity(), "Ação não implementada",Toast.LENGTH_LONG).show();
		}

		return false;
	}

	@Override
	public boolean onFragmentBackPressed() {
		// Returning false lets the caller apply its default back handling once the WebView has no
		// history left.
		if (webview != null && webview.canGoBack()){
			webview.goBack();
			return true;
		} else {
			return false;
		}
	}
}
