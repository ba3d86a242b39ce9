package edu.solronex.usfconnect.util;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list comes near its end, once the page asked for before has
 * arrived (the item count grew). Pages are numbered from 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	/** Rows left below the visible ones when the next page is asked for. */
	private static final int VISIBLE_THRESHOLD = 5;

	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = true;

	/**
	 * The view may be null (ColumnListView is not an AbsListView).
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A grown count means the page asked for has arrived. Since loading starts true, the first
		// rows count as page 1.
		if (loading && (totalItemCount > previousTotalItemCount)) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// With 20 rows and 8 visible from row 8, 8 + 8 + 5 = 21 >= 20, so the next page is asked
		// for. Loading blocks repeats until the count grows.
		if (!loading && (firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount)) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	/**
	 * The list is reloaded from its first page: its next rows are page 1 again.
	 */
	public void reset() {
		currentPage = 0;
		previousTotalItemCount = 0;
		loading = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
