/*
 * A LinearLayout that inflates six points and loops a staggered fade over them as a swipe hint.
 * init binds the views, builds one fade-in per point with rising start offsets, and starts them.
 * When a fade-in ends, that point fades out, and the last point's end starts a one-shot Timer.
 * After 600 ms the Timer posts to mHandler, which restarts every fade-in on the thread that built
 * the view. So control passes from the animation listeners to the Timer thread and back through
 * the Handler.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

import java.util.Timer;
import java.util.TimerTask;

public class SwipeGuidePoint extends LinearLayout
{
	private ImageView bottom_ptn, bottom_ring;
	private ImageView top_ptn, top_ring;

	private ImageView[] ptns;
	private ImageView ptn_0, ptn_1, ptn_2, ptn_3, ptn_4, ptn_5;

	private ScaleAnimation bottom_c_scale, bottom_r_scale, top_c_scale, top_r_scale;
	private AlphaAnimation bottom_c_alpha, bottom_r_alpha, top_c_alpha, top_r_alpha;
	private AlphaAnimation[] ptn_animations;

	private TextView test;

	// restarts the fade-in sequence of the points
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Going through the Handler keeps the restart off the Timer's own thread, because
			// views are touched only on the thread that built this view.
			for (int i = 0; i < ptns.length; i++)
				ptns[i].startAnimation(ptn_animations[i]);
		}
	};

	public SwipeGuidePoint(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	public SwipeGuidePoint(Context context)
	{
		super(context);

		init(context);
	}

	private void setBottomAnimation()
	{
		// The point grows from 10% to full size about its center over 600 ms, and fillAfter holds
		// the final size.
		bottom_c_scale = new ScaleAnimation( 0.1f, 1.0f, 0.1f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		bottom_c_scale.setDuration(600);
		bottom_c_scale.setFillAfter(true);

		bottom_c_alpha = new AlphaAnimation(1.0f, 0.0f);
		bottom_c_alpha.setDuration(600);

		bottom_r_scale = new ScaleAnimation( 0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		bottom_r_scale.setDuration(600);
		bottom_r_scale.setFillAfter(true);

		bottom_r_alpha = new AlphaAnimation(1.0f, 0.0f);
		bottom_r_alpha.setDuration(600);

		// Once the point has grown, the ring scales up, the point fades out and all six points
		// start their fade-ins; the ring's own fade follows from the next listener.
		bottom_c_scale.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				bottom_ring.startAnimation(bottom_r_scale);
				bottom_ptn.startAnimation(bottom_c_alpha);

				// The fixed bound 6 matches the six entries in ptns.
				for (int i = 0; i < 6; i++)
					ptns[i].startAnimation(ptn_animations[i]);
			}
		});
		bottom_r_scale.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				bottom_ring.startAnimation(bottom_r_alpha);
			}
		});

		// The chain runs once per call, since none of these listeners restart bottom_c_scale.
		bottom_ptn.startAnimation(bottom_c_scale);
	}

	private void setPtnAnimation()
	{
		int duration = 600;
		// These instances are replaced in the loop below, which supplies the animations actually
		// used.
		ptn_animations = new AlphaAnimation[] {new AlphaAnimation(0.0f, 1.0f), new AlphaAnimation(0.0f, 1.0f), new AlphaAnimation(0.0f, 1.0f), new AlphaAnimation(0.0f, 1.0f), new AlphaAnimation(0.0f, 1.0f), new AlphaAnimation(0.0f, 1.0f) };

		// Declared final so the listeners created in the loop can reach it.
		final AlphaAnimation[] ptnAnimations_out = new AlphaAnimation[] {new AlphaAnimation(1.0f, 0.0f), new AlphaAnimation(1.0f, 0.0f), new AlphaAnimation(1.0f, 0.0f), new AlphaAnimation(1.0f, 0.0f), new AlphaAnimation(1.0f, 0.0f), new AlphaAnimation(1.0f, 0.0f) };

		for (int i = 0; i < 6; i++)
		{
			ptnAnimations_out[i].setDuration(duration);
			ptnAnimations_out[i].setFillAfter(true);

			ptn_animations[i] = new AlphaAnimation(0.0f, 1.0f);
			ptn_animations[i].setDuration(duration);
			ptn_animations[i].setFillAfter(true);
			// The offset is i * 600 / 6 = i * 100 ms, so ptns[0] starts at 0 ms and ptns[5] at 500
			// ms, and the array order sets the sweep direction.
			ptn_animations[i].setStartOffset(i * duration / 6);

			// A final copy of i for the listener to capture, because the loop variable changes.
			final int which = i;

			ptn_animations[i].setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// The fade-out keeps the point transparent through fillAfter until the next
					// fade-in.
					ptns[which].startAnimation(ptnAnimations_out[which]);
					// after the last point has faded in, restart the sequence
					if (which == ptns.length - 1)
					{
						// The last point's fade-in ends at 500 + 600 = 1100 ms and the restart
						// comes 600 ms later, about 1700 ms into each cycle. A new Timer is made
						// per cycle and cancelled inside its task after one run, which ends its
						// thread.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								// handleMessage ignores the what value 1.
								mHandler.sendEmptyMessage(1);
								timer.cancel();
							}
						}, 600);
					}
				}
			});
		}
	}

	private void init(Context context)
	{
		findViews(context);
		setPtnAnimation();
		// Starts only the first cycle; the later ones come from the Timer.
		for (int i = 0; i < ptns.length; i++)
			ptns[i].startAnimation(ptn_animations[i]);
	}

	private void findViews(Context context)
	{
		// Inflating with this as root attaches the layout's children directly to this view.
		View view = LinearLayout.inflate(context, R.layout.swipe_guide_point, this);
		bottom_ptn = (ImageView) view.findViewById(R.id.bottom_ptn);
		bottom_ring = (ImageView) view.findViewById(R.id.bottom_ring);

		ptn_0 = (ImageView) view.findViewById(R.id.pnt_0);
		ptn_1 = (ImageView) view.findViewById(R.id.pnt_1);
		ptn_2 = (ImageView) view.findViewById(R.id.pnt_2);
		ptn_3 = (ImageView) view.findViewById(R.id.pnt_3);
		ptn_4 = (ImageView) view.findViewById(R.id.pnt_4);
		ptn_5 = (ImageView) view.findViewById(R.id.pnt_5);

		top_ptn = (ImageView) view.findViewById(R.id.top_pnt);
		top_ring = (ImageView) view.findViewById(R.id.top_ring);

		// The order is reversed: ptn_5 gets the 0 ms offset, ptn_0 gets 500 ms, and ptn_0's end
		// triggers the restart.
		ptns = new ImageView[] {ptn_5, ptn_4, ptn_3, ptn_2, ptn_1, ptn_0};
	}
}
