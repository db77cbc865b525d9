/*
 * Shows the user's credit balance and three ways to get credits: a check-in package, an invite
 * package and a list of paid recharge packages. onCreate pulls all package data and the user from
 * the LmzApplication singleton and binds them into the layout. The two fixed buttons go through
 * the dialog's own onClick. Each list row gets its own listener, which opens
 * RechargeWebViewActivity with that package's id. Check-in runs a network request between
 * showLoading and loadingDone.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.ContactShareActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.RechargeWebViewActivity;
import com.calrilix.app.lmz.data.RechargePackage;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.CheckInRequest;
import com.calrilix.app.lmz.net.CheckInResponse;
import com.calrilix.app.lmz.util.ListViewTools;

import java.util.ArrayList;

public class RechargeDialog extends MyDialog implements View.OnClickListener{

	private TextView title,cancel;
	
	private TextView my_credits;
	private Button check_in;
	private TextView check_in_credits;
	private TextView check_in_detail;
	/**
	 * Fetched once in onCreate; its credits, description and title fill the check-in row and
	 * button.
	 */
	private RechargePackage check_in_package;
	
	private Button invite;
	private TextView invite_credits;
	private TextView invite_detail;
	private RechargePackage invite_package;
	
	
	/**
	 * Copy of the application's recharge list, filled in onCreate; the adapter takes its size and
	 * rows from this copy, not from the application.
	 */
	private ArrayList<RechargePackage> recharge_list;
	private ListView recharge_listview;
	
	
	public RechargeDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_dialog);
		
		title = (TextView) findViewById(R.id.dialog_title);
		title.setBackgroundDrawable(res.getDrawable(R.drawable.recharge_title));
		
		cancel = (TextView) findViewById(R.id.dialog_cancel);
		
		my_credits = (TextView) findViewById(R.id.recharge_dialog_mycredits);
		
		check_in = (Button) findViewById(R.id.recharge_dialog_checkin);
		check_in_credits = (TextView) findViewById(R.id.recharge_dialog_checkin_credits);
		check_in_detail = (TextView) findViewById(R.id.recharge_dialog_checkin_detail);
		// The package's fields are read straight away, so the application must already hold a
		// check-in package when the dialog is created; the same holds for the invite package
		// below.
		check_in_package = LmzApplication.getInstance().getCheckInPackage();
		check_in_credits.setText(check_in_package.credits + "");
		check_in_detail.setText(check_in_package.description);
		check_in.setText(check_in_package.title);
		check_in.setOnClickListener(this);
		
		invite = (Button) findViewById(R.id.recharge_dialog_invite);
		invite_credits = (TextView) findViewById(R.id.recharge_dialog_invite_credits);
		invite_detail = (TextView) findViewById(R.id.recharge_dialog_invite_detail);
		invite_package = LmzApplication.getInstance().getInvitePackage();
		invite_credits.setText(invite_package.credits + "");
		invite_detail.setText(invite_package.description);
		invite.setText(invite_package.title);
		invite.setOnClickListener(this);
		
		recharge_list = new ArrayList<RechargePackage>();
		recharge_list.addAll(LmzApplication.getInstance().getRechargeList());
		
		recharge_listview = (ListView) findViewById(R.id.recharge_dialog_listview);
		// The starting balance comes from the application's user; setMyCredits can replace it
		// later.
		my_credits.setText(LmzApplication.getInstance().getUser_2().credits + "");
		recharge_listview.setAdapter(new RechargeAdapter());
		// Runs after setAdapter so the height can be worked out from the rows the adapter
		// produces.
		ListViewTools.setListViewHeightBasedOnChildren(recharge_listview);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private class RechargeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recharge_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and inflates recharge_item only when
		 * there is none. Text and the fee listener are rebound on every call, because a recycled
		 * row may have shown another position. The listener captures the final position, so
		 * tapping the fee on row 2 opens the web page for recharge_list.get(2).
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.recharge_item, null);
				holder.credits = (TextView) convertView.findViewById(R.id.credits);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.fee = (Button) convertView.findViewById(R.id.fee);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}			
			holder.credits.setText(recharge_list.get(position).credits + "");
			holder.description.setText(recharge_list.get(position).description);
			holder.fee.setText(recharge_list.get(position).title);
			holder.fee.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {					
					gotoRechargeWeb(recharge_list.get(position));
				}
				
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView credits;
			TextView description;
			Button fee;
		}
	}

	/**
	 * Works only after onCreate, since my_credits is looked up there; lets a caller refresh the
	 * shown balance from any User.
	 */
	public void setMyCredits(User user){
		my_credits.setText(user.credits + "");
	}
	
	/**
	 * Passes only the package id, as the recharge_package_id extra.
	 */
	private void gotoRechargeWeb(RechargePackage rp){
		Intent intent = new Intent();	
		intent.setClass(mContext, RechargeWebViewActivity.class);
		intent.putExtra("recharge_package_id", rp.recharge_package_id);
		mContext.startActivity(intent);		
	}
	
	private void inviteFriends(){
		Intent intent = new Intent();
		intent.setClass(mContext, ContactShareActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Both callbacks end with loadingDone, so the loading state started here is cleared whether
	 * the request succeeds or fails. On success the toast is built from the response's
	 * continuous_count, bonus_today and bonus_tomorrow; the shown balance is not changed here.
	 */
	private void checkIn(){
		showLoading();
		new CheckInRequest().execute(new ApiResultCallback<CheckInResponse>() {

			@Override
			public void onSuccess(CheckInResponse data, String result) {
				Log.d("CheckInRequest", "onSuccess");
				Toast.makeText(mContext, "恭喜您已经连续签到" + data.continuous_count
						+ ",本次签到获取" + data.bonus_today + ",下次签到获取" + data.bonus_tomorrow + "!", Toast.LENGTH_SHORT).show();
				loadingDone();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				Log.d("CheckInRequest", "errorMessage = " + errorMessage);
				loadingDone();
			}
		});
	}

	/**
	 * Shared handler for the check-in and invite buttons only, chosen by view id; any other id is
	 * ignored, and the cancel text has its own listener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.recharge_dialog_checkin:
			checkIn();
			break;
		case R.id.recharge_dialog_invite:
			inviteFriends();
			break;
		}
	}
	
}
