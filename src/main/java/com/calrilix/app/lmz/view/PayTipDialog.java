/*
 * Shows a confirmation dialog whose title and price line depend on a type code from 0 to 15.
 * onCreate picks the title and hides the tip for the exit, delete and report types. For the other
 * types it builds the tip from the tips array, appending and colouring a price from the level
 * credit table for four of them. Confirming passes the type code as a decimal string to the
 * listener inherited from MyDialog, and either cancel control just closes.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;

public class PayTipDialog extends MyDialog {
    private  User cur_user;
	private TextView title;
	private TextView cancel;
	private Button b_cancel;
	private Button ok;
    private TextView tip;
	/**
	 * Type codes double as indexes into tips, so the order of these constants and of the array
	 * entries must match.
	 */
	public static final int TYPE_FOLLOW            = 0;
	public static final int TYPE_UNFOLLOW          = 1;
	public static final int TYPE_REQUEST_ID        = 2;
	public static final int TYPE_PURCHASE_ID       = 3;
	public static final int TYPE_BID_STARTING_PRICE= 4;
	public static final int TYPE_PROMOTE           = 5;
	public static final int TYPE_TEXT_CHAT         = 6;
	public static final int TYPE_VOICE_CHAT        = 7;
	public static final int TYPE_LISTEN_VOICE_PHOTO= 8;
	public static final int TYPE_PEEK_PHOTO        = 9;
	public static final int TYPE_SNAP_PHOTO        = 10;
	public static final int TYPE_DISLIKEE          = 11;
	public static final int TYPE_DILIKER           = 12;
	public static final int TYPE_EXIT_APP          = 13;
	public static final int TYPE_DELETE_TIP        = 14;
	public static final int TYPE_REPORT_TIP        = 15;
    private int type;
	/**
	 * One prompt per type code, in code order: sixteen entries for codes 0 to 15.
	 */
	public static final String[] tips = {
		"关注TA,需要花费您","取消关注TA,需要花费您","求id照","购买id照","拍卖起拍","求罩需要花费您",
		"私聊","语音私聊","语音照片","偷窥照片需要花费您",
		"10s图","踩别人","被别人踩","退出应用","删除照片","举报"
	};
	
	public PayTipDialog(Context context,int type,User user) {
		super(context);
		this.type = type;
		this.cur_user = user;
	}
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paytip_dialog); 
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_cancel:
				case R.id.paytip_dialog_cancel:
					dismiss();
					break;
				case R.id.paytip_dialog_ok:
					// The dialog closes on confirm only when a listener is set; for example,
					// TYPE_PROMOTE sends "5" as arg1 and null as arg2.
					if(l != null) {
						l.onAction(true,""+type,null);
						dismiss();
					}
					break;

				default:
					break;
				}
			}
		};
		title = (TextView)findViewById(R.id.dialog_title);
		cancel= (TextView)findViewById(R.id.dialog_cancel);
		b_cancel = (Button)findViewById(R.id.paytip_dialog_cancel);
        tip = (TextView)findViewById(R.id.paytip_dialog_tip);
		ok    = (Button)findViewById(R.id.paytip_dialog_ok);
        
        cancel.setOnClickListener(listener);
        b_cancel .setOnClickListener(listener);
        ok.setOnClickListener(listener);
        title.setText("付费提示");
        if(type == TYPE_EXIT_APP) title.setText("退出应用?");
        if(type == TYPE_DELETE_TIP) title.setText("删除照片?");
        if(type == TYPE_REPORT_TIP) title.setText("举报");
        // These three types show only a title, so the tip line is hidden.
        if(type == TYPE_EXIT_APP || type == TYPE_DELETE_TIP || type == TYPE_REPORT_TIP) {
        	tip.setVisibility(View.GONE);
        } else tip.setVisibility(View.VISIBLE);
        // Here type must be between 0 and 15, or tips[type] throws.
        if(type != TYPE_EXIT_APP && type != TYPE_DELETE_TIP && type != TYPE_REPORT_TIP) {
            SpannableString sb = new SpannableString(tips[type]);
        	// The colour span starts right after the prompt text; for types without a price, end
        	// stays equal to start and the span is empty.
        	int start = tips[type].length();
        	int end   = start;
        	switch (type) {
			case TYPE_FOLLOW:
				// Prices are looked up by level minus one, so cur_user must be non-null with a
				// level from 1 up to the size of level_credits; level 1 reads entry 0.
				sb = new SpannableString(tips[type] + level_credits.get(cur_user.level-1).follow + "魅币");
				// end covers the price and its unit; with a follow price of 20 the prompt has 10
				// characters, so start is 10 and end is 10 plus 4, which is 14.
				end = start + (""+level_credits.get(cur_user.level-1).follow + "魅币").length();
				break;
			case TYPE_UNFOLLOW:
				sb = new SpannableString(tips[type] + level_credits.get(cur_user.level-1).unfollow + "魅币");
				end = start + (""+level_credits.get(cur_user.level-1).unfollow + "魅币").length();
				break;
			case TYPE_PEEK_PHOTO:
				sb = new SpannableString(tips[type] + level_credits.get(cur_user.level-1).peek_photo + "魅币");
				end = start + (""+level_credits.get(cur_user.level-1).peek_photo + "魅币").length();
				break;
			case TYPE_PROMOTE:
				sb = new SpannableString(tips[type] + level_credits.get(cur_user.level-1).promote + "魅币");
				end = start + (""+level_credits.get(cur_user.level-1).promote + "魅币").length();
				break;
			default:
				break;
			}
            // Only the appended price and unit are coloured.
            sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.setting_text_purple)), start, end, Spanned.SPAN_COMPOSING);
			tip.setText(sb);
        }
	}
}
