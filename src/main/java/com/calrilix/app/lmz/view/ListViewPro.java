/*
 * Extends XListView with an optional stretchy header: when enabled, dragging down while the header
 * is on screen grows a background image, and past 380 a refresh icon slides in. On release a
 * Scroller shrinks the image back through computeScroll, and a drag that ended at 380 or more
 * starts the icon spinning, which calls onFresh once. When not enabled, touches go straight to
 * XListView, and its own pull-to-refresh and load-more calls reach the same OnLoadListener.
 * setEnable(true) has to run before touches arrive, since the touch code uses headView and bgView.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.util.TouchTool;

public class ListViewPro extends XListView{

	private Context mContext;
	private Scroller mScroller;
	View headView;
	ImageView bgView;
	ImageView fresh;
	/**
	 * Bottom of bgView when the finger went down; the smallest height a drag may set.
	 */
	int top;
	
	float startX;
	float startY;
	TouchTool tool;
	float currentX;
	float currentY;
	/**
	 * True after release, false while dragging; computeScroll only writes the layout height when
	 * it is true.
	 */
	boolean scrollerType;
	/**
	 * Used both as the extra stretch in pixels allowed past the header bottom and as the Scroller
	 * duration in milliseconds.
	 */
	final static int len = 200;
	boolean fresh_enable = true;
	/**
	 * True while the refresh icon is shown; startFresh and stopFresh only act when it is.
	 */
	boolean is_show = false;
	boolean enable = false;
	OnLoadListener ll;
	/**
	 * True while the icon is spinning, so a second release cannot restart the spin.
	 */
	boolean is_fresh;
	int iv1W;
	
	public interface OnLoadListener{
		public void onFresh();
		public void onLoadMore();
	}
	
	/**
	 * Bound to the looper of the thread that constructs the view; stopFresh posts its slide-up
	 * through it.
	 */
	Handler mHandler = new Handler();
	
	public ListViewPro(Context context) {
		super(context);
		mContext = context;
		mScroller = new Scroller(mContext);
	}


	/*
	 * 初始化 enable>true就使用这个listview，false>正常的refresh loadmore
	 */
	public ListViewPro(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mScroller = new Scroller(mContext);

		// enable is still false here, so the pull-to-refresh from XListView is on until setEnable.
		setPullRefreshEnable(!enable);
		setPullLoadEnable(false);
	}

	public ListViewPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
		mScroller = new Scroller(mContext);
	}
	
	public View getHeader(){
		return headView;
	}
	
	public void setHeadView(View view){
		headView = view;
	}
	
	/*
	 * fleshEnable is true;else is false;
	 */
	public void setEnable(boolean enable){
		// Turning the custom header on turns XListView's pull-to-refresh off and the other way
		// round. Each call with true inflates and adds another header view.
		this.enable = enable;
		setPullRefreshEnable(!enable);
		if(enable){
			headView = LinearLayout.inflate(mContext, R.layout.item_scene_viewheader, null);
			bgView = (ImageView) headView.findViewById(R.id.normal_user_header_iconbg);
			fresh = (ImageView) headView.findViewById(R.id.normal_user_header_fresh);
			// A 10 ms translate up by the icon's bottom, kept after it ends, hides the icon until
			// showFresh slides it back.
			TranslateAnimation translate = new TranslateAnimation(0,0,0,-fresh.getBottom());
			translate.setDuration(10);
			translate.setFillAfter(true);
			fresh.setVisibility(View.GONE);
			fresh.startAnimation(translate);
			addHeaderView(headView);
		}
	}
	
	/**
	 * Snapshots of bgView and list sizes taken on ACTION_DOWN.
	 */
	int left,rootW,rootH,bgViewH;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!enable) return super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		// While the shrink animation runs, events go to the list's own onTouchEvent and skip the
		// header logic below.
		if(!mScroller.isFinished()){
			return super.onTouchEvent(ev);
		}
		currentX = ev.getX();
		currentY = ev.getY();
		headView.getTop();
		
		switch(action){
			case MotionEvent.ACTION_DOWN:
				left = bgView.getLeft();
				top = bgView.getBottom();
				
				rootW = getWidth();
				rootH = getHeight();
				
				bgViewH = bgView.getHeight();
				startX = currentX;
				startY = currentY;
				
				// TouchTool gets a start point at bgView's bottom-left and an end point len pixels
				// lower; its getScrollY turns the drag distance into the height used below.
				tool = new TouchTool(bgView.getLeft(), bgView.getBottom(), bgView.getLeft(), bgView.getBottom() + len);
				
				break;
			case MotionEvent.ACTION_UP:
				scrollerType = true;
				// Shrinks bgView from its current bottom back to the height it had at ACTION_DOWN
				// over len ms; computeScroll plays it.
				mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 0-bgView.getLeft(), bgViewH-bgView.getBottom(), len);
				if(tool != null){
					int t = tool.getScrollY(currentY - startY);
					// A release at 380 or more starts the spin, which only happens if the icon is
					// already shown; below that the icon slides away.
					if(t >= 380){
						startFresh();
					}else{
						stopFresh();
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Stretching only happens while the header is visible and not scrolled above the
				// top of the list.
				if (headView.isShown() && headView.getTop() >= 0) {
					if(tool != null){
						int t = tool.getScrollY(currentY - startY);
						// The height stays between the bottom at touch down and len pixels past
						// the header's bottom.
						if(t >= top &&  t <= headView.getBottom() + len){
							bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(),t));
						}
						if(t > 380){
							showFresh();
						}else{
							stopFresh();
						}
					}
					scrollerType = false;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void stopFresh(){
		// Also clears is_fresh so a later release can start a new spin; the slide-up runs through
		// mHandler and sets the icon to GONE when it ends.
		if(is_show && fresh_enable){
			is_show = false;
			is_fresh = false;
			final TranslateAnimation translate = new TranslateAnimation(0,0,0,-fresh.getBottom());
			translate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					fresh.setVisibility(View.GONE);
				}
			});
			translate.setFillAfter(true);
			translate.setDuration(300);
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					fresh.clearAnimation();
					fresh.startAnimation(translate);
				}
			}, 1000);
		}
	}
	
	private void showFresh(){
		// Runs once per show, since is_show blocks repeats until stopFresh clears it; the icon
		// becomes visible when the slide starts.
		if(!is_show && fresh_enable){
			is_show = true;
			TranslateAnimation translate = new TranslateAnimation(0,0,-fresh.getBottom(),0);
			translate.setFillAfter(true);
			translate.setDuration(300);
			translate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					fresh.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			fresh.startAnimation(translate);
		}
	}
	
	public void startFresh(){
		if(is_show && !is_fresh && fresh_enable){
			is_fresh = true;
			// Pivot at the icon's centre, in its own coordinates.
			float center_x = (fresh.getRight() - fresh.getLeft())/2f;
			float center_y = (fresh.getBottom() - fresh.getTop())/2f;
			RotateAnimation rotate = new RotateAnimation(0,-360,center_x,center_y);
			rotate.setDuration(1000);
			// Repeats so many times it in effect never stops; onFresh fires once when it starts.
			rotate.setRepeatCount(100 * 1000);
			rotate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if(enable && ll != null){
						ll.onFresh();
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			fresh.startAnimation(rotate);
		}
	}
	
	/**
	 * Routes XListView's refresh to onFresh only when the custom header is off; with it on,
	 * onFresh comes from the spin start instead. Load more is always passed on.
	 */
	public void setLoadListener(OnLoadListener l){
		this.ll = l;
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if(!enable && ll != null){
					ll.onFresh();
				}
			}
			
			@Override
			public void onLoadMore() {
				if(ll != null){
					ll.onLoadMore();
				}
			}
		});
	}
	
	@Override
	public void computeScroll() {
		// Each frame lays bgView out from the top with the Scroller's current size and redraws
		// until the scroll is done.
		if(mScroller.computeScrollOffset()){
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			bgView.layout(0, 0, bgView.getWidth() + x, y);
			invalidate();
			if(!mScroller.isFinished() && scrollerType){
				// During a release animation, heights above len are also written to the layout
				// params so the next layout pass keeps the current size.
				if(y > len){
					bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(),y));
				}
			}
		}
	}
	
	
}
