package edu.solronex.usfconnect.json;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter over a JSONArray of objects; subclasses draw the rows in getView.
 */
public abstract class JsonAdapter extends BaseAdapter {

	protected Activity activity;
	protected LayoutInflater mInflater;
	private JSONArray items;

	public JsonAdapter(Activity activity, JSONArray items) {
		this.activity = activity;
		this.mInflater = activity.getLayoutInflater();
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	/**
	 * Returns null when the position is out of range or does not hold an object.
	 */
	@Override
	public JSONObject getItem(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after clean.
		return position;
	}

	/**
	 * Appends the given items after the current ones.
	 */
	public void add(JSONArray more) {
		// Until clean is called, this writes into the same array that was passed to the
		// constructor.
		for (int i = 0; i < more.length(); i++) {
			// opt copies any element, including non-objects; getItem returns null for those rows.
			items.put(more.opt(i));
		}
		notifyDataSetChanged();
	}

	public void clean() {
		// After this, the array passed to the constructor is no longer read or written.
		items = new JSONArray();
		notifyDataSetChanged();
	}
}
