/*
 * The constructor groups the flat list by section into two parallel lists, sections and items, so
 * group g is titled sections.get(g) and holds items.get(g). Once registered on mListView, the
 * listener methods track the single open group in curExpandPosition. After each expand, collapse
 * or scroll they ask ExpandSectionListView to redraw its pinned header from the first visible
 * position. Group and child rows are plain TextViews built in code and styled only by padding and
 * background colour.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calrilix.app.lmz.data.SectionListItem;
import com.calrilix.app.lmz.view.ExpandSectionListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Schools grouped by province (section), one group open at a time; keeps the list's pinned
 * header in step as the list scrolls and groups open or close.
 */
public class TestExpanableListViewAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, AbsListView.OnScrollListener {

	private Context mContext;
	private ExpandSectionListView mListView;
	private ArrayList<String> sections = new ArrayList<String>();
	private ArrayList<ArrayList<SectionListItem>> items = new ArrayList<ArrayList<SectionListItem>>();
	/**
	 * Index of the open group, or -1 when none is open.
	 */
	private int curExpandPosition = -1;

	public TestExpanableListViewAdapter(Context context, ArrayList<SectionListItem> data, ExpandSectionListView listView) {
		mContext = context;
		mListView = listView;
		// sections keep the order in which they first appear
		LinkedHashMap<String, ArrayList<SectionListItem>> map = new LinkedHashMap<String, ArrayList<SectionListItem>>();
		for (SectionListItem item : data) {
			// Items with the same section join one group even when they are not adjacent. For
			// example, input sections A, B, A give group A with two items and group B with one.
			ArrayList<SectionListItem> list = map.get(item.section);
			if (list == null) {
				list = new ArrayList<SectionListItem>();
				map.put(item.section, list);
			}
			list.add(item);
		}
		// A LinkedHashMap's keySet and values iterate in the same insertion order, which keeps
		// sections.get(g) and items.get(g) paired.
		sections.addAll(map.keySet());
		items.addAll(map.values());
	}

	public int getCurExpandPosition() {
		return curExpandPosition;
	}

	@Override
	public int getGroupCount() {
		return sections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sections.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions that change if the data changes, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private TextView getTextView(View convertView, int leftDp, int color) {
		// A reused view keeps the padding and colour it got when it was built; callers only set
		// its text.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		float density = mContext.getResources().getDisplayMetrics().density;
		TextView text = new TextView(mContext);
		// Left padding is 10 dp for provinces and 25 dp for schools, which indents schools under
		// their province; at density 2.0, 25 dp becomes 50 px.
		text.setPadding((int) (leftDp * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
		text.setBackgroundColor(color);
		text.setTextColor(Color.BLACK);
		return text;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView text = getTextView(convertView, 10, 0xffe8e8e8);
		text.setText(sections.get(groupPosition));
		return text;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView text = getTextView(convertView, 25, Color.WHITE);
		text.setText(items.get(groupPosition).get(childPosition).item);
		return text;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// only one province is open at a time
		if (curExpandPosition >= 0 && curExpandPosition != groupPosition) {
			mListView.collapseGroup(curExpandPosition);
		}
		curExpandPosition = groupPosition;
		mListView.configureHeaderView(mListView.getFirstVisiblePosition());
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Only closing the open group itself clears the index, so a stale collapse of another
		// group leaves it alone.
		if (curExpandPosition == groupPosition) {
			curExpandPosition = -1;
		}
		mListView.configureHeaderView(mListView.getFirstVisiblePosition());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This runs for every scroll event, so the pinned header follows the first visible row.
		mListView.configureHeaderView(firstVisibleItem);
	}
}
