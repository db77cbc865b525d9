/*
 * Wraps an XListView with a GridView of jump targets laid over it, each cell standing for a block
 * of COUNT rows. The cell count and row offset come from the adapter given to setAdapter and are
 * refreshed by notifyDataSetChange. Touching or dragging across the grid maps the touch point to a
 * cell and scrolls the list to that block. Scrolling shows the grid only when the index is enabled
 * and the list is past its leading rows, and each scroll event is passed on to the outer listener.
 */
package com.calrilix.app.lmz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

@SuppressLint("NewApi")
public class IndexListView extends FrameLayout implements View.OnTouchListener,AbsListView.OnScrollListener{
    public XListView mListView;
    private GridView mIndex;
    private IndexAdapter index_adapter;
    /**
     * Rows per index cell; cell p stands for row (p+1)*COUNT and is labelled with that number.
     */
    private int COUNT = 10;
    /**
     * Adapter view type count minus one, used as the number of leading rows before the indexed
     * rows; with three view types it is 2.
     */
    private int offset_count;
    /**
     * Cell under the finger at the last touch, or -1 when the touch started outside every cell.
     */
    int cur_position = 0;
    int offset_position;
    private boolean index_enable;
    /**
     * Adapter item count as of the last setAdapter or notifyDataSetChange; the grid shows
     * max_count/COUNT cells.
     */
    private int max_count;
    private Context mContext;
    private BaseAdapter adapter;
    private Resources res;
    private AbsListView.OnScrollListener l;
    
    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexListView(Context context){
        super(context);
        init(context);
    }
    
    private void init(Context context){
        mContext = context;
        res = mContext.getResources();
        View view = LinearLayout.inflate(mContext, R.layout.index_listview, this);
        mListView = (XListView)view.findViewById(R.id.index_listview_listview);
        mIndex = (GridView)view.findViewById(R.id.index_listview_index);
        mIndex.setOnTouchListener(this);
        mListView.setOnScrollListener(this);
        index_adapter = new IndexAdapter();
        mIndex.setAdapter(index_adapter);
        // The grid starts hidden; onScroll decides when to show it.
        mIndex.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 9) {  
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER); 
        }  
    }
    
    public int getFirstVisiblePosition(){
        return mListView.getFirstVisiblePosition();
    }
    
    public void setSelectingFromTop(int position,int y){
        mListView.setSelectionFromTop(position, y);
    }
    
    /**
     * Must be called before notifyDataSetChange, which reads the stored adapter. The offset and
     * count are cached here, so later adapter changes reach the grid only through
     * notifyDataSetChange.
     */
    public void setAdapter(BaseAdapter adapter){
        this.adapter = adapter;
        mListView.setAdapter(adapter);
        offset_count = adapter.getViewTypeCount() - 1;
        max_count = adapter.getCount();
    }
    
    public void setEmptyView(View emptyView){
        mListView.setEmptyView(emptyView);
    }
    
    public void stopLoadMore(){
        mListView.stopLoadMore();
    }
    
    public void stopRefresh(){
        mListView.stopRefresh();
    }
    
    public void setRefreshTime(String time){
        mListView.setRefreshTime(time);
    }
    
    /**
     * Refreshes the list first, then the cached offset and count, and only then the grid, so the
     * grid rebuilds with the new max_count.
     */
    public void notifyDataSetChange(){
        adapter.notifyDataSetChanged();
        offset_count = adapter.getViewTypeCount() - 1;
        max_count = adapter.getCount();
        index_adapter.notifyDataSetChanged();
    }
    
    /**
     * Cell p maps to list row (p+1)*COUNT + offset_count; with offset_count 2, cell 0 goes to row
     * 12 and cell 3 to row 42.
     */
    public void setSelection(int position){
        mListView.setSelection((position + 1)*COUNT + offset_count);
        Log.d("IndexListView", "setSelection-----position = " + position + ",selection = " + ((position + 1)*COUNT + offset_count) + ",offse_count = " +offset_count);
    }
    
    public void setOnScrollListener(AbsListView.OnScrollListener l){
        this.l = l;
    }
    
    public void setIndexEnable(boolean enable){
        index_enable = enable;
    }
    
    /**
     * Finds which index cell holds the screen point, using screen coordinates like
     * getRawX/getRawY; if no cell holds it, returns -1.
     */
    private int checkPoint(float x,float y){
        for(int i = 0; i < mIndex.getChildCount();i++){
            Rect rect = new Rect();
            mIndex.getChildAt(i).getGlobalVisibleRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns false so the grid still handles the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                Log.d("IndexListView", "ACTION_DOWN -- " + ",cur_position = " + cur_position);
                // The grid turns translucent while the finger is down and returns to transparent
                // on up or cancel.
                mIndex.setBackgroundColor(res.getColor(R.color.translucent));
                cur_position = checkPoint(event.getRawX(), event.getRawY());
                if(cur_position >= 0){
                    setSelection(cur_position);
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                offset_position = checkPoint(event.getRawX(), event.getRawY());
                // Jumps only when the finger enters a different cell, so moving inside one cell
                // does not reissue the selection; points outside every cell are ignored and keep
                // cur_position.
                if(offset_position >= 0 && offset_position != cur_position){
                    setSelection(offset_position);
                    Log.d("IndexListView", "ACTION_MOVE -- position change = " + offset_position + ",cur_position = " + cur_position);
                    cur_position = offset_position;
                }
                break;
                
            case MotionEvent.ACTION_UP:
                mIndex.setBackgroundColor(res.getColor(R.color.transparent));
                break;
                
            case MotionEvent.ACTION_CANCEL:
                mIndex.setBackgroundColor(res.getColor(R.color.transparent));
                break;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // The grid appears only once the first visible row is past the offset_count leading rows
        // and the index is enabled; setIndexEnable alone changes nothing until the next scroll.
        if (index_enable && firstVisibleItem > offset_count) {
            mIndex.setVisibility(View.VISIBLE);
        } else {
            mIndex.setVisibility(View.GONE);
        }
        // The listener from setOnScrollListener gets every event, since this view takes the inner
        // list's own listener slot.
        if (l != null) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (l != null) {
            l.onScrollStateChanged(view, scrollState);
        }
    }
    
    private class IndexAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Integer division drops a partial last block: 57 rows give 5 cells labelled 10 to 50,
            // and fewer than 10 rows give none.
            return max_count/COUNT;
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
            if(convertView == null){
                tx = new TextView(mContext);
            }else{
                tx = (TextView)convertView;
            }
            tx.setText((position + 1)*COUNT + "");
            tx.setGravity(Gravity.CENTER);
            // Each cell takes an equal share of the grid's current height and its full width;
            // getCount is at least 1 whenever a cell is being built.
            int h = mIndex.getHeight();
            int w = mIndex.getWidth();
            tx.setHeight(h/getCount());
            tx.setWidth(w);
            return tx;
        }
    }

    public void setPullLoadEnable(boolean b) {
		mListView.setPullLoadEnable(b);
	}
    public void setPullRefreshEnable(boolean b) {
    	mListView.setPullRefreshEnable(b);
    }
	public void setXListViewListener(XListView.IXListViewListener ixListViewListener) {
		mListView.setXListViewListener(ixListViewListener);
		
	}

}
