package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;

/**
 * Shows one group per vistoria of the imóvel. Each group has a single child row holding a grid of
 * that vistoria's photos.
 */
public class FotosVistoriaExpandableAdapter extends BaseExpandableListAdapter {

	private Context contexto;

	private ImovelVistoria imovel;
	/**
	 * This keeps only the grid adapter created by the latest getChildView call.
	 */
	private FotosVistoriaGridAdapter adapter;

	public FotosVistoriaExpandableAdapter(Context contexto,
			ImovelVistoria imovel) {

		this.contexto = contexto;
		this.imovel = imovel;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Forwards the refresh to the inner grid so that photos downloaded later appear.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Get the vistoria associated with the specified group position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Vistoria vistoria = imovel.getVistorias().get(groupPosition);
		return vistoria;

	}

	/**
	 * Get the number of groups, one per vistoria.
	 */
	@Override
	public int getGroupCount() {
		return imovel.getVistorias().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the vistoria code.
		return imovel.getVistorias().get(groupPosition).getCdVistoria();
	}

	/**
	 * Get a view that displays the given group. This view is only for groups
	 * data. We'll build the view by the parameters users give us.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The font is loaded from assets each time a header is built.
		Typeface tf = Typeface
				.createFromAsset(contexto.getAssets(), "fonts/vagron.ttf");
        LinearLayout item = (LinearLayout) LayoutInflater.from(contexto).inflate(R.layout.fotovistoria_group_header, null);
		TextView txt = (TextView) item.findViewById(R.id.groupTitle);
		txt.setTypeface(tf, Typeface.BOLD);
		txt.setText("Vistoria em "
				+ imovel.getVistorias().get(groupPosition).getDtVistoria());
		return item;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child carries no data of its own, because its view is built from the group's
		// vistoria.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Reuses convertView when it is a ViewGroup and inflates a new row otherwise.
		ViewGroup item = getViewGroupChild(convertView, parent);
		if (imovel.getVistorias().get(groupPosition).getFotos() != null) {
			GridView gridView = (GridView) item.findViewById(R.id.gridview);
			adapter = new FotosVistoriaGridAdapter(contexto, imovel
					.getVistorias().get(groupPosition).getFotos());
			gridView.setAdapter(adapter);
			final float SCALE = contexto.getResources().getDisplayMetrics().density;
			final float COL_WIDTH = 100.0f * SCALE;
			final float ROW_HEIGHT = 70.0f * SCALE;
			final float SPACING = 10.0f * SCALE;
			// Counts the columns that fit the parent width. With density 2 and a 720 px parent:
			// (720 - 40) / (200 + 20) = 3.09, which floors to 3 columns.
			int colCount = (int) Math.floor((parent.getWidth() - (2 * SPACING))
					/ (COL_WIDTH + SPACING));
			// The cast to double keeps the division from truncating before ceil. For example, 7
			// photos in 3 columns give 3 rows, so the height is 3 * (140 + 20) = 480 px.
			int rowCount = (int) Math.ceil((double) imovel.getVistorias()
					.get(groupPosition).getFotos().size() / colCount);
			int GRID_HEIGHT = Math.round(rowCount * (ROW_HEIGHT + SPACING));

			ViewGroup.LayoutParams lp = gridView.getLayoutParams();
			// The grid is given a fixed height large enough for every row, so all photos show
			// without scrolling inside the grid.
			lp.height = GRID_HEIGHT;

		}

		return item;
	}

	/**
	 * Returns a view group for the child list item. The view group is inflated
	 * only if the convert view is not inflated before.
	 * 
	 * @param convertView
	 *            the convertView to use
	 * @param parent
	 *            the owner of the view group
	 */
	private ViewGroup getViewGroupChild(View convertView, ViewGroup parent) {
		if (convertView instanceof ViewGroup) {
			return (ViewGroup) convertView;
		} else {
			Context context = parent.getContext();
			return (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.fotovistoria_expandable_list_row, null);

		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the photo grid.
		return 1;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
