/*
 * Shows the settings screen: app version, invite code, the message-push switch, a type 1
 * third-party binding switch, a four-row list (about, privacy, feedback, update check), password
 * reset and logout. Switch state lives in two places that must agree: the fields msgPushOpened and
 * sina_bind, and the user object from LmzApplication.getUser_2(). Push changes go to the server
 * through updateUserInf and are mirrored locally only on success. Binding goes through CommonUtil
 * and is confirmed in onActivityResult, while unbinding goes through gotoUnBind.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.UnBindThirdRequest;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.util.ListViewTools;
import com.calrilix.app.lmz.view.HomeBottomBar;
import com.calrilix.app.lmz.view.ResetPswDialog;

import java.util.HashMap;

public class SettingActivity extends ImageActivity{
	/**
	 * Row labels, in the order the item-click switch in onCreate expects: position 0 about, 1
	 * privacy, 2 feedback, 3 update check. Reordering this array means reordering those cases.
	 */
	private static final String[] SYSTEM = new String[]{"关于我们", "隐私条款","意见反馈","检测更新"};
	
	private ImageView back;
	private ListView systemList;
	private Button mSlipButton;
	private ProgressBar mProgressBar;
	
	/**
	 * Local copy of the push setting; onResume reloads it from the stored user, so the stored user
	 * is the source of truth.
	 */
	private boolean msgPushOpened = true;
	/**
	 * True while an update check is running, so repeated taps on the update row start no second
	 * check until the listener clears it.
	 */
	private boolean update_req = false;
	
	/**
	 * Whether the type 1 third-party account is bound. It is read from the user in onCreate and
	 * changed only by gotoUnBind and onActivityResult.
	 */
	private boolean sina_bind = false;
	private Button mSina;
	private ProgressBar mSinaProgress;
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-reading the stored user here drops any toggle that was not confirmed by the server
        // before the screen was left.
        msgPushOpened = LmzApplication.getInstance().getUser_2().notification_switch;
        mSlipButton.setSelected(msgPushOpened);
        // sina_bind is not reloaded here, so the button shows whatever onCreate or the latest bind
        // result set.
        mSina.setSelected(sina_bind);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setactivity);
		systemList = (ListView)findViewById(R.id.setting_activity_system);
		Button logout = (Button)findViewById(R.id.setting_activity_logout);
		mProgressBar = (ProgressBar)findViewById(R.id.setactivity_msg_push_loading);
		mProgressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)logout.getLayoutParams();
        // The logout button's bottom margin is set to the bottom bar's divider height, and
        // requestLayout makes the changed params take effect.
        params.bottomMargin = HomeBottomBar.getDividerHeight();
        logout.requestLayout();
        TextView tx = (TextView)findViewById(R.id.setting_activity_version_name);
        PackageManager mPackageManager = getPackageManager();
        // Stays null if the package lookup fails; string concatenation then prints it as "null" in
        // the version text.
        String versionName = null;
    	try {
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
			versionName = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	String exr = "";
    	// A "(T)" suffix on the version marks builds pointed at the debug server.
    	if(ConstantValue.DEBUG_SERVER){
    		exr = "(T)";
    	}
        tx.setText("版本号："+versionName+exr);
        TextView reset_psw = (TextView)findViewById(R.id.setting_activity_reset_psw);
        reset_psw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoResetPsw();
			}
		});
        TextView invite_code = (TextView)findViewById(R.id.setting_activity_invite_code);
        invite_code.setText("我的邀请码："+LmzApplication.getInstance().getUser_2().uid);
        
        //推送消息
        mSlipButton = (Button)findViewById(R.id.setactivity_msg_push_witch);
        mSlipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the local flag flips here; the button's selected state changes in
				// updateUserInf once the server answers, and onError restores the flag from the
				// stored user.
				msgPushOpened = !msgPushOpened;
				updateUserInf();
			}
		});
        
        
        
        logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the token logs the user out locally. CLEAR_TOP with SINGLE_TOP reuses
				// an existing login activity in the task and removes everything above it. Then the
				// push service is stopped, and RESULT_OK tells the caller that logout happened.
				LmzApplication.getInstance().setToken(null);
				Intent intent = new Intent(SettingActivity.this, V3LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				stopService(new Intent().setClass(SettingActivity.this, MessagePushService.class));
				setResult(RESULT_OK);
				finish();
			}
		});
        
        systemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the order of SYSTEM; rows 0 and 1 share one web screen, selected
				// by the about flag.
				switch (position) {
				case 0:
					gotoWebView(true);
					break;
				case 1:
					gotoWebView(false);
					break;
				case 2:
					FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
					UserInfo info = new UserInfo();
					HashMap<String,String> remark = new HashMap<String,String>();
					remark.put("name", LmzApplication.getInstance().getUser_2().name);
					remark.put("uid", ""+LmzApplication.getInstance().getUser_2().uid);
					info.setRemark(remark);
					// The boolean gender maps true to "male" and false to "female"; name and uid
					// travel as remark entries.
					info.setGender(LmzApplication.getInstance().getUser_2().gender?"male":"female");
					agent.setUserInfo(info);
                    agent.startFeedbackActivity();
					break;
				case 3:
					// Example: two quick taps start one check, because the second sees update_req
					// true; onUpdateReturned resets it for every status, including Timeout.
					if(!update_req){
						update_req = true;
						UmengUpdateAgent.update(SettingActivity.this);
						UmengUpdateAgent.setUpdateAutoPopup(false);
						UmengUpdateAgent.setUpdateOnlyWifi(false);
						UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
							
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								update_req = false;
								switch (updateStatus) {
							    case UpdateStatus.Yes: // has update
							    	// Dialog uses the parent activity when this screen is a tab of
							    	// the old home.
							    	UmengUpdateAgent.showUpdateDialog(isChild() ? getParent() : SettingActivity.this, updateInfo);
							        break;
							    case UpdateStatus.No: // has no update
							    	Toast.makeText(SettingActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
							        break;
							    case UpdateStatus.NoneWifi: // none wifi
							    	UmengUpdateAgent.showUpdateDialog(isChild() ? getParent() : SettingActivity.this, updateInfo);
							        break;
							    case UpdateStatus.Timeout: // time out
							        break;
								}
							}
						});
					}
					break;
				}
			}
		});
		
        // The adapter is set before the height helper runs, so the helper works with the list's
        // real rows.
        systemList.setAdapter(new SetListAdapter());
        ListViewTools.setListViewHeightBasedOnChildren(systemList);
        
        back = (ImageView)findViewById(R.id.setactivity_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 新浪
		mSina = (Button)findViewById(R.id.setactivity_sina_witch);
		mSinaProgress = (ProgressBar)findViewById(R.id.setactivity_sina_loading);
		// Type 1 is the binding kind used throughout this class, in getBindState, changeBindState,
		// UnBindThirdRequest and unBind alike.
		sina_bind = CommonUtil.getBindState(1, LmzApplication.getInstance().getUser_2());
	    mSinaProgress.setVisibility(View.GONE);
	    mSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBindState();
			}
		});
	}
	
	/**
	 * 更改绑定状态
	 */
	private void changeBindState(){
		// When bound, the server unbind runs. When not bound, CommonUtil starts binding, and
		// sina_bind changes only when onActivityResult sees request code 9 with RESULT_OK.
		if(sina_bind){
			gotoUnBind();
		}else{
			CommonUtil.changeBindState(1, this, LmzApplication.getInstance().getUser_2());
		}
	}
	
	private void gotoUnBind(){
		// The spinner stays visible until a callback hides it; both paths hide it.
		mSinaProgress.setVisibility(View.VISIBLE);
		UnBindThirdRequest mUnBindThirdRequest = new UnBindThirdRequest(LmzApplication.getInstance().getUser_2().uid, 1);
		mUnBindThirdRequest.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				// On success the stored user, the button and the flag are all cleared, so onResume
				// and changeBindState see the unbound state. On error, all three stay bound.
				CommonUtil.unBind(1, LmzApplication.getInstance().getUser_2());
				mSina.setSelected(false);
				sina_bind = false;
				mSinaProgress.setVisibility(View.GONE);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				mSinaProgress.setVisibility(View.GONE);
			}
			
		});
	}
	
	protected void gotoResetPsw() {
		ResetPswDialog dialog = new ResetPswDialog(this);
		dialog.show();
	}

	private void gotoWebView(boolean toAbout){
		Intent intent = new Intent(this, AgreementActivity.class);
		// The boolean extra "about" selects the page: true for the about page, false for privacy.
		intent.putExtra("about", toAbout);
		startActivity(intent);
	}
	
	/**
	 * 请求服务器更新用户信息
	 */
	private void updateUserInf(){
		mProgressBar.setVisibility(View.VISIBLE);
		UpdateUserInfRequest mUpdateUserInfRequest = new UpdateUserInfRequest();
		// Only the push switch is set on the request; the reply carries the full user, which
		// replaces the stored one.
		mUpdateUserInfRequest.notification_switch = msgPushOpened;
		mUpdateUserInfRequest.execute(new ApiResultCallback<GetUserInfResponse>(){

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				if(data != null && data.user != null){
					// The returned user and the raw result string are stored first; then the
					// switch is taken from the server's value instead of msgPushOpened, so the
					// button shows what the server accepted.
					LmzApplication.getInstance().setUser(data.user, result);
					LmzApplication.getInstance().getUser_2().notification_switch = data.user.notification_switch;
					mSlipButton.setSelected(data.user.notification_switch);
					Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				}
				// If the reply has no user, only the spinner is hidden, and neither the button nor
				// the stored user changes.
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
				msgPushOpened = LmzApplication.getInstance().getUser_2().notification_switch;
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 with RESULT_OK and a non-null intent marks a finished bind, which sets
        // both the flag and the button.
        if(resultCode == RESULT_OK && requestCode == 9 && data != null){
        	data.getIntExtra("type", 1);
        	sina_bind = true;
        	mSina.setSelected(true);
        }
	}
	
	/**
	 * 设置界面ListView Adapter
	 */
	private class SetListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count always follows SYSTEM, so adding a label adds a row; the click switch
			// needs a matching case.
			return SYSTEM.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView == null){
				convertView = LinearLayout.inflate(SettingActivity.this, R.layout.setting_listview_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.setting_listview_item_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setText(SYSTEM[position]);
			return convertView;
		}
	}
	
	private class ViewHolder{
		public TextView title;
	}
}
