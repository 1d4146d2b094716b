/*
 * Shows string labels in spinners, restyling the TextViews that the standard ArrayAdapter layouts
 * build, with a typeface loaded once from the app's assets; dropdown rows get only the typeface.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;

/**
 * Adapter dos spinners (combos) do app, com a fonte do app.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	private Typeface tf = null;

	/**
	 * Positions follow the array, so a selected position indexes back into the list the labels
	 * were built from.
	 * @param ctx
	 * @param items textos exibidos
	 */
	public SpinnerArrayAdapter(Context ctx, String[] items) {
		super(ctx, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/vagron.ttf");
	}

	/**
	 * The closed spinner looks like the custom selects of Busca: bold app font, app colour, 18.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_spinner_item is a lone TextView; a recycled view is
		// restyled on every call, so no earlier style lingers.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTypeface(tf, Typeface.BOLD);
		view.setTextColor(getContext().getResources().getColor(R.color.app_font_color));
		// The one-argument setTextSize takes scaled pixels, so 18 follows the user's font size
		// setting.
		view.setTextSize(18);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setTypeface(tf);
		return view;
	}
}
