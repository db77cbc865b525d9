/*
 * A row whose text depends on api_state: 0 loading, 1 failed with tap to retry, 2 finished; other
 * values keep the inflated text. The listener fires once during construction and again on each tap
 * while the state is 1.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class V3MatchRankLoading extends LinearLayout {
    
    public interface OnLoadingListener{
        public void onLoading();
    }
    
    private Context mContext;
    /**
     * Read for the text only in init, but read again on every tap, so changing it later alters
     * retry behavior without updating the text.
     */
    public int api_state=0;
    private TextView text;
    private boolean more_enable = false;
    private OnLoadingListener l;

    /**
     * State and listener are stored before init, so the text and the immediate onLoading call use
     * them.
     */
    public V3MatchRankLoading(Context context, int api_state, OnLoadingListener l) {
        super(context);
        this.api_state = api_state;
        this.more_enable = more_enable;
        this.l = l;
        init(context);
    }

    /**
     * The XML path leaves api_state 0 and no listener, so it shows the loading text without a
     * callback.
     */
    public V3MatchRankLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnLoadingListener(OnLoadingListener l){
        this.l=l;
    }
    
    private void init(Context context){
        mContext=context;
        View v = LinearLayout.inflate(context, R.layout.v3_match_rank_loading, this);
        text = (TextView) v.findViewById(R.id.v3_match_rank_loading_tip);
        switch(api_state){
        case 0:
            text.setText("加载中...");
            break;
        case 1:
            text.setText("加载失败，点我重试");
            break;
        case 2:
            text.setText("加载完毕");
            break;
        default:
            break;
        }
        // Fires during construction whatever api_state is.
        if(l!=null)l.onLoading();
        text.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Taps retry only in the failed state 1.
                if(api_state==1&&l!=null)
                    l.onLoading();
            }
        });
    }

}
