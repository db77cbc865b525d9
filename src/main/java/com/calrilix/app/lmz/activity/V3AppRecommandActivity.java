/*
 * Lists recommended apps in a pull-to-refresh list and fetches them COUNT at a time. Refresh sets
 * mAction to 0 and load-more sets it to 1, and both then call getRecommandApps. That method
 * records the action, allows only one request at a time through isLoading, and on success either
 * resets to page 1 and replaces apps or appends to it and advances cur_page. The adapter shares
 * the apps list and reads api_state to show the last outcome. Both callbacks post to mHandler
 * after 300 ms so the list stops its refresh and load-more indicators.
 */
package com.calrilix.app.lmz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3RecommandAppsAdapter;
import com.calrilix.app.lmz.data.RecommandApp;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.V3GetRecommandApp;
import com.calrilix.app.lmz.net.V3GetRecommandAppRespnse;
import com.calrilix.app.lmz.view.XListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用推荐页
 *
 */
public class V3AppRecommandActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * Backing list given to the adapter in onCreate; it is cleared or appended in place and never
	 * replaced, so the adapter always sees the current data.
	 */
	private ArrayList<RecommandApp> apps;
	private V3RecommandAppsAdapter adapter;
	
	private ImageView back;
	private XListView mListView;
	/**
	 * Last page loaded successfully. Load-more asks for cur_page + 1 and advances only when that
	 * page arrives, so a failed load asks for the same page again.
	 */
	private int cur_page = 1;
	private static final int COUNT = 20;
	/**
	 * True while a request is in flight; any refresh or load-more triggered then is dropped, not
	 * queued, and both callbacks reset it.
	 */
	private boolean isLoading = false;
	private V3GetRecommandApp mV3GetRecommandApp ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_apprecommand_activity);
		bindViews();
		setListeners();
		apps = new ArrayList<RecommandApp>();
		adapter = new V3RecommandAppsAdapter(V3AppRecommandActivity.this, apps);
		mListView.setAdapter(adapter);
		getRecommandApps(1, COUNT);
	}


	private void bindViews() {
		mListView = (XListView) findViewById(R.id.v3_apprecommand_activity_listview);
		// Load-more stays off until a full page of COUNT results has arrived.
		mListView.setPullLoadEnable(false);
		back = (ImageView) findViewById(R.id.v3_apprecommand_activity_back);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.stopLoadMore();
			mListView.stopRefresh();
		};
	};
	private void setListeners() {
		back.setOnClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_apprecommand_activity_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void reFresh() {
		// 0 marks a refresh: on success the list is emptied and cur_page goes back to 1.
		mAction = 0;
		getRecommandApps(1, COUNT);

	}
	private void loadMore() {
		// 1 marks an append of the next page.
		mAction = 1;
		getRecommandApps(cur_page + 1, COUNT);
	}
	
	private void getRecommandApps(int page, int count) {
		if(!isLoading){
			isLoading = true ;
			// Records mAction now, because a refresh or load-more pressed while this request runs
			// still changes mAction even though its own request is dropped.
			final int action = mAction;
			mV3GetRecommandApp = new V3GetRecommandApp(page, count);
			mV3GetRecommandApp.execute(new ApiResultCallback<V3GetRecommandAppRespnse>() {

				@Override
				public void onSuccess(V3GetRecommandAppRespnse data,
						String rawData) {
					// Waits 300 ms before stopping the indicators; the TimerTask runs off the UI
					// thread, hence the hop through mHandler.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);

					mListView.setRefreshTime(LmzApplication.getInstance()
							.getDate(false, System.currentTimeMillis() / 1000));

					// A missing list or one of fewer than COUNT items turns off pull-to-load; a full
					// page turns it on.
					if (null == data.apps
							|| data.apps.size() < COUNT) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
		
					// Example: with cur_page 2, load-more fetches page 3, cur_page becomes 3 and
					// the items are appended; a refresh fetches page 1, empties apps and refills
					// it.
					if (action == 1) {
						cur_page++;
					} else {
						cur_page = 1;
						apps.clear();
					}

						if (data.apps != null) {
							apps.addAll(data.apps);
						}
					
						// 1 tells the adapter the last request succeeded, and onError sets 2.
						adapter.api_state = 1;
						adapter.notifyDataSetChanged();
					isLoading = false ;

				}

				@Override
				public void onError(int errorCode, String errorMessage) {	
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 300);
					// On failure the items already shown stay in place; only the adapter state
					// changes.
					adapter.api_state = 2;
					adapter.notifyDataSetChanged();
					isLoading = false ;
				}
			});
		}
	}

}
