/*
 * Inflates a layout with a single start button and forwards each click on it to an optional
 * OnStartListener.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrilix.app.lmz.R;

public class V3HelpViewLast extends RelativeLayout {
    
    private Context mContext;
    private Button start;
    
    /**
     * Callback for the start button; onStart runs on the UI thread inside the click handler.
     */
    public interface OnStartListener{
        public void onStart();
    }
    
    private OnStartListener l;
    
    /**
     * The field is read at click time, so the listener can be set or replaced any time after
     * construction; null turns the callback off.
     */
    public void setOnStartListener(OnStartListener l){
        this.l = l;
    }
    
    public V3HelpViewLast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public V3HelpViewLast(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context){
        mContext = context;
        bindViews();
    }
    
    private void bindViews(){
        // The layout is attached to this view, so the button is found among its new children.
        View v = LinearLayout.inflate(mContext, R.layout.v3_help_view_last, this);
        start = (Button) v.findViewById(R.id.v3_help_view_last_start);
        start.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(l!=null){
                    l.onStart();
                }
            }
        });
    }

}
