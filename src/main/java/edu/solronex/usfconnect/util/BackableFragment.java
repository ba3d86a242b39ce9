package edu.solronex.usfconnect.util;

/**
 * A fragment that may handle the Back key itself before MainActivity pops the back stack.
 */
public interface BackableFragment {

	/**
	 * Returns true when the fragment has handled Back.
	 */
	public boolean onFragmentBackPressed();
}
