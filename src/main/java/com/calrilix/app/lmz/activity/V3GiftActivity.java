/*
 * Shows a grid of gifts for the user passed as the "user" extra. Tapping a cell opens a
 * V3SendGiftDialog for that recipient and the tapped position. The adapter is built from the
 * context alone, and to_user is only handed on to the dialog.
 */
package com.calrilix.app.lmz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.adapter.V3GiftAdapter;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.view.V3SendGiftDialog;

public class V3GiftActivity extends ImageActivity implements View.OnClickListener {
	private GridView mGridView;
	/**
	 * Null if the intent has no "user" extra; it goes to the dialog as it is.
	 */
	private User to_user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_gift_activity);
		if(getIntent() != null){
			to_user = (User) getIntent().getSerializableExtra("user");
		}
		bindViews();
		setListeners();
		V3GiftAdapter mV3GiftAdapter = new V3GiftAdapter(V3GiftActivity.this);
		mGridView.setAdapter(mV3GiftAdapter);
	}
	private void setListeners() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetail(position);
			}
		});
	}
	/**
	 * which is the tapped grid position, passed straight to the dialog.
	 */
	private void showDetail(int which){
		V3SendGiftDialog mV3SendGiftDialog = new V3SendGiftDialog(V3GiftActivity.this, to_user,which);
		mV3SendGiftDialog.show();
	}

	private void bindViews() {
		mGridView = (GridView) findViewById(R.id.v3_gift_activity_gridview);
		ImageView back = (ImageView) findViewById(R.id.v3_gift_activity_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_gift_activity_back:
			finish();
			break;
		}
	}

}
