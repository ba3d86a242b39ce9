package edu.solronex.usfconnect.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface that permit multiple views on the menu
 *
 */
public interface SideMenuItem {

	/**
	 * Builds the row for one menu item; expanded says whether its children are currently shown.
	 */
	public View getView(SideMenu item, Context context, LayoutInflater inflater, boolean expanded, ViewGroup parent);
}
