/*
 * Abstract header for a user's room page. Subclasses supply the views through findViews and
 * setListeners; this class fills them from a User, handles voting and keeps four tab buttons
 * styled. init runs from both constructors and needs findViews to assign popular, photo, message
 * and trend before the tabs array is built. setUser must come before setContent, since setContent
 * reads mUser without a null check.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.VoteForActivity;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.VoteRequest;
import com.calrilix.app.lmz.util.ChineseStyleSpan;

public abstract class RoomHeaderView extends LinearLayout {

	protected EnhancedImageView icon;
	protected TextView name;
	protected TextView fans;
	protected TextView gifts;
	protected Button message, vote;

	protected TextView detail;
	protected Button follow, vote_for, send_gift;
	protected TextView bio;
	
	protected Button popular, photo, trend;
	
	
    protected OnTabSelectedListener mOnTabSelectedListener;
    
    protected User mUser;
    protected Resources res;
    protected Context mContext;

    /**
     * Each tab constant equals its button's index in the tabs array built in init, which orders
     * them popular, photo, message, trend.
     */
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_POPULAR = 0;
    public static final int TAB_PHOTO = 1;
    public static final int TAB_TREND = 3;

    protected Button[] tabs;
    /**
     * changeTab reads this as [state][tab index], with row 0 the unselected drawable and row 1 the
     * selected one.
     */
    protected int[][] drawable_ids;
    
    protected ImageFetcher mImageFetcher;
    
    protected View.OnClickListener l;
    
    
    
    public RoomHeaderView(Context context,AttributeSet attrs) {
    	super(context,attrs);
    	init(context);
    }
    
    public RoomHeaderView(Context context) {
        super(context);
        init(context);
    }

    public void setUser(User user){
    	mUser = user;
    	setContent();
    }
    
    protected void init(Context context){
    	mContext = context;
    	res = this.getResources();
    	mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher,
    			mContext);
    	findViews();
    	setListeners();
    	tabs = new Button[]{popular,photo,message,trend};
    	// Marks popular as the starting tab by text color only; backgrounds stay as the layout set
    	// them.
    	popular.setTextColor(res.getColor(R.color.school_princess_rank_pink));
    }
    
    protected abstract void findViews();
    protected abstract void setListeners();
    
    public void setContent(){
    	
    	name.setText(mUser.name);
    	String bio_s = "";
    	// A null or empty bio gets a fixed placeholder, so the label prefix is present in both
    	// branches.
    	if(mUser.bio == null || mUser.bio.equals("")){
    		bio_s = "美丽宣言：TA很懒，什么也没有写";
    	}else{
    		bio_s = "美丽宣言：" + mUser.bio;
    	}
    	SpannableString ss = new SpannableString(bio_s);
	    // Both spans cover characters 0 to 5, exactly the five-character label prefix shared by
	    // both branches. So only the label is colored and bold, and the bio text keeps the default
	    // style.
	    ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.comment_name)), 
	    		0,
				5,
				Spanned.SPAN_COMPOSING);
	    ss.setSpan(new ChineseStyleSpan(Typeface.BOLD),
	    		0,
				5,
				Spanned.SPAN_COMPOSING);
	    bio.setText(ss);   

	    // The fetcher is asked first. When the middle-size URL is null or empty, the default icon
	    // for the user's gender replaces it, the male one when gender is true.
	    icon.setImageSource(mImageFetcher, mUser.icon.middle, null, true,res.getDimension(R.dimen.message_list_radius));
	    if(mUser.icon.middle == null || mUser.icon.middle.equals("")){
	    	icon.setImageDrawable(res.getDrawable(mUser.gender?R.drawable.icon_male:R.drawable.icon_female));
	    }
    }
    
    /**
     * Votes for the shown user by uid; the outcome is reported only as a toast, and a failure
     * toast includes the server's message.
     */
    protected void gotoVote(){
    	VoteRequest mVoteRequest = new VoteRequest(null, mUser.uid);
    	mVoteRequest.execute(new ApiResultCallback<EmptyResponse>() {

			@Override
			public void onSuccess(EmptyResponse data, String result) {
				Toast.makeText(mContext, "投票成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Toast.makeText(mContext, "投票失败:" + errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    protected void gotoVoteFor(){
    	Intent intent = new Intent(mContext, VoteForActivity.class);
    	intent.putExtra("user", mUser);
    	mContext.startActivity(intent);
    }
    
    protected void gotoFollows(){
    	
    }
    
    protected void gotoFans(){
    	
    }
    
    /**
     * Notifies the listener first, then restyles every tab: the selected index gets pink text and
     * drawable_ids[1][i], the rest get drawable_ids[0][i]. For changeTab(TAB_MESSAGE), index 2,
     * the message button is highlighted and the other three are reset. A value outside 0 to 3
     * leaves all four unselected.
     */
    protected void changeTab(int tab){
    	
    	if(mOnTabSelectedListener != null){
    		mOnTabSelectedListener.onSelected(tab);
    	}

    	for(int i = 0;i < tabs.length;i++){
    		tabs[i].setTextColor(res.getColor(tab == i ? R.color.school_princess_rank_pink:R.color.school_princess_button_text));
    		tabs[i].setBackgroundDrawable(res.getDrawable(drawable_ids[tab == i?1:0][i]));
    	}
    }
    
    // 标签切换监听器
    public interface OnTabSelectedListener {
        void onSelected(int tab);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
    	mOnTabSelectedListener = l;
    }
    
}
