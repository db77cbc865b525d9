/*
 * Hosts the app's five main screens as tabs inside one TabHost and keeps the shared title bar in
 * step with whichever tab is showing. onCreate fetches the user, optionally checks for updates,
 * builds the tabs and wires the bottom bar and title buttons. Tab switches pass through a login
 * gate and then through changeTitle. Screen content reports back through the listener interfaces
 * the tabs register here. onStart, onStop and onDestroy report online and offline state through
 * the application object.
 */
package com.calrilix.app.lmz.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.GetUserInfoRequest;
import com.calrilix.app.lmz.receiver.LmzMsgBroadcastReceiver;
import com.calrilix.app.lmz.receiver.ScreenStateReceiver;
import com.calrilix.app.lmz.util.Utils;
import com.calrilix.app.lmz.view.HomeBottomBar;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.PayTipDialog;
import com.calrilix.app.lmz.view.PopMenu;
import com.calrilix.app.lmz.witget.SwitchButton;

import java.util.TimerTask;

public class HomeActivity extends TabActivity {

	public static final String MODE = "mode";
	/**
	 * Tags passed to newTabSpec; onTabChanged receives them back as tabId, which is why its login
	 * check compares against SCHOOL_QUEEN.
	 */
	public static final String SCHOOL_QUEEN = "SchoolQueenActivity";
	public static final String RANK = "RankActivity";
	public static final String MESSAGE = "MessageActivity";
	public static final String FANS = "FansActivity";
	public static final String MyHOME = "MyHomeActivity";
	public static final String SET = "SetActivity";

	/**
	 * These must match the order setTabActivities adds tabs: rank, friends, school, home,
	 * settings. changeTitle, title_name and the click handlers all rely on that order.
	 */
	public static final int RANK_INDEX = 0;
	public static final int FANS_INDEX = 1;
	public static final int SET_INDEX = 4;
	public static final int SCHOOL_QUEEN_INDEX = 2;
	public static final int MESSAGE_INDEX = -1;
	public static final int MyHOME_INDEX = 3;

	private ScreenStateReceiver mReceiver;
	private ImageView title_left_button;
	private TextView title_news_count;
	private SwitchButton title_switch_bar;
	public HomeBottomBar mHomeBottomBar;
	private OnNewFeedListener mOnNewFeedListener;

	public void setOnNewFeedListener(OnNewFeedListener listener) {
		this.mOnNewFeedListener = listener;
	}

	/**
	 * Set by the rank screen; the title switch bar forwards its 0/1 selection here.
	 */
	private RankModeListener mode_l;

	private PrincessModeListener mPrincessModeListener;
	/**
	 * Indexed by the current tab index, so its order must follow the tab order; for example, tab 2
	 * shows the third entry.
	 */
	private String[] title_name = { "排行榜", "我的好友", "校花驾到", "我的主页", "设置" };

	private GetUserInfoRequest mGetUserInfoRequest;

	public static interface RankModeListener {
		public void onModeChange(int mode);
	}

	public static interface PrincessModeListener {
		public void onChange(int mode);
	}

	public static interface OnNewFeedListener {
		public void onAdd(Message msg);
	}

	public static interface NotificationListener {
		public void onNotification(boolean show);
	}

	private NotificationListener notificationListener;

	public void setNotificationListener(NotificationListener notificationListener) {
		this.notificationListener = notificationListener;
	}

	public void setRankModeListener(RankModeListener l) {
		mode_l = l;
	}

	public void setPrincessModeListener(PrincessModeListener l) {
		mPrincessModeListener = l;
	}

	/**
	 * Persists across tab switches because it lives in this activity rather than in the school
	 * screen.
	 */
	private int cur_princess_mode = 0;

	public TabHost tabHost;
	private TextView title;
	private ImageView title_right_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user request is sent before the layout exists; its result only updates the
		// application's stored user.
		getUserInf();
		setContentView(R.layout.homeactivity);
		// An intent carrying update=true skips the update check. Auto-popup is off, so the
		// listener decides when to prompt: statuses 0 and 2 show the dialog, and 1 and 3 do
		// nothing.
		if (!getIntent().getBooleanExtra("update", false)) {
			UmengUpdateAgent.update(HomeActivity.this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(HomeActivity.this, updateInfo);
						break;
					case 1: // has no update
						break;
					case 2: // none wifi
						UmengUpdateAgent.showUpdateDialog(HomeActivity.this, updateInfo);
						break;
					case 3: // time out
						break;
					}
				}
			});

		}

		// A notification launch opens the message screen on top of this one; onNewIntent does the
		// same when this activity is reused.
		if (getIntent().getBooleanExtra("notification", false)) {
			startActivity(new Intent(this, NewMessageActivity.class));
		}

		mHomeBottomBar = (HomeBottomBar) findViewById(R.id.home_tab_bar);
		mHomeBottomBar.setOnTabSelecteListener(new HomeBottomBar.OnTabSelectListener() {

			@Override
			public void onSelected(int tab, Object o) {
				// A user with a negative uid can only open the school tab. Any other tap shows the
				// toast and goes to login, which finishes this activity.
				if (LmzApplication.getInstance().getUser_2().uid < 0 && tab != SCHOOL_QUEEN_INDEX) {
					Toast.makeText(HomeActivity.this, "请登录后再试", Toast.LENGTH_SHORT).show();
					gotoLogin();
				} else {
					tabHost.setCurrentTab(tab);
				}
			}
		});

		startService(new Intent().setClass(this, MessagePushService.class));

		mReceiver = new ScreenStateReceiver(this);

		title_left_button = (ImageView) findViewById(R.id.title_left_button);
		title_left_button.setVisibility(View.VISIBLE);
		title_left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left button acts only on the home tab, where it opens the feed editor. The
				// new feed comes back through onActivityResult.
				if (getTabHost().getCurrentTab() == MyHOME_INDEX) {
					gotoEditNewTrend();
				}
			}
		});

		title_news_count = (TextView) findViewById(R.id.title_news_count);
		title_switch_bar = (SwitchButton) findViewById(R.id.title_switch_buttobs);
		title_switch_bar.setVisibility(View.GONE);

		title_switch_bar.setOnSwitchListener(new SwitchButton.onSwitchListener() {
			@Override
			public void onSwitched(int cur_selected) {
				// Only selections 0 and 1 reach the rank listener, and nothing happens if no rank
				// screen has registered one.
				switch (cur_selected) {
				case 0:
					if (mode_l != null) {
						mode_l.onModeChange(0);
					}
					break;
				case 1:
					if (mode_l != null) {
						mode_l.onModeChange(1);
					}
					break;
				default:
					break;
				}
			}
		});

		// The change listener is attached only after the tabs are added. The setCurrentTab calls
		// inside setTabActivities therefore do not run changeTitle, whose views are looked up
		// further down.
		tabHost = getTabHost();
		setTabActivities();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// This runs after the tab has already changed. changeTitle still updates the bar
				// while gotoLogin finishes the activity.
				if (LmzApplication.getInstance().getUser_2().uid < 0 && !tabId.equals(SCHOOL_QUEEN)) {
					Toast.makeText(HomeActivity.this, "请登录后再试", Toast.LENGTH_SHORT).show();
					gotoLogin();
				}
				changeTitle();
			}
		});

		title = (TextView) findViewById(R.id.title_text);
		// Startup title state: on the rank tab the text is hidden and the switch bar takes its
		// place.
		title.setText(title_name[getTabHost().getCurrentTab()]);
		title.setVisibility(tabHost.getCurrentTab() == RANK_INDEX ? View.GONE : View.VISIBLE);
		title_switch_bar.setVisibility(tabHost.getCurrentTab() == RANK_INDEX ? View.VISIBLE : View.GONE);

		// changeTitle, run by the tab listener, sets the right button too.
		title_right_button = (ImageView) findViewById(R.id.title_right_button);
		// A "message" extra jumps to the rank tab, which fires the change listener.
		// notificationListener is told only if some screen registered one during startup.
		Message msg = (Message) getIntent().getSerializableExtra("message");
		if (msg != null) {
			getTabHost().setCurrentTab(RANK_INDEX);
			if (notificationListener != null) {
				notificationListener.onNotification(true);
			}
		}

		registRecevier();

		// setTabActivities left the school tab selected without running changeTitle, so its right
		// button has to be shown here.
		if (tabHost.getCurrentTab() == SCHOOL_QUEEN_INDEX) {
			title_right_button.setVisibility(View.VISIBLE);
		}
		title_right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (getTabHost().getCurrentTab()) {
				case MyHOME_INDEX:
					showMenu();

					break;
				case SCHOOL_QUEEN_INDEX:
					// The school tab's right button switches its list between princesses and trends.
					cur_princess_mode = (cur_princess_mode + 1) % 2;
					// Starting from 0, successive taps pass 1, 0, 1 to the listener.
					if (mPrincessModeListener != null) {
						mPrincessModeListener.onChange(cur_princess_mode);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Driven entirely by the current tab index. Each case sets every title widget so that no state
	 * leaks from the previous tab. The home case also refreshes the unread badge.
	 */
	private void changeTitle() {
		title.setText(title_name[getTabHost().getCurrentTab()]);
		switch (getTabHost().getCurrentTab()) {
		case RANK_INDEX:
			title_left_button.setVisibility(View.INVISIBLE);
			title_switch_bar.setVisibility(View.VISIBLE);
			title_right_button.setVisibility(View.INVISIBLE);
			title_news_count.setVisibility(View.GONE);
			break;
		case FANS_INDEX:
		case SET_INDEX:
			title_left_button.setVisibility(View.INVISIBLE);
			title_switch_bar.setVisibility(View.GONE);
			title_right_button.setVisibility(View.INVISIBLE);
			title_news_count.setVisibility(View.GONE);
			break;
		case SCHOOL_QUEEN_INDEX:
			title_left_button.setVisibility(View.INVISIBLE);
			title_switch_bar.setVisibility(View.GONE);
			title_right_button.setVisibility(View.VISIBLE);
			title_right_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_right_bg));
			title_news_count.setVisibility(View.GONE);
			break;
		case MyHOME_INDEX:
			title_left_button.setVisibility(View.VISIBLE);
			title_switch_bar.setVisibility(View.GONE);
			title_right_button.setVisibility(View.VISIBLE);
			title_right_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.room_menu_bg));

			setNews();
			title_left_button.setImageDrawable(getResources().getDrawable(R.drawable.edit));
			break;
		default:
			break;
		}
		title.setVisibility(getTabHost().getCurrentTab() == RANK_INDEX ? View.GONE : View.VISIBLE);
	}

	private void gotoEditNewTrend() {
		// Request code 100 is not checked in onActivityResult, which accepts any successful result
		// that carries a message.
		startActivityForResult(new Intent(HomeActivity.this, AddNewFeedActivity.class), 100);
	}

	private void showMenu() {
		PopMenu pop = new PopMenu(HomeActivity.this, LmzApplication.getInstance().getUser_2(), true, 0);
		pop.show(R.id.home_activity_root);
	}

	private void getUserInf() {
		// Null data or a missing user leaves the stored user unchanged, and errors are ignored. On
		// success, both the parsed user and the raw result string go to the application.
		mGetUserInfoRequest = new GetUserInfoRequest(null);
		mGetUserInfoRequest.execute(new ApiResultCallback<GetUserInfResponse>() {
			@Override
			public void onSuccess(GetUserInfResponse data, String result) {
				if (data == null || data.user == null) {
					return;
				}
				LmzApplication.getInstance().setUser(data.user, result);
			}

			@Override
			public void onError(int error_code, String error_message) {
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null && intent.getBooleanExtra("notification", false)) {
			startActivity(new Intent(this, NewMessageActivity.class));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with unregistReceiver in onStop.
		mReceiver.registReceiver();

		// Back in front: stopTimer is called on the same application timer that onStop schedules
		// on, and the user is marked online.
		if (Utils.isTopActivity(this)) {
			LmzApplication.getInstance().stopTimer();
			LmzApplication.getInstance().getOnLineState().online();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		setNews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the "news" receiver registered during onCreate.
		unregisterReceiver(rec);

		LmzApplication.getInstance().getOnLineState().onffline();
	}

	@Override
	public void onStop() {
		super.onStop();

		mReceiver.unregistReceiver();

		boolean stop = false;

		// went to the background: report offline
		if (!Utils.isTopActivity(this) && !stop) {
			LmzApplication.getInstance().getTimer().schedule(new TimerTask() {

				@Override
				public void run() {
					LmzApplication.getInstance().getOnLineState().onffline();
				}
			}, 1);
		}
	}

	private LmzMsgBroadcastReceiver rec;

	/**
	 * Any "news" broadcast just refreshes the badge; the message and action it carries are not
	 * used.
	 */
	private void registRecevier() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("news");
		rec = new LmzMsgBroadcastReceiver();
		rec.setonReceiveListener(new LmzMsgBroadcastReceiver.onReceiveListener() {

			@Override
			public void onReceive(Message msg, String action) {
				setNews();
			}
		});
		registerReceiver(rec, intentFilter);
	}

	private void setNews() {
		int count = Message.getNewMessageCount(this);
		// The badge shows only on the home tab; for example, a count of 3 on that tab displays
		// "3", and 0 or any other tab hides it.
		if (count > 0 && getTabHost().getCurrentTab() == MyHOME_INDEX) {
			title_news_count.setVisibility(View.VISIBLE);
			title_news_count.setText(count + "");
		} else {
			title_news_count.setVisibility(View.GONE);
		}
	}

	/**
	 * The call order here fixes the tab indices; the school tab is then made the starting tab.
	 */
	public void setTabActivities() {
		setRanklist();
		setFriends();
		setSchoolQueen();
		setHome();
		setSetting();
		tabHost.setCurrentTab(SCHOOL_QUEEN_INDEX);
	}

	private void gotoLogin() {
		startActivity(new Intent().setClass(HomeActivity.this, LoginActivity.class));
		// Finishing removes this activity, so login starts a fresh one.
		finish();
	}

	public void setSchoolQueen() {
		Intent intent;
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(SCHOOL_QUEEN);
		ImageView img = new ImageView(this);
		// The indicator is an empty ImageView; tabs are switched through mHomeBottomBar instead.
		tabSpec.setIndicator(img);
		intent = new Intent(this, SchoolPrincessActivity.class);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	public void setFriends() {
		Intent intent;
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(FANS);
		ImageView img = new ImageView(this);
		tabSpec.setIndicator(img);
		intent = new Intent(this, NewFriendsActivity.class);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	public void setRanklist() {
		Intent intent;
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(RANK);
		ImageView img = new ImageView(this);
		tabSpec.setIndicator(img);
		intent = new Intent(this, RankingFragmentActivity.class);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	private void setHome() {
		TabHost.TabSpec tabSpec;
		Intent intent;
		tabSpec = tabHost.newTabSpec(MyHOME);
		ImageView img = new ImageView(this);
		tabSpec.setIndicator(img);
		// The room screen is chosen once, from the user known at the time the tab is added: event
		// members get PrincessRoomActivity and everyone else gets NormalUserRoomActivity.
		if (LmzApplication.getInstance().getUser_2().is_event_member) {
			intent = new Intent(this, PrincessRoomActivity.class);
		} else {
			intent = new Intent(this, NormalUserRoomActivity.class);
		}

		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	public void setSetting() {
		TabHost.TabSpec tabSpec;
		Intent intent;
		tabSpec = tabHost.newTabSpec(SET);
		ImageView img = new ImageView(this);
		tabSpec.setIndicator(img);
		intent = new Intent(this, SettingActivity.class);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, or results without a "message" extra, are dropped.
		if (resultCode == RESULT_OK && data != null) {
			Message msg = (Message) data.getSerializableExtra("message");
			if (msg != null && mOnNewFeedListener != null) {
				mOnNewFeedListener.onAdd(msg);
			}
		}
	}

	private void showExitDialog() {
		PayTipDialog dialog = new PayTipDialog(this, 13,
				LmzApplication.getInstance().getUser_2());
		dialog.setOnActionListener(new MyDialog.OnActionListener() {

			@Override
			public void onAction(boolean payed, String message, String msg_id) {
				// Only a positive answer closes the app and reports offline; any other answer
				// keeps it open.
				if (payed) {
					finish();
					LmzApplication.getInstance().getOnLineState().onffline();
				}
			}
		});
		dialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down press of Back is consumed to show the exit dialog; auto-repeats and
		// the key-up go through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
