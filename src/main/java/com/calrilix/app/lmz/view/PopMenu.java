/*
 * Shows a full-screen popup list over an Activity, either as an account menu or as a menu for
 * choosing a photo source. The account menu has four rows in the user's own room and two (report,
 * cancel) for another user. The shared MenuAdapter reads menu_type and isMyRoom on every draw, so
 * picking the first own-room row switches menu_type to photo and rebuilds the popup. Camera and
 * gallery picks start activities for result on the host Activity, whose code receives the outcome
 * under the CAMERA and PHOTO request codes.
 */
package com.calrilix.app.lmz.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.NewMessageActivity;
import com.calrilix.app.lmz.activity.SettingActivity;
import com.calrilix.app.lmz.activity.V3AppRecommandActivity;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.UserReport;

public class PopMenu {
	public static final int MENU_TYPE_ACCOUNT = 0;
	public static final int MENU_TYPE_PHOTO = 1;
	private int menu_type;
	private User mUser;
	private Context mContext;
	/**
	 * The row order must match the position switch in show: 0 avatar, 1 account, 2 handled by
	 * gotoLogout, 3 cancel.
	 */
	private String[] my_menu_item=new String[]{"修改头像","修改账户","应用推荐","取消"};
	/**
	 * CAMERA and PHOTO are used both as row positions in the photo menu and as the request codes
	 * the Activity receives.
	 */
	public static final int CAMERA=0;
	public static final int PHOTO=1;
	public static final int CUT=2;
	private String[] other_menu_item=new String[]{"举报","取消"};
	private String[] menu_photo=new String[]{"拍照","从图库选择","取消"};
	/**
	 * The camera writes its picture to this temp-file uri, the same file PhotoShowDialog decodes
	 * for types other than TYPE_ID_BUY.
	 */
	private Uri uri;
	private Resources res;
	private boolean isMyRoom;
	private PopupWindow mPopupWindow;
	private MenuAdapter mMenuAdapter;
	/**
	 * mContext must be an Activity, because show and the launch methods cast it.
	 */
	public PopMenu(Context mContext,User u,boolean isMyRoom,int menu_type){
		this.isMyRoom=isMyRoom;
		this.mContext=mContext;
		this.mUser=u;
		res=mContext.getResources();
		this.menu_type=menu_type;
		uri = Uri.fromFile(LmzApplication.getInstance().getTempFile());
		mMenuAdapter=new MenuAdapter();
	}
	
	/**
	 * root is the id of a view in the host Activity used as the anchor. Each call builds a new
	 * PopupWindow and replaces mPopupWindow, which closeMenu then dismisses.
	 */
	public PopupWindow show(final int root){
		View view = LinearLayout.inflate(mContext,
				R.layout.menu_view, null);
		// Back closes the popup only while it is showing and returns true, so the event is
		// consumed only in that case.
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& mPopupWindow != null
						&& mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		ListView mListView=(ListView) view.findViewById(R.id.menu_view_listview);
		mListView.setAdapter(mMenuAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(menu_type){
				case MENU_TYPE_ACCOUNT:
					if(isMyRoom){
						switch(position){
						// The current window closes first, and the adapter is told the type
						// changed, so the rebuilt window lists the photo choices. The instance
						// stays in photo mode afterwards.
						case 0:
							closeMenu();
							menu_type=PopMenu.MENU_TYPE_PHOTO;
							mMenuAdapter.notifyDataSetChanged();
							show(root);
							break;
						case 1:
							gotoAccountActivity();
							closeMenu();
							break;
						case 2:
							gotoLogout();
							closeMenu();
							break;
						case 3:
							closeMenu();
							break;
						}
					}else{
						switch(position){
						case 0:
							gotoReport();
							closeMenu();
							break;
						case 1:
							closeMenu();
							break;
						}
					}
					break;
				case MENU_TYPE_PHOTO:
					switch(position){
					case CAMERA:
						gotoCamera();
						closeMenu();
						break;
					case PHOTO:
						gotoPhoto();
						closeMenu();
						break;
					// Position 2 is the cancel row of the photo menu.
					case 2:
						closeMenu();
						break;
						
					}
				}
			}

		});
		mPopupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);
		// 设置popupWindow显示或隐藏时候的动画
		mPopupWindow.setAnimationStyle(R.style.menu_anim_style);
		// Without a background drawable, the popup may ignore outside touches on older platform
		// versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.showAtLocation((View) ((Activity) mContext).findViewById(root),
				Gravity.CENTER, 0, 0);
		return mPopupWindow;
	}
	/**
	 * Despite the name, this opens V3AppRecommandActivity.
	 */
	private void gotoLogout() {
		mContext.startActivity(new Intent(mContext, V3AppRecommandActivity.class));
	}
	private void closeMenu() {
		mPopupWindow.dismiss();
	}
	protected void gotoReport() {
		if (mUser != null) {
			new UserReport(mUser.uid, null)
					.execute(new ApiResultCallback<EmptyResponse>() {

						@Override
						public void onSuccess(EmptyResponse data, String result) {
							Toast.makeText(mContext, "举报成功",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(int errorCode,
								String errorMessage) {
							Log.d("report", "onError -- " + errorMessage);
						}
					});
		}
	}
	/**
	 * The host Activity receives the result under request code 10.
	 */
	protected void gotoAccountActivity() {
		((Activity) mContext).startActivityForResult(new Intent(mContext,
				SettingActivity.class), 10);
	}
	protected void gotoMessageActivity() {
		Intent intent = new Intent(mContext, NewMessageActivity.class);
		mContext.startActivity(intent);
	}
	/**
	 * Returns an empty string for zero and otherwise the count in parentheses, so 3 gives "(3)".
	 */
	public String getNewMsgCount() {
		int count = Message.getNewMessageCount(mContext);
		return count == 0 ? "" : "(" + count + ")";
	}
	private class MenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(menu_type==MENU_TYPE_PHOTO){
				return menu_photo.length;
			}else{
				return isMyRoom?my_menu_item.length:2;
			}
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
			TextView tx;
            if (convertView == null) {
            	tx=new TextView(mContext);
            	tx.setGravity(Gravity.CENTER);
            	tx.setHeight(mContext.getResources().getDimensionPixelSize(
        				R.dimen.v3_pop_menu_height));
            	tx.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            	convertView=tx;
            } else {
                tx = (TextView) convertView;
            }
            // The last row is always drawn as cancel, with its own background and text, whatever
            // the arrays hold.
            if(position==getCount()-1){
            	tx.setBackgroundDrawable(res.getDrawable(R.drawable.v3_pop_menu_cancel_bg));
            	tx.setTextColor(res.getColor(R.color.white));
            	tx.setText("取消");
            }else{
            	// Background and colour are set again on every call because a recycled view may
            	// still carry the cancel styling.
            	switch(menu_type){
            	case MENU_TYPE_ACCOUNT:
                	if(isMyRoom){
                		tx.setBackgroundDrawable(res.getDrawable(R.drawable.v3_pop_menu_white_button_bg));
                		tx.setTextColor(res.getColor(R.color.black));
                		tx.setText(my_menu_item[position]);
                		if(position==0){
                			tx.setBackgroundDrawable(res.getDrawable(R.drawable.v3_pop_menu_white_button_bg));
                			tx.setTextColor(res.getColor(R.color.black));
                		}
                	}else{
                		tx.setBackgroundDrawable(res.getDrawable(R.drawable.v3_pop_menu_white_button_bg));
                		tx.setTextColor(res.getColor(R.color.black));
                		tx.setText(other_menu_item[position]);
                	}
                	break;
            	case MENU_TYPE_PHOTO:
            		tx.setBackgroundDrawable(res.getDrawable(R.drawable.v3_pop_menu_white_button_bg));
            		tx.setTextColor(res.getColor(R.color.black));
            		tx.setText(menu_photo[position]);
            		break;
            	}
            	
            }
			
			return convertView;
		}
		
	}
	private void gotoCamera() {  
		  
        // With EXTRA_OUTPUT set, the camera app saves the full image to uri instead of returning
        // it in the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
  
        // 指定调用相机拍照后照片的储存路径  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        ((Activity) mContext).startActivityForResult(intent, CAMERA);          
    }  
	  
    private void gotoPhoto() {  
         // The gallery result intent carries the Uri of the chosen image, limited to image MIME
         // types.
         Intent intent = new Intent(Intent.ACTION_PICK);  
         intent.setType("image/*");  
         ((Activity) mContext).startActivityForResult(intent, PHOTO);  
    } 
}
