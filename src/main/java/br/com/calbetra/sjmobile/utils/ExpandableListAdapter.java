package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;

import java.util.ArrayList;

/**
 * Shows one group per entry in groups, followed by one extra group whose header text depends on
 * mode. items.get(i) holds the children of groups.get(i), so items needs at least as many entries
 * as groups.
 */
public abstract class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context ctx = null;

	private ArrayList<String> groups;

	private ArrayList<ArrayList<?>> items;

	private Typeface tf = null;

	private ExpandableListAdapterMode mode;

	private int layoutItem;
	private int layoutGroup;

	public ExpandableListAdapter(Context ctx, ArrayList<String> groups,
			int layoutGroup, ArrayList<ArrayList<?>> items, int layoutItem) {
		this.ctx = ctx;
		this.groups = groups;
		this.items = items;
		this.layoutGroup = layoutGroup;
		this.layoutItem = layoutItem;
		// The font is loaded once here and shared by every group header.
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/vagron.ttf");
		// Without an explicit mode, the extra group shows the "no more results" text.
		this.mode = ExpandableListAdapterMode.Finished;
	}

	public ExpandableListAdapter(Context ctx, ArrayList<String> groups,
			int layoutGroup, ArrayList<ArrayList<?>> items, int layoutItem,
			ExpandableListAdapterMode mode) {
		this.ctx = ctx;
		this.groups = groups;
		this.items = items;
		this.layoutGroup = layoutGroup;
		this.layoutItem = layoutItem;
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/vagron.ttf");
		this.mode = mode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object child = null;
		// The bounds check makes positions past the data, such as the extra group, return null
		// instead of throwing.
		if (groupPosition < items.size()
				&& childPosition < items.get(groupPosition).size()) {
			child = items.get(groupPosition).get(childPosition);

		}
		return child;
	}

	// Returns the id supplied by getObjectId, or -1 for positions without data.
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long id64 = -1;
		if (groupPosition < items.size()
				&& childPosition < items.get(groupPosition).size()) {
			id64 = getObjectId(getChild(groupPosition, childPosition));
		}
		return id64;
	}

	protected abstract long getObjectId(Object obj);

	protected abstract void buildItemRowView(View itemRow, Object obj);

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String childName = "";
		// convertView is ignored, so a new row is inflated on every call.
		View inflatedView = View.inflate(ctx.getApplicationContext(),
				layoutItem, null);
		if (groupPosition < items.size()
				&& childPosition < items.get(groupPosition).size()) {
			inflatedView.setBackgroundResource(R.drawable.white_item);
			buildItemRowView(inflatedView, items.get(groupPosition).get(
					childPosition));
		} else {
			// Positions without data get a plain "+" text view instead of the item layout.
			inflatedView = new TextView(ctx.getApplicationContext());
			childName = "+";
			((TextView) inflatedView).setText(childName);
		}
		return inflatedView;
	}

	/**
	 * Get the number of children in a specific group. The extra highlight
	 * group has a single child.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 1;
		if (groupPosition < groups.size()) {
			// Requires items to have an entry for every group index.
			count = items.get(groupPosition).size();
		} else {
			count = 1;
		}
		return count;
	}

	/**
	 * Get the data item associated with the specified group ID. For the
	 * highlight item, return empty string.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		String name = "";
		if (groupPosition < groups.size()) {
			// For example, group "Casas" with 3 items gives "Casas (3)".
			name = groups.get(groupPosition) + " ("
					+ items.get(groupPosition).size() + ")";
		}
		return name;
	}

	/**
	 * Get the number of groups. Need to add one more for the highlight item.
	 */
	@Override
	public int getGroupCount() {
		return groups.size() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return -1;
	}

	/**
	 * Get a view that displays the given group. This view is only for groups
	 * data. We'll build the view by the parameters users give us.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View inflatedView = View.inflate(ctx.getApplicationContext(),
				layoutGroup, null);
		// The group layout must contain a TextView with id groupHeader.
		TextView txt = (TextView) inflatedView.findViewById(R.id.groupHeader);
		txt.setTypeface(tf, Typeface.BOLD);
		if (groupPosition < groups.size()) {
			txt.setText(getGroup(groupPosition).toString());
		} else {
			inflatedView.setBackgroundResource(R.drawable.white_item);
			// A null mode, passed to the second constructor or to setMode, throws
			// NullPointerException here.
			switch (mode) {
			case Fetching:
				txt.setText("Mostrar mais imóveis");
				break;
			case Alike:
				txt.setText("Buscar imoveis semelhantes");
				break;
			case Finished:
				txt.setText("Não há mais imóveis para esta consulta.");
				break;
			default:
				break;
			}
		}
		txt.invalidate();
		return inflatedView;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public ExpandableListAdapterMode getMode() {
		return mode;
	}

	/**
	 * The mode is only read when the extra group's header is next built.
	 */
	public void setMode(ExpandableListAdapterMode mode) {
		this.mode = mode;
	}

	public enum ExpandableListAdapterMode {
		Fetching, Alike, Finished
	}

}
