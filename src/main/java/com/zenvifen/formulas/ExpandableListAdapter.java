/*
 * Backs the drawer's two-level list. Group titles come from mHeaders, and each group's rows are
 * looked up in mChildren by that title, so both must use the same keys. The picked row is one
 * (group, child) pair kept here. setSelected stores it and calls notifyDataSetChanged so that
 * every row is redrawn and only the matching child is painted light gray. Group and child views
 * both go through the private text helper, which reuses convertView when it is given one.
 */
package com.zenvifen.formulas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer's groups and their rows; the picked row is highlighted until resetSelected.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final List<String> mHeaders;
	/**
	 * Keyed by header text, so two equal headers share one row list, and a header with no entry
	 * makes getChildrenCount and getChild throw NullPointerException.
	 */
	private final HashMap<String, List<String>> mChildren;
	/**
	 * -1 matches no row because child positions start at 0, so this pair is the cleared state.
	 */
	private int mSelectedGroup = -1, mSelectedChild = -1;

	public ExpandableListAdapter(Context context, List<String> headers,
			HashMap<String, List<String>> children) {
		mContext = context;
		mHeaders = headers;
		mChildren = children;
	}

	/**
	 * Redraws the whole list; MainActivity calls this on every row click before it navigates.
	 */
	public void setSelected(int groupPosition, int childPosition) {
		mSelectedGroup = groupPosition;
		mSelectedChild = childPosition;
		notifyDataSetChanged();
	}

	public void resetSelected() {
		setSelected(-1, -1);
	}

	@Override
	public int getGroupCount() {
		return mHeaders.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(mHeaders.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mHeaders.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(mHeaders.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; hasStableIds returns false, so the list does not count
		// on them being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				getGroup(groupPosition), false);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_list_item_1,
				getChild(groupPosition, childPosition),
				groupPosition == mSelectedGroup && childPosition == mSelectedChild);
	}

	/**
	 * The background is set on every call, not only for the picked row, because a reused view
	 * keeps the colour of the row it showed before.
	 */
	private View text(View convertView, ViewGroup parent, int layout, Object text, boolean selected) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false));
		view.setText((String) text);
		view.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		return view;
	}
}
