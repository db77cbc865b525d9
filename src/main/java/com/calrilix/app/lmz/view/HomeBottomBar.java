/*
 * Builds a five-tab bottom bar from the home_bottom_bar layout, sizes its buttons from the screen
 * width and reports taps to one listener. init runs its steps in a fixed order: look up the views,
 * gather them into the tabs array in index order 0 to 4, attach click handlers, set sizes, then
 * make the state drawables. Each tap calls the listener with the tab index and then moves the
 * selected state from cur_selected to that tab. The middle tab is a larger square shifted partly
 * below the bar, and getDividerHeight gives how far its visible part, m_w minus m_hide, exceeds
 * b_h.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;

public class HomeBottomBar extends FrameLayout{
    private ImageView rank;
    private ImageView friends;
    private ImageView princess;
    private ImageView home;
    private ImageView setting;
    
    /**
     * An extra image cell beside the tabs; it is not in the tabs array and gets no click handler,
     * only the size from resetMiddleButton and the background from initdrawables.
     */
    private ImageView third;
    
    /**
     * Tab views indexed by the position passed to the listener: 0 rank, 1 friends, 2 princess, 3
     * home, 4 setting; drawables uses the same order.
     */
    private ImageView[] tabs;
    
    /**
     * B_HEIGHT over B_WIDTH is the height-to-width ratio used for b_h; a 216 px wide button gives
     * b_h = 216*88/128 = 148.
     */
    private static final int B_WIDTH = 128;
    private static final int B_HEIGHT = 88;
    /**
     * M_HIDE over M_SIZE is the share of the middle button's width pushed below the bar: 50/160 of
     * a 270 px button is 84 px after integer division.
     */
    private static final int M_SIZE = 160;
    private static final int M_HIDE = 50;
    
    private int b_w;
    private int b_h;
    private int m_w;
    private int m_hide;
    private Context mContext;
    private Resources res;
    private OnTabSelectListener l;
    /**
     * Index into tabs of the selected tab; it starts at 2, the middle button.
     */
    private int cur_selected;
    private StateListDrawable[] drawables;
    private StateListDrawable[] drawables_bg;
    
    /**
     * Called with the tapped tab's index from 0 to 4; every handler in this class passes null as
     * data.
     */
    public interface OnTabSelectListener{
        public void onSelected(int position,Object data);
    }
    
    public HomeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public HomeBottomBar(Context context){
        super(context);
        init(context);
    }
    
    /**
     * Only one listener is held, and a new call replaces the old one. Until one is set, taps do
     * nothing, not even change the selected tab.
     */
    public void setOnTabSelecteListener(OnTabSelectListener l){
        this.l = l;
    }
    
    /**
     * The order matters: tabs needs the views from findViews, and initdrawables loops over tabs
     * and uses third, so both must exist first.
     */
    private void init(Context context){
        mContext = context;
        res = mContext.getResources();
        cur_selected = 2;
        findViews();
        tabs = new ImageView[]{rank,friends,princess,home,setting};
        setListeners();
        resetMiddleButton();
        initdrawables();
    }
    
    /**
     * Clears the selected state on the old tab, sets it on the new one and reassigns that tab's
     * state drawable. Tapping the tab that is already selected changes nothing.
     */
    private void reSetTabState(int tab){
        if(tab != cur_selected){
            tabs[cur_selected].setSelected(false);
            cur_selected = tab;
            tabs[cur_selected].setSelected(true);
            tabs[cur_selected].setImageDrawable(drawables[cur_selected]);
        }
    }
    
    /**
     * Static so it can be used without a bar instance; it repeats the arithmetic of getWrapSize.
     * For a 1080 px screen: b_w 216, m_w 270, m_hide 270*50/160 = 84, b_h 216*88/128 = 148, result
     * 270 - 84 - 148 = 38.
     */
    public static  int getDividerHeight(){
        int b_w = LmzApplication.getInstance().getScrWidth()/5;
        int m_w = LmzApplication.getInstance().getScrWidth()/4;
        int m_hide = m_w * M_HIDE/M_SIZE;
        int b_h = b_w * B_HEIGHT/B_WIDTH;
        return m_w - m_hide - b_h;
    }
    
    /**
     * A StateListDrawable uses the first entry whose states match, so the selected and pressed
     * entries must come before the empty default set.
     */
    private void initdrawables(){
        //home
        StateListDrawable drawable_home = new StateListDrawable();
        drawable_home.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(R.drawable.myhome_selected));
        drawable_home.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(R.drawable.myhome_selected));
        drawable_home.addState(new int[]{},getResources().getDrawable(R.drawable.myhome_normal));
        
        //message add
        StateListDrawable drawable_msg = new StateListDrawable();
        drawable_msg.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(R.drawable.princess));
        drawable_msg.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(R.drawable.princess_pressed));
        drawable_msg.addState(new int[]{},getResources().getDrawable(R.drawable.princess));
        
        //friend
        StateListDrawable drawable_friend = new StateListDrawable();
        drawable_friend.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(R.drawable.friends_selected));
        drawable_friend.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(R.drawable.friends_selected));
        drawable_friend.addState(new int[]{},getResources().getDrawable(R.drawable.friends_normal));
        
        //rank
        StateListDrawable drawable_rank = new StateListDrawable();
        drawable_rank.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(R.drawable.rank_selected));
        drawable_rank.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(R.drawable.rank_selected));
        drawable_rank.addState(new int[]{},getResources().getDrawable(R.drawable.rank_normal));
        
        //setting
        StateListDrawable drawable_setting = new StateListDrawable();
        drawable_setting.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(R.drawable.setting_selected));
        drawable_setting.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(R.drawable.setting_selected));
        drawable_setting.addState(new int[]{},getResources().getDrawable(R.drawable.setting_normal));
        
        
        // Same order as tabs, so drawables[i] belongs to tabs[i].
        drawables = new StateListDrawable[]{drawable_rank,drawable_friend,drawable_msg,drawable_home,drawable_setting};
        // Index 2 reuses the princess drawable instead of a tab background; the other four are
        // separate tab_bar_bg drawables.
        drawables_bg = new StateListDrawable[]{getItemBg(),getItemBg(),drawable_msg,getItemBg(),getItemBg()};
        // Puts each tab's state drawable on its view; bounds are set only for index 1.
        for (int i = tabs.length - 1; i >= 0; i--){
            if(i == 1){
                drawables_bg[i].setBounds(tabs[i].getLeft(), tabs[i].getTop(), tabs[i].getRight(), tabs[i].getBottom());
            }
            tabs[i].setImageDrawable(drawables[i]);
        }
        // third, outside the tabs array, takes the first background drawable.
        third.setBackgroundDrawable(drawables_bg[0]);
    }
    
    /**
     * All three states show tab_bar_bg, so the background looks the same whether selected, pressed
     * or neither; a new instance is made per call so tabs do not share one drawable's state.
     */
    private StateListDrawable getItemBg(){
        StateListDrawable item_bg = new StateListDrawable();
        item_bg.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(R.drawable.tab_bar_bg));
        item_bg.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(R.drawable.tab_bar_bg));
        item_bg.addState(new int[]{},getResources().getDrawable(R.drawable.tab_bar_bg));
        return item_bg;
    }
    
    /**
     * All five handlers follow one pattern: tell the listener first, then update the selection,
     * and do both only when a listener is set.
     */
    private void setListeners(){
        rank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onSelected(0, null);
                    reSetTabState(0);
                }
            }
        });
        
        friends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onSelected(1, null);
                    reSetTabState(1);
                }
            }
        });

        princess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onSelected(2, null);
                    reSetTabState(2);
                }
            }
        });

        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onSelected(3, null);
                    reSetTabState(3);
                }
            }
        });

        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onSelected(4, null);
                    reSetTabState(4);
                }
            }
        });
    }
    
    /**
     * Inflates home_bottom_bar straight into this view and looks up the six image views by id.
     */
    private void findViews() {
        View view = LinearLayout.inflate(mContext, R.layout.home_bottom_bar, this);
        rank = (ImageView) view.findViewById(R.id.home_bottom_bar_first);
        friends = (ImageView) view.findViewById(R.id.home_bottom_bar_second);
        princess = (ImageView) view.findViewById(R.id.home_bottom_bar_middle);
        home = (ImageView) view.findViewById(R.id.home_bottom_bar_fourth);
        setting = (ImageView) view.findViewById(R.id.home_bottom_bar_fifth);
        third = (ImageView) view.findViewById(R.id.home_bottom_bar_third);
    }
    

    /**
     * Splits the screen width: each side button is a fifth and the middle one a quarter. With 1080
     * px: b_w 216, m_w 270, m_hide 84, b_h 148.
     */
    private void getWrapSize(){
        b_w = LmzApplication.getInstance().getScrWidth()/5;
        m_w = LmzApplication.getInstance().getScrWidth()/4;
        m_hide = m_w * M_HIDE/M_SIZE;
        b_h = b_w * B_HEIGHT/B_WIDTH;
    }
    
    /**
     * The casts require the layout to place princess in a FrameLayout and the other views in a
     * LinearLayout.
     */
    private void resetMiddleButton() {
        getWrapSize();
        FrameLayout.LayoutParams lp = (LayoutParams) princess.getLayoutParams();
        lp.width = m_w;
        lp.height = lp.width;
        // The negative margin shifts the square middle button down so that m_hide of it lies below
        // the bar's bottom edge.
        lp.bottomMargin = -m_hide;
        princess.requestLayout();

        LinearLayout.LayoutParams third_lp = (LinearLayout.LayoutParams) third.getLayoutParams();
        third_lp.width = b_w;
        // Height is width times 128/176; for b_w 216 that is 157.
        third_lp.height = b_w * 128/176;
        third_lp.weight = 2;
        third.requestLayout();

        // The four side tabs get the same size rule as third.
        ImageView[] imageviews = new ImageView[] { rank,friends ,princess,home,setting};
        for (int i = imageviews.length - 1; i >= 0; i--) {
            // the middle button keeps its own size
            if (i == 2){
                continue;
            }
            LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) imageviews[i].getLayoutParams();
            itemLp.width = b_w;
            itemLp.height = b_w*128/176;
            itemLp.weight = 2;
            imageviews[i].setLayoutParams(itemLp);
        }
    }
}
