/*
 * Keeps a list of names and a parallel boolean array of ticks, both replaced by setItems; until
 * then the list is empty. A tap builds a multiple-choice dialog from the two. Each tick is written
 * straight into the array through onClick, and onDismiss builds the display text and passes that
 * same array to the listener. The spinner's own adapter only ever holds that one display string,
 * never the items themselves.
 */
package edu.solronex.usfconnect.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose tap opens a multiple-choice list of its items. It shows allText while nothing is
 * ticked, else the ticked names; the listener gets the ticks when the list closes.
 */
public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {

	/**
	 * The array passed is the spinner's own. A listener that keeps it sees later ticks until
	 * setItems swaps in a new array.
	 */
	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> items = new ArrayList<String>();
	/**
	 * Index i holds the tick of items.get(i); its length matches items only once setItems has run.
	 */
	private boolean[] selected = new boolean[0];
	private String allText;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets the items, none ticked, and shows allText.
	 */
	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		// A fresh array clears any earlier ticks and sizes itself to the new items, so three items
		// give {false, false, false}.
		this.selected = new boolean[items.size()];
		showText(allText);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// Each ticked name is followed by "; " and the trim below drops only the last
				// space, so ticks on A and B show "A; B;".
				text.append(items.get(i)).append("; ");
			}
		}
		showText((text.length() > 0) ? text.toString().trim() : allText);
		if (listener != null) {
			listener.onItemsSelected(selected);
		}
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Handing over the selected array makes the dialog open with the current ticks. The null
		// OK listener just closes it, which still fires onDismiss.
		builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setOnDismissListener(this);
		builder.show();
		// Returning true marks the tap as handled, so the spinner's own dropdown never opens.
		return true;
	}

	private void showText(String text) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] { text });
		setAdapter(adapter);
	}
}
