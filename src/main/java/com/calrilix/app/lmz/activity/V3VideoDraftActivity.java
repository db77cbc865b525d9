/*
 * Lists the saved video drafts and lets the user close the list. The list given to the adapter in
 * onCreate is cleared and refilled from VideoDraft.collectDrafts in each onResume. Drafts saved
 * elsewhere, such as on the preview screen, therefore appear when the user comes back.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3VideoDraftAdapter;
import com.calrilix.app.lmz.data.VideoDraft;

import java.util.ArrayList;

/**
 * 视频草稿
 */
public class V3VideoDraftActivity extends Activity implements View.OnClickListener {

	private ImageView cancel;
	private ListView mListView;
	private V3VideoDraftAdapter adapter;
	private ArrayList<VideoDraft> drafts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_video_draft_activity);		
		drafts = new ArrayList<VideoDraft>();
		bindViews();
		setListeners();
		adapter = new V3VideoDraftAdapter(this, drafts);
		mListView.setAdapter(adapter);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// The list is refilled in place rather than replaced, then the adapter is notified so it
		// redraws.
		drafts.clear();
		drafts.addAll(VideoDraft.collectDrafts(this));
		adapter.notifyDataSetChanged();
	}
	
	
	private void bindViews() {
		mListView = (ListView) findViewById(R.id.v3_video_draft_activity_listview);
		cancel = (ImageView) findViewById(R.id.v3_video_draft_activity_cancel);
	}

	private void setListeners() {
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.v3_video_draft_activity_cancel:
			finish();
			break;
		}
	}
}
