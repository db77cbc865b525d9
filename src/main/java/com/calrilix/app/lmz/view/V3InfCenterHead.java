/*
 * Header for a user's info center that shows name, avatar, school, two stat values and four
 * clickable tabs. Construction inflates the views and sets default tab labels with tab 0
 * highlighted; the user's data appears only after setUser. is_event_member switches the
 * background, avatar radius, stat titles and tab labels. Tab clicks recolor the tabs and report
 * the index to an optional listener, and an avatar click reports onIconset.
 */
package com.calrilix.app.lmz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.User;

public class V3InfCenterHead extends LinearLayout {

    public interface OnHeadOperationListener {
        public void onTabChange(int cur_tab);

        public void onIconset();
    }

    private OnHeadOperationListener mOnHeadOperationListener;

    private Context mContext;
    private TextView tab1, tab2, tab3, tab4;
    private TextView name, school, rank, rank_title, charm, charm_title;
    private EnhancedImageView icon;
    private TextView[] tabs;
    /**
     * Default labels shown until setData replaces them with role-specific ones, whose first entry
     * carries a count.
     */
    String[] tabs_text = { "粉丝", "消息", "礼物", "活动" };
    private User mUser;
    private RelativeLayout container;
    private ImageFetcher mImageFetcher;
    /**
     * Starts at 0, so setListeners highlights the first tab; changeTab sets it only after
     * notifying the listener.
     */
    public int cur_tab;
    private long myUid;

    public V3InfCenterHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public V3InfCenterHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public V3InfCenterHead(Context context) {
        super(context);
        init(context);
    }

    public void setOnHeadOperationListener(OnHeadOperationListener l) {
        mOnHeadOperationListener = l;
    }

    {
        // Runs after the superclass constructor and before init, so the application must already
        // hold a user when this view is created.
        myUid = LmzApplication.getInstance().getUser_2().uid;
    }

    /**
     * bindViews must come before setListeners, which walks the tabs array it builds; mUser is
     * stored but not shown until setUser.
     */
    private void init(Context context) {
        mContext = context;
        mUser = LmzApplication.getInstance().getUser_2();
        bindViews();
        setListeners();
        mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);
    }

    /**
     * The only path that fills the user views, so it must be called after construction.
     */
    public void setUser(User user) {
        mUser = user;
        setData();

    }

    private void setData() {
        boolean is_event_member = mUser.is_event_member;
        container.setBackgroundDrawable(mContext.getResources().getDrawable(
                is_event_member ? R.drawable.v3_princess_inf_bg : R.drawable.v3_fans_inf_bg));
        name.setText(mUser.name);
        // The corner radius also depends on the role: v3_35dp for event members,
        // v3_fans_icon_radius otherwise.
        icon.setImageSource(mImageFetcher, mUser.icon.middle, null, true, mContext.getResources().getDimensionPixelSize(
                is_event_member ? R.dimen.v3_35dp : R.dimen.v3_fans_icon_radius));
        // Falls back to a fixed label when the school or its name is missing.
        school.setText((mUser.school!=null&&mUser.school.school_name!=null)?mUser.school.school_name:"未知学校");
        if (is_event_member) {
            // The count goes above the label on a second line: fans_count 12 gives "12" then the
            // fans label.
            tabs_text = new String[] { mUser.fans_count + "\n粉丝", "消息", "礼物", "活动" };
            // Uses the nested event_member score and order when present, otherwise the user-level
            // score and order.
            if (mUser.event_member != null) {
                charm.setText(mUser.event_member.score + "");
                charm_title.setText("魅力值");
                rank.setText(mUser.event_member.order + "");
                rank_title.setText("排行");
            } else {
                charm.setText(mUser.score + "");
                charm_title.setText("魅力值");
                rank.setText(mUser.order + "");
                rank_title.setText("排行");
            }

        } else {
            // Non-members see wealth points and credits in green, and their first tab shows
            // following_count.
            charm.setText(mUser.wealth_point + "");
            charm.setTextColor(mContext.getResources().getColor(R.color.green));
            charm_title.setText("土豪值");
            rank.setText(mUser.credits + "");
            rank.setTextColor(mContext.getResources().getColor(R.color.green));
            rank_title.setText("金币");
            tabs_text = new String[] { mUser.following_count + "\n关注", "评论", "送出礼物", "投票" };
        }
        // tabs_text has four entries in every branch, matching the four tabs.
        for (int i = 0; i < tabs_text.length; i++) {
            tabs[i].setText(tabs_text[i]);
        }
    }

    private void bindViews() {
        View v = LinearLayout.inflate(mContext, R.layout.v3_infcenter_head, this);
        tab1 = (TextView) v.findViewById(R.id.v3_infcenter_head_tab1);
        tab2 = (TextView) v.findViewById(R.id.v3_infcenter_head_tab2);
        tab3 = (TextView) v.findViewById(R.id.v3_infcenter_head_tab3);
        tab4 = (TextView) v.findViewById(R.id.v3_infcenter_head_tab4);
        name = (TextView) v.findViewById(R.id.v3_infcenter_head_name);
        school = (TextView) v.findViewById(R.id.v3_infcenter_head_school);
        rank = (TextView) v.findViewById(R.id.v3_infcenter_head_rank_value);
        rank_title = (TextView) v.findViewById(R.id.v3_infcenter_head_rank);
        charm_title = (TextView) v.findViewById(R.id.v3_infcenter_head_charm);
        charm = (TextView) v.findViewById(R.id.v3_infcenter_head_charm_value);
        icon = (EnhancedImageView) v.findViewById(R.id.v3_infcenter_head_icon);
        tabs = new TextView[] { tab1, tab2, tab3, tab4 };
        container = (RelativeLayout) v.findViewById(R.id.v3_infcenter_head_container);
    }

    /**
     * Every tab is reset to the default colors and then the chosen one highlighted; the listener
     * runs before cur_tab changes, so during onTabChange cur_tab still holds the previous tab.
     */
    private void changeTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(mContext.getResources().getColor(R.color.school_princess_button_text));
            tabs[i].setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            if (i == position) {
                tabs[i].setTextColor(mContext.getResources().getColor(R.color.green));
                tabs[i].setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }
        if (mOnHeadOperationListener != null)
            mOnHeadOperationListener.onTabChange(position);
        cur_tab = position;
    }

    private void iconSet() {
        if (mOnHeadOperationListener != null) {
            mOnHeadOperationListener.onIconset();
        }
    }

    /**
     * Maps the four tab ids to indexes 0 to 3 and the avatar id to onIconset.
     */
    private View.OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.v3_infcenter_head_icon:
                iconSet();
                break;
            case R.id.v3_infcenter_head_tab1:
                changeTab(0);
                break;
            case R.id.v3_infcenter_head_tab2:
                changeTab(1);
                break;
            case R.id.v3_infcenter_head_tab3:
                changeTab(2);
                break;
            case R.id.v3_infcenter_head_tab4:
                changeTab(3);
                break;
            default:
                break;
            }
        }
    };

    private void setListeners() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(listener);

            tabs[i].setTextColor(mContext.getResources().getColor(R.color.school_princess_button_text));
            if (i == cur_tab)
                tabs[i].setTextColor(mContext.getResources().getColor(R.color.green));
            // Both arrays hold four entries, so i % tabs.length equals i.
            tabs[i].setText(tabs_text[i % tabs.length]);
        }
        icon.setOnClickListener(listener);
    }

}
