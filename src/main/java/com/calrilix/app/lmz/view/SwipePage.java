/*
 * Hosts the login form on a page the user can drag vertically, animated through a Scroller. Drags
 * on the swiper view change a scroll offset. On release the page either hides or snaps back, and
 * computeScroll applies each animation step. A valid phone login stores the user and token in the
 * application object, then opens the home activity, or first asks for a school through a popup
 * whose choice is saved before going home. Registration, password reset and third-party login are
 * started for a result, with request codes 3, 1 and 2 to tell them apart.
 */
package com.calrilix.app.lmz.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.AuthActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.ResetPswActivity;
import com.calrilix.app.lmz.activity.V3HomeActivity;
import com.calrilix.app.lmz.activity.V3RegistActivity;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.LoginRequest;
import com.calrilix.app.lmz.net.LoginResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.util.StringUtil;

public class SwipePage extends LinearLayout {

	private Context mContext;
	private LinearLayout swiper;
	private Scroller mScroller;
	/**
	 * Full display height in pixels, read once in init; reScroll hides the page past a quarter of
	 * it and openSwipePage animates across all of it.
	 */
	private int scr_height;
	public boolean isShow = true;
	private Button login;
	private TextView forget;
	private LinearLayout fans_regist, princess_regist, sina_login;
	private EditText phone_num, psw;
	private LoadingDialog mLoadingDialog;
	private LoginRequest mLoginRequest;
	private V3SchoolPopWindow mV3SchoolPopWindow;
	/**
	 * Sent to the home activity as the "update" extra, so it must be set through setUpdateHasShow
	 * before gotoHome runs to take effect.
	 */
	private boolean update_has_show;

	public SwipePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipePage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mScroller = new Scroller(mContext);
		scr_height = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		// bindViews must run before setListeners, which dereferences the views it looks up.
		bindViews();
		setListeners();
	}

	/**
	 * Routes clicks by view id; the two register entries differ only in the is_fans flag, and the
	 * Sina entry passes 1 as the auth type.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v3_login_activity_login:
				gotoLogin();
				break;
			case R.id.v3_login_forget_psw:
				gotoForget();
				break;
			case R.id.v3_login_princess_regist:
				gotoRegist(false);
				break;
			case R.id.v3_login_fans_regist:
				gotoRegist(true);
				break;
			case R.id.v3_login_sina:
				gotoAuth(1);
				break;
			default:
				break;
			}
		}

	};

	private void gotoLogin() {
		// Only the phone number is checked locally; the password is sent as typed, even if empty.
		if (!StringUtil.isPhoneNumber(phone_num.getText().toString())) {
			Toast.makeText(mContext, "手机号错误", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is dismissed in both callbacks, so it closes whether the request succeeds
			// or fails.
			mLoadingDialog.show();
			mLoginRequest = new LoginRequest(phone_num.getText().toString(), psw.getText().toString());
			mLoginRequest.execute(new ApiResultCallback<LoginResponse>(){

				@Override
				public void onSuccess(LoginResponse data, String result) {
					// User, raw response text and token are stored before any navigation, so the
					// next screen can read them from the application object.
					LmzApplication.getInstance().setUser(data.user, result);
					LmzApplication.getInstance().setToken(data.access_token);
					mLoadingDialog.dismiss();
					// A missing school object or school name leads to the school popup instead of
					// straight to home.
					if (data.user.school != null && data.user.school.school_name != null) {
						gotoHome();
					} else {
						showSetSchool();
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					mLoadingDialog.dismiss();
				}
				
			});
		}
	}

	private void showSetSchool() {
		mV3SchoolPopWindow = new V3SchoolPopWindow(mContext, LmzApplication.getInstance().getUser_2().gender);
		mV3SchoolPopWindow.show(R.id.v3_login_xml);
		mV3SchoolPopWindow.setTitle("完善学校信息");
		mV3SchoolPopWindow.setOnSelectListener(new V3SchoolPopWindow.OnSelectListener() {

			@Override
			public void onSchoolSelect(String school_name, int school_id) {
				updateSchool(school_id);
				
			}
			
			@Override
			public void onProvSelect(String prov_name, int prov_id) {
				
			}

			@Override
			public void onJump() {
				if (mV3SchoolPopWindow != null) {
					mV3SchoolPopWindow.dismiss();
				}
				gotoHome();
			}
		});
		
	}

	private void updateSchool(int school_id) {
		// Only school_id is sent; on success the returned user replaces the stored one before
		// going home, and on failure just a toast is shown and no navigation happens.
		UpdateUserInfRequest mUpdateUserInfRequest = new UpdateUserInfRequest();
		mUpdateUserInfRequest.school_id = school_id;
		mUpdateUserInfRequest.execute(new ApiResultCallback<GetUserInfResponse>(){

			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				LmzApplication.getInstance().setUser(data.user, result);
				Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT).show();
				gotoHome();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}

	private void gotoHome() {
		Intent i = new Intent(mContext, V3HomeActivity.class);
		i.putExtra("update", update_has_show);
		// The context is cast to Activity to finish it, so this view must live in an Activity;
		// finishing takes the login screen off the back stack.
		mContext.startActivity(i);
		((Activity)mContext).finish();
	}

	/**
	 * The request codes 3 here, 1 in gotoForget and 2 in gotoAuth let the host's onActivityResult
	 * tell the three results apart.
	 */
	private void gotoRegist(boolean is_fans) {
		Intent i = new Intent(mContext, V3RegistActivity.class);
		i.putExtra("is_fans", is_fans);
		((Activity)mContext).startActivityForResult(i, 3);
	}

	private void gotoForget() {
		Intent i = new Intent();
		i.setClass(mContext,ResetPswActivity.class);
		((Activity)mContext).startActivityForResult(i, 1);
	}
	
	private void gotoAuth(int plat) {
		Intent i = new Intent(mContext, AuthActivity.class);
		i.putExtra("type", plat);
		((Activity)mContext).startActivityForResult(i, 2);
	}

	private void bindViews() {
		// Passing this as the root attaches the inflated layout to this view, so the lookups on v
		// find its new children.
		View v = LinearLayout.inflate(mContext, R.layout.splash_activity, this);
		swiper = (LinearLayout) v.findViewById(R.id.swiper);
		login = (Button) v.findViewById(R.id.v3_login_activity_login);
		fans_regist = (LinearLayout) v.findViewById(R.id.v3_login_fans_regist);
		princess_regist = (LinearLayout) v.findViewById(R.id.v3_login_princess_regist);
		phone_num = (EditText) v.findViewById(R.id.v3_login_activity_phone);
		psw = (EditText) v.findViewById(R.id.v3_login_activity_psw);
		mLoadingDialog = new LoadingDialog(mContext);
		sina_login = (LinearLayout) v.findViewById(R.id.v3_login_sina);
		forget = (TextView) v.findViewById(R.id.v3_login_forget_psw);
	}

	private void setListeners() {
		login.setOnClickListener(listener);
		fans_regist.setOnClickListener(listener);
		princess_regist.setOnClickListener(listener);
		sina_login.setOnClickListener(listener);
		forget.setOnClickListener(listener);
		// Only the swiper child takes drags; returning true for every event keeps the rest of each
		// gesture coming to this listener.
		swiper.setOnTouchListener(new View.OnTouchListener() {
			// startY is the raw Y of the last event seen; positionY is the scroll offset built up
			// by the drag.
			int startY, positionY;
			{
				// getTop() here is SwipePage's, read during construction before any layout pass.
				positionY = getTop();
			}

			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					// The release is resolved by reScroll, and positionY resets to the layout top,
					// which scrollTo does not change.
					positionY = reScroll(positionY);
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getRawY();
					// startY moves on every event, so dy is the step since the previous event;
					// positive dy means the finger moved down.
					int dy = tempY - startY;
					startY = (int) event.getRawY();
					// A downward drag is ignored while the offset is 0 or below, so the page
					// cannot be pulled past rest: positionY 0 with dy 15 is ignored, positionY 40
					// with dy 15 becomes 25.
					if ((dy > 0 && positionY <= 0))
						break;
					else {
						positionY -= dy;
						// The 1 ms duration makes the step near-instant; invalidate leads the
						// framework to call computeScroll, which applies it.
						mScroller.startScroll(0, positionY, 0, dy, 1);
						SwipePage.this.invalidate();
					}
					break;
				default:
					break;
				}

				return true;
			}

		});

	}

	/**
	 * 重新定位滑动条
	 * 
	 * @param 当前位置
	 * @return 返回新位置
	 */
	private int reScroll(int positionY) {
		// With a 1920 px screen the threshold is 480: positionY 500 animates over one second to
		// 500 + 1920 + 500 = 2920 and marks the page hidden, while positionY 200 animates back to
		// 0 and marks it shown.
		if (Math.abs(positionY) >= scr_height / 4) {
			mScroller.startScroll(0, positionY, 0, scr_height + positionY, 1000);
			isShow = false;
		} else {
			mScroller.startScroll(0, positionY, 0, -positionY, 1000);
			isShow = true;
		}
		this.invalidate();
		return getTop();
	}

	/**
	 * 获取当前滑动页面状态<br>
	 * 返回true显示状态；false隐藏状态
	 */
	public boolean isShowing() {
		return isShow;
	}

	/**
	 * 打开滑动页面
	 */
	public void openSwipePage() {
		// Animates from one full screen height of offset back to 0 over one second; isShow turns
		// true at once, before the animation ends.
		mScroller.startScroll(0, scr_height, 0, -scr_height, 1000);
		this.invalidate();
		isShow = true;
	}

	@Override
	public void computeScroll() {
		// Each call during drawing applies the Scroller's current Y and posts another invalidate,
		// repeating until computeScrollOffset reports the animation done.
		if (mScroller.computeScrollOffset()) {
			this.scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Only stores the flag; gotoHome reads it when it builds the home intent.
	 */
	public void setUpdateHasShow(boolean update_has_show) {
		this.update_has_show = update_has_show;
	}

}
