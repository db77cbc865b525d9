/*
 * A RelativeLayout whose setPressed has an empty body, so touches never change its pressed state
 * and it never passes that state on to its children.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout {
    
    public UnpressableRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context,attrs,defStyle);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public UnpressableRelativeLayout(Context context){
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        // pressed state is deliberately ignored
    }

}
