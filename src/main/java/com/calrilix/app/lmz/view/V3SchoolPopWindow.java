/*
 * Runs a two-step full-screen picker: first a province list, then the schools of the tapped
 * province, fetched from the server. show() builds a fresh window, resets type to -1 and installs
 * the province adapter. clickEvent() reads type to decide whether a tap picks a province or a
 * school. A successful, non-empty school fetch swaps in a second adapter and moves type to 0,
 * while an error or an empty result keeps the province list. Choices are reported through
 * OnSelectListener, and picking a school closes the window.
 */
package com.calrilix.app.lmz.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.School;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetSchoolResponse;
import com.calrilix.app.lmz.net.GetSchoolsRequest;

import java.util.ArrayList;

public class V3SchoolPopWindow {
	/**
	 * Row order matters, because a row's position plus one is sent as the province id.
	 */
	private String[] provinces = { "安徽", "北京", "重庆", "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "黑龙江", "河南", "湖北",
			"湖南", "内蒙古", "江苏", "江西", "吉林", "辽宁", "宁夏", "青海", "山西", "山东", "陕西", "上海", "四川", "天津", "西藏",
			"新疆", "云南", "浙江", "台湾", "香港", "澳门", "海外" };
	private Context mContext;
	private GetSchoolsRequest mGetSchoolsRequest;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private ImageView title_left;
	private TextView title, jump;
	private boolean jump_enable;

	/**
	 * -1 为获取省，之后为获取该省学校
	 */
	private int type = -1;
	/**
	 * type is -1 while provinces are listed and becomes 0 once a school list has loaded; show()
	 * resets it to -1 so each new window starts in province mode.
	 */
	private Adapter p_adapter, s_adapter;
	/**
	 * Holds the most recent non-empty school list. s_adapter is built from it in the same order,
	 * so a list position indexes straight into it.
	 */
	private ArrayList<School> schools;
	private OnSelectListener listener;

	public void setOnSelectListener(OnSelectListener l) {
		listener = l;
	}

	/**
	 * Works only after show(), since show() is where title is bound.
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public V3SchoolPopWindow(Context context) {
		mContext = context;
	}

	public V3SchoolPopWindow(Context context, boolean jump_enable) {
		this.jump_enable = jump_enable;
		mContext = context;
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * mContext must be an Activity and xml_id must name a view in its current layout, because the
	 * window is anchored to that view. Each call inflates new views and replaces mPopupWindow.
	 */
	public PopupWindow show(int xml_id) {
		View mView = LinearLayout.inflate(mContext, R.layout.v3_school_popupwindow, null);
		mListView = (ListView) mView.findViewById(R.id.v3_school_popupwindow_listview);
		title_left = (ImageView) mView.findViewById(R.id.v3_school_pop_back);
		// The back arrow closes the whole window; it does not step back from the school list to
		// the provinces.
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		title = (TextView) mView.findViewById(R.id.v3_school_pop_title);
		jump = (TextView) mView.findViewById(R.id.v3_school_pop_jump);
		jump.setVisibility(jump_enable ? View.VISIBLE : View.GONE);
		jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onJump();
				}
			}
		});

		title.setText("选取省市");
		type = -1;
		p_adapter = new Adapter(provinces);
		mListView.setAdapter(p_adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickEvent(position);
			}
		});

		// The window is focusable and fills the screen; the background drawable lets outside
		// touches and the back key dismiss it.
		mPopupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.menu_anim_style);
		mPopupWindow.showAtLocation((View) ((Activity) mContext).findViewById(xml_id), Gravity.CENTER, 0, 0);
		return mPopupWindow;
	}

	private void clickEvent(int which) {
		if (type == -1) {
			title.setText("获取中...");
			// Example: tapping the third province (position 2) requests prov_id 3. The listener
			// hears about the province right away, before the fetch answers, and the list keeps
			// showing provinces until the fetch succeeds.
			requestSchools(which + 1);
			if (listener != null) {
				listener.onProvSelect(provinces[which], which + 1);
			}
		} else {
			if (listener != null) {
				listener.onSchoolSelect(schools.get(which).school_name, schools.get(which).school_id);
			}

			// 选取学校操作
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}
	}

	private void requestSchools(int prov_id) {
		mGetSchoolsRequest = new GetSchoolsRequest(prov_id);
		mGetSchoolsRequest.execute(new ApiResultCallback<GetSchoolResponse>() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				title.setText("选取省市");
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(GetSchoolResponse data, String result) {
				// An empty or missing list is handled like a failure: the title reverts and the
				// province list stays.
				if (data.schools != null && data.schools.size() > 0) {
					schools = data.schools;
					s_adapter = new Adapter(schools);
					mListView.setAdapter(s_adapter);
					// Moves type from -1 to 0. Only show() sets it back, so later taps in this
					// window count as school picks.
					type++;
					title.setText("选取学校");
				} else {
					title.setText("选取省市");
					Toast.makeText(mContext, "抱歉，没有该省市学校信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private class Adapter extends BaseAdapter {
		ArrayList<String> list = new ArrayList<String>();

		public Adapter(String[] values) {
			for (String value : values) {
				list.add(value);
			}
		}

		public Adapter(ArrayList<School> values) {
			for (School value : values) {
				list.add(value.school_name);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return nothing useful; clickEvent works from the row position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each row's TextView is stored as the view's tag, so recycled rows skip findViewById.
			TextView tx = null;
			if (view == null) {
				view = LinearLayout.inflate(mContext, R.layout.v3_school_pop_item, null);
				tx = (TextView) view.findViewById(R.id.v3_school_pop_item_name);
				view.setTag(tx);
			} else {
				tx = (TextView) view.getTag();
			}
			tx.setText(list.get(position));
			return view;
		}
	}

	public interface OnSelectListener {
		public void onSchoolSelect(String school, int school_id);

		public void onProvSelect(String prov, int prov_id);

		public void onJump();
	}
}
