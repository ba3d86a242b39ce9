/*
 * Layout state is three parallel lists indexed by adapter position (row view, column, top), plus
 * the running bottom of each column. All of these change together, and dropRows resets them as
 * one. onLayout re-measures and restacks the kept rows, fillRows appends rows until the viewport
 * is covered, clampScroll bounds the offset, and positionRows places each row at its top minus
 * scrollOffset. Drags change scrollOffset and run the same fill, clamp and position steps without
 * a full layout. Rows are never recycled or removed while scrolling; only dropRows removes them.
 */
package edu.solronex.usfconnect.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's rows in two columns, each row going below the shorter column, scrolled
 * vertically by dragging. Rows are laid out as the scroll reaches them and kept until the
 * adapter is emptied or clearAllData is called.
 */
public class ColumnListView extends AdapterView<ListAdapter> {

	/**
	 * Column width, each row's left edge and fillRows's choice of the shortest column all derive
	 * from this count.
	 */
	private static final int COLUMNS = 2;
	/** Gap between rows and between columns, in dp. */
	private static final int SPACING_DP = 8;

	private ListAdapter adapter;
	private AbsListView.OnScrollListener onScrollListener;

	// Laid-out rows by adapter position, with their column and top in content coordinates.
	private final List<View> rows = new ArrayList<View>();
	private final List<Integer> rowColumns = new ArrayList<Integer>();
	private final List<Integer> rowTops = new ArrayList<Integer>();
	/**
	 * Next free top in each column, in content coordinates, including the spacing gap after that
	 * column's last row.
	 */
	private final int[] columnBottoms = new int[COLUMNS];

	/**
	 * How far the content is scrolled up, in pixels; clampScroll keeps it between 0 and the
	 * content's overflow.
	 */
	private int scrollOffset = 0;
	private final int spacing;
	private final int touchSlop;
	private float lastTouchY;
	private boolean dragging = false;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Appended rows are laid out below the current ones; a shrunk adapter starts over.
			if ((adapter == null) || (adapter.getCount() < rows.size())) {
				dropRows();
			}
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter drops every row, which are rebuilt from position 0 on the
			// next layout.
			dropRows();
			requestLayout();
		}
	};

	public ColumnListView(Context context) {
		this(context, null);
	}

	public ColumnListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// For example, 8 dp at density 2.0 gives 16 px; the cast truncates fractions.
		spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its changes no longer reach this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		dropRows();
		scrollOffset = 0;
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		requestLayout();
	}

	/**
	 * Told of every scroll and layout; the view argument is null.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Drops the laid-out rows and goes back to the top.
	 */
	public void clearAllData() {
		dropRows();
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so the row at that position, if laid out, is at the top.
	 */
	@Override
	public void setSelection(int position) {
		if ((position >= 0) && (position < rows.size())) {
			// rowTops include the top padding, which is taken off here so the row lands at the
			// padding edge. The next layout's clampScroll may still limit this near the end of the
			// content.
			scrollOffset = rowTops.get(position) - getPaddingTop();
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows do not affect the view's own size: under an EXACTLY or AT_MOST spec, it takes the
		// spec's size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int columnWidth = getColumnWidth();
		// Rows are measured again since their content (images, buttons) may have changed size.
		for (int i = 0; i < COLUMNS; i++) {
			// Bottoms restart at the top padding so the kept rows can be restacked at their new
			// heights.
			columnBottoms[i] = getPaddingTop();
		}
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			int column = rowColumns.get(i);
			measureRow(row, columnWidth);
			// A row keeps its column; only its top moves when rows above it changed height.
			rowTops.set(i, columnBottoms[column]);
			columnBottoms[column] += row.getMeasuredHeight() + spacing;
		}
		fillRows(columnWidth);
		clampScroll();
		positionRows(columnWidth);
		reportScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only movement past the touch slop becomes a drag. From then on, returning true
				// takes the gesture away from the child rows.
				if (!dragging && (Math.abs(ev.getY() - lastTouchY) > touchSlop)) {
					startDrag(ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = ev.getY();
				// Returning true on the down event is what makes this view receive the following
				// move and up events.
				return true;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (!dragging && (Math.abs(y - lastTouchY) > touchSlop)) {
					startDrag(y);
				}
				if (dragging) {
					// dy is positive when the finger moves up, which raises scrollOffset. For
					// example, lastTouchY 300 and y 279.6 give dy 20 and lastTouchY 280.
					// Subtracting dy instead of assigning y keeps the truncated fraction, so slow
					// drags still add up.
					int dy = (int) (lastTouchY - y);
					if (dy != 0) {
						lastTouchY -= dy;
						scrollRowsBy(dy);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					if (onScrollListener != null) {
						onScrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
					}
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(float y) {
		dragging = true;
		lastTouchY = y;
		ViewParent parent = getParent();
		if (parent != null) {
			// This stops an enclosing scroll container from taking the gesture once the drag has
			// begun.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	private void scrollRowsBy(int dy) {
		int columnWidth = getColumnWidth();
		scrollOffset += dy;
		fillRows(columnWidth);
		clampScroll();
		positionRows(columnWidth);
		invalidate();
		reportScroll();
	}

	private void dropRows() {
		removeAllViewsInLayout();
		rows.clear();
		rowColumns.clear();
		rowTops.clear();
		for (int i = 0; i < COLUMNS; i++) {
			columnBottoms[i] = getPaddingTop();
		}
	}

	private int getColumnWidth() {
		// For example, width 720, padding 16 on each side and spacing 16 give (720 − 32 − 16) / 2
		// = 336 px per column. The max keeps it at zero before the view has a width.
		int width = getWidth() - getPaddingLeft() - getPaddingRight() - (spacing * (COLUMNS - 1));
		return Math.max(width / COLUMNS, 0);
	}

	private void measureRow(View row, int columnWidth) {
		row.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Lays out the adapter's next rows, each below the shorter column, until both columns reach
	 * the bottom of the visible area.
	 */
	private void fillRows(int columnWidth) {
		if (adapter == null) {
			return;
		}
		int visibleBottom = scrollOffset + getHeight();
		while (rows.size() < adapter.getCount()) {
			int column = 0;
			// The comparison is strict, so a tie goes to the lower-numbered column and the first
			// row lands in column 0.
			for (int i = 1; i < COLUMNS; i++) {
				if (columnBottoms[i] < columnBottoms[column]) {
					column = i;
				}
			}
			// The loop stops once the shortest column already reaches the visible bottom, since
			// every other column then reaches it too.
			if (columnBottoms[column] >= visibleBottom) {
				break;
			}
			// No convertView is passed; each position's view is created once and kept.
			View row = adapter.getView(rows.size(), null, this);
			LayoutParams params = row.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// The true flag adds the row without requesting another layout, since this runs during
			// layout and scrolling.
			addViewInLayout(row, -1, params, true);
			measureRow(row, columnWidth);
			rows.add(row);
			rowColumns.add(column);
			rowTops.add(columnBottoms[column]);
			columnBottoms[column] += row.getMeasuredHeight() + spacing;
		}
	}

	private void clampScroll() {
		int contentBottom = getPaddingTop();
		for (int i = 0; i < COLUMNS; i++) {
			contentBottom = Math.max(contentBottom, columnBottoms[i]);
		}
		// For example, a content bottom of 1500, bottom padding 8 and height 1000 give a maximum
		// of 508. Content shorter than the view gives 0.
		int maxScroll = Math.max(0, contentBottom + getPaddingBottom() - getHeight());
		scrollOffset = Math.min(Math.max(scrollOffset, 0), maxScroll);
	}

	private void positionRows(int columnWidth) {
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			// For example, with padding 16, column width 336 and spacing 16, column 1 starts at 16
			// + 352 = 368.
			int left = getPaddingLeft() + rowColumns.get(i) * (columnWidth + spacing);
			int top = rowTops.get(i) - scrollOffset;
			row.layout(left, top, left + columnWidth, top + row.getMeasuredHeight());
		}
	}

	private void reportScroll() {
		if (onScrollListener == null) {
			return;
		}
		int first = -1;
		int last = -1;
		for (int i = 0; i < rows.size(); i++) {
			int top = rowTops.get(i) - scrollOffset;
			int bottom = top + rows.get(i).getMeasuredHeight();
			// A row counts as visible when any pixel of it overlaps the range from 0 to the view
			// height.
			if ((bottom > 0) && (top < getHeight())) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		// The count spans first to last, so with rows 3 and 6 visible, it reports 4, including
		// rows 4 and 5 from either column.
		int visibleCount = (first < 0) ? 0 : (last - first + 1);
		int total = (adapter == null) ? 0 : adapter.getCount();
		// When no row is visible, the first position is reported as 0, with a count of 0.
		onScrollListener.onScroll(null, Math.max(first, 0), visibleCount, total);
	}
}
