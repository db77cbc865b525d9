/*
 * A LinearLayout that never enters the pressed state, so touching it does not show any
 * pressed-state background or selector.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressableLinearLayout extends LinearLayout {
    
    public UnpressableLinearLayout(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public UnpressableLinearLayout(Context context){
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        // pressed state is deliberately ignored
    }

}
