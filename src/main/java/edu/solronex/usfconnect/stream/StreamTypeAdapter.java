/*
 * Supplies the stream type entries for the action bar's navigation list, each a JSON object
 * labelled by its "nome" value.
 */
package edu.solronex.usfconnect.stream;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.json.JsonAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamTypeAdapter extends JsonAdapter implements SpinnerAdapter {

    public StreamTypeAdapter(Activity activity, JSONArray results) {
        super(activity, results);
    }

    /**
     * Inflates a new label on every call; an entry without "nome" is logged and keeps the text the
     * layout inflates with.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) mInflater.inflate(R.layout.stream_type, null);
        try {
            JSONObject option = super.getItem(position);
            label.setText(option.getString("nome"));
        } catch (Exception err) {
            err.printStackTrace();
        }
        return label;
    }

}
