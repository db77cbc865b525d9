/*
 * Image view that loads a remote image through an ImageFetcher once a source is set, sizes itself
 * square by default, can draw in grayscale and tints itself while pressed. setImageSource only
 * records the url, fetcher and options and blanks the picture. The load itself starts from
 * onLayout or when the view becomes visible, and imageLoaded limits that to one request per
 * source. Hiding or detaching cancels the pending Future, and hiding also blanks the picture so
 * the next visible pass fetches again.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.ImageNotify;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.calrilix.app.lmz.R;

import java.util.concurrent.Future;

@SuppressWarnings("deprecation")
public class EnhancedImageView extends RecyclingImageView {
	
	/**
	 * Handle of the latest fetch, kept so cancelLoadImage can stop it.
	 */
	private Future<BitmapDrawable>  imageTaskFuture;
	private OnClickListener clickListener;
	private ImageNotify notify;
	/**
	 * True once a request has gone out for the current url. setImageSource and hiding reset it,
	 * and loadImage does nothing until one of them has.
	 */
	private boolean imageLoaded = false;
	private String url;
	private boolean antiAlias = true;
	private boolean grayscale = false;
	private float roundCorner;
	private ImageFetcher mImageFetcher;
	private  boolean reSize = true;
	/**
	 * Width:height ratio used by onMeasure. Nothing here changes it from 1:1.
	 */
	private int mAspectRatioHeight = 1;
	private int mAspectRatioWidth = 1;
	private boolean shandow;
	private boolean lockY;
	/**
	 * Saturation 0 removes all colour; onDraw applies the grayFilter built from it.
	 */
	private ColorMatrix grayMatrix = new ColorMatrix();
	private ColorMatrix normalMatrix;
	private ColorMatrixColorFilter grayFilter;
	private ColorMatrixColorFilter normalFilter;
	private boolean highlight_enable;

	public EnhancedImageView(Context context) {
		super(context);
		grayMatrix.setSaturation(0f);
		normalMatrix = new ColorMatrix();
		normalMatrix.setSaturation(1f);
		grayFilter = new ColorMatrixColorFilter(grayMatrix);
		normalFilter = new ColorMatrixColorFilter(normalMatrix);
	}

	public EnhancedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		grayMatrix.setSaturation(0f);
		normalMatrix = new ColorMatrix();
		normalMatrix.setSaturation(1f);
		grayFilter = new ColorMatrixColorFilter(grayMatrix);
		normalFilter = new ColorMatrixColorFilter(normalMatrix);
		init(context, attrs);
	}
	
	public EnhancedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		grayMatrix.setSaturation(0f);
		normalMatrix = new ColorMatrix();
		normalMatrix.setSaturation(1f);
		grayFilter = new ColorMatrixColorFilter(grayMatrix);
		normalFilter = new ColorMatrixColorFilter(normalMatrix);
		init(context, attrs);
	}
	
	/**
	 * Reads styled attributes 2, 3 and 4 of the EnhancedImageView styleable by position. The
	 * defaults keep resizing and the press highlight on and lockY off. The one-argument
	 * constructor skips this, so its views keep the field defaults.
	 */
	private void init(Context context, AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EnhancedImageView);
		reSize = array.getBoolean(2, true);
		lockY = array.getBoolean(3, false);
		highlight_enable = array.getBoolean(4, true);
		array.recycle();
	}
	
	public void setToGray(boolean grayscale){
		this.grayscale = grayscale;
	}
	
	public float getCornerRadius(){
		return roundCorner;
	}
	
	public void setAntiAlias(boolean anti){
		this.antiAlias = anti;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}
	
	/**
	 * Fetches only when a non-empty url and a fetcher are set and no request is out yet for this
	 * url. The view itself is the target and the stored options go along.
	 */
	private void loadImage(){
		if(url != null && !imageLoaded && mImageFetcher!= null && url != null && !url.equals("")){
			imageTaskFuture = mImageFetcher.loadImage(url, this, notify, antiAlias,  roundCorner, grayscale);
			imageLoaded = true;
		}
	}
	
	/**
	 * Cancels with interruption only while the task is still pending; the Future stays referenced.
	 */
	public void cancelLoadImage(){
		if(imageTaskFuture != null && !imageTaskFuture.isCancelled() && !imageTaskFuture.isDone()){
			imageTaskFuture.cancel(true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The filter is chosen after super.onDraw has drawn, so a change of grayscale shows on a
		// later draw.
		super.onDraw(canvas);
		if(grayscale){
			setColorFilter(grayFilter);
		}else{
			setColorFilter(null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// imageLoaded stays true here, so reattaching does not refetch by itself.
		cancelLoadImage();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass tries a load; after the first request imageLoaded turns the rest into
		// no-ops.
		loadImage();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Views without a url ignore visibility. VISIBLE starts a load. Any other visibility, with
		// a fetcher set, blanks the picture, clears imageLoaded and cancels, so showing the view
		// again fetches anew.
		if(url != null){
			if(visibility == View.VISIBLE){
				loadImage();
			}else if(mImageFetcher != null){
				setImageDrawable(null);
				imageLoaded = false;
				cancelLoadImage();
			}
		}
	}

	
	
	/**
	 * A null fetcher makes the whole call a no-op. An empty url counts as null: it cancels,
	 * forgets the url and blanks the view.
	 */
	public void setImageSource(ImageFetcher imageFetcher, String url, ImageNotify notify, boolean antiAlias, float cornerRadius){
		if(imageFetcher != null){
			if(url != null && url.equals("")){
				url = null;
			}
			if(url == null){
				cancelLoadImage();
				this.url = null;
				setImageDrawable(null);
			}else{
				// url is compared by reference. notify is replaced only when one of these differs.
				// A changed source blanks the view and waits for onLayout or visibility to load
				// it.
				if(this.url != url || this.antiAlias != antiAlias || roundCorner != cornerRadius){
					imageLoaded = false;
					this.mImageFetcher = imageFetcher;
					this.url = url;
					this.antiAlias = antiAlias;
					this.roundCorner = cornerRadius;
					this.notify = notify;
					setImageDrawable(null);
				}
			}
		}
	}
	
	/**
	 * With both ratio fields at 1, mesureWidth equals the given width and mesureHeight the given
	 * height. Without lockY the height takes the width, so specs of 480 by 800 become 480 by 480
	 * EXACTLY. With lockY the width follows the height instead. reSize false passes the specs
	 * through unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int origWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int origHeight = MeasureSpec.getSize(heightMeasureSpec);

	    int mesureWidth = mAspectRatioHeight * origWidth / mAspectRatioWidth;
	    int mesureHeight = mAspectRatioWidth * origHeight / mAspectRatioHeight;

	    if (lockY) {
	        origWidth = mesureHeight;
	    }

	    if (!lockY) {
	        origHeight = mesureWidth;
	    }
	    if (reSize) {
	        super.onMeasure(MeasureSpec.makeMeasureSpec(origWidth, MeasureSpec.EXACTLY),
	                MeasureSpec.makeMeasureSpec(origHeight, MeasureSpec.EXACTLY));
	    } else {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	}
	
	/**
	 * handled is true only for ACTION_DOWN over a drawable. Returning true there is what lets the
	 * UP and CANCEL of that gesture reach this method.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(getDrawable() != null){
				if(highlight_enable){
					// SRC_ATOP tints only the drawn pixels; UP or CANCEL clears it.
					getDrawable().setColorFilter(getResources().getColor(R.color.translucent), PorterDuff.Mode.SRC_ATOP);
				}
				handled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// No break: after firing the click, UP falls through and clears the tint as well. The
			// click fires on any UP, wherever the finger is lifted.
			if(clickListener != null){
				clickListener.onClick(this);
			}
		case MotionEvent.ACTION_CANCEL:
			if(getDrawable() != null){
				getDrawable().clearColorFilter();
			}
			break;
		}
		return handled;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}
}
