/*
 * Feeds an ExpandableListView: each string in header becomes a group row, and every group lists
 * the same children, one per row of item, each row showing a title and a description. All rows use
 * the vagron font loaded once in the constructor, and each row is inflated from the layout ids
 * passed in.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;

public class InfoImovelExpandableAdapter extends BaseExpandableListAdapter {

	private Context ctx = null;
	private int layoutGroup;
	private int layoutItem;
	private String[] header;
	private String[][] item;
	private Typeface tf = null;
	
	//seta parametros
	public InfoImovelExpandableAdapter(Context ctx, String[] header, int layoutGroup, String[][] item, int layoutItem){
		this.ctx = ctx;
		this.header = header;
		this.item = item;
		this.layoutGroup = layoutGroup;
		this.layoutItem = layoutItem;
		// The typeface is created once here and shared by every group and child view, rather than
		// loaded again for each row.
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/vagron.ttf");
	}
	
  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return 0;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
    // A new view is inflated on each call and convertView is ignored. The layout must contain
    // infoTitulo and infoDescricao, since findViewById returns null otherwise and the setTypeface
    // call below would fail.
    View inflatedView = View.inflate(ctx.getApplicationContext(), layoutItem, null);
    TextView imovelTitulo = (TextView) inflatedView.findViewById(R.id.infoTitulo);
    imovelTitulo.setTypeface(tf);
    // Each row of item is a {title, description} pair chosen by childPosition alone.
    imovelTitulo.setText(item[childPosition][0]);
   
    TextView infoDescricao = (TextView) inflatedView.findViewById(R.id.infoDescricao);
    infoDescricao.setTypeface(tf);
    infoDescricao.setText(item[childPosition][1]);
    
    return inflatedView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Every group reports the same count, the number of rows in item, so 3 headers and 4 item rows
    // show 12 child rows once all groups are expanded.
    return item.length;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return header[groupPosition];
  }

  @Override
  public int getGroupCount() {
    return header.length;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return 0;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
	
	View inflatedView = View.inflate(ctx.getApplicationContext(), layoutGroup, null);
	TextView headerText = (TextView) inflatedView.findViewById(R.id.groupHeader);
	headerText.setTypeface(tf, Typeface.BOLD);
	// The header text comes from getGroup, the header string at this position. The group layout
	// must hold a groupHeader view.
	headerText.setText(getGroup(groupPosition).toString());
    return inflatedView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

}
