/*
 * A dialog that collects one text entry, gender choice or password change, chosen by an integer
 * type, and hands the result to a registered SimpleOperateListener. The constructor stores the
 * type and current user. onCreate binds the views, installs one shared click listener, and sets
 * the title, hints, visibility and cost tip for that type. On confirm, the password type is
 * validated by confirmPsw, the gender type reports the selected radio index, and the other types
 * report the message text. A report is always followed by dismiss, and nothing happens on confirm
 * while no listener is set.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;

public class SimpleMessageDialog extends MyDialog
{
	/**
	 * The type values double as indexes into titles, so they must stay 0 to 6 in the same order as
	 * that array.
	 */
	public static final int TYPE_PRIVATE_MESSAGE = 0;
	public static final int TYPE_PHOTO_COMMENT = 1;
	public static final int TYPE_USER_INF_NAME = 2;
	public static final int TYPE_USER_INF_GENAR = 3;
	public static final int TYPE_USER_INF_PSW = 4;
	public static final int TYPE_USER_INF_BIO = 5;
	public static final int TYPE_ID_WANTED = 6;

	/**
	 * Indexed by type in onCreate, so a type outside 0 to 6 throws ArrayIndexOutOfBoundsException
	 * there.
	 */
	private String[] titles = new String[]
	{ "私信", "评论", "昵称", "性别", "密码", "签名", "求id照" };

	private EditText siple_message, new_psw, confirm_new_psw;
	private Button ok, b_cancel;
	private TextView title, cancel, toast;
	private int type;
	private Context mContext;
	private View.OnClickListener listener;

	/**
	 * Read at click time, so setting it after show still works; while it is null, confirm neither
	 * validates nor dismisses.
	 */
	private SimpleOperateListener l;
	private RadioGroup sex_radio;
	private User cur_user;

	public static interface SimpleOperateListener
	{
		public void onOperate(String msg, String msg2);
	}

	public void setOnSimpleOperateListener(SimpleOperateListener l)
	{
		this.l = l;
	}

	/**
	 * The constructor only stores its arguments; cur_user is first read in onCreate, for the
	 * level-based cost tips and the initial gender selection.
	 */
	public SimpleMessageDialog(Context context, int type, User cur_user)
	{
		super(context);

		this.mContext = context;
		this.type = type;
		this.cur_user = cur_user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_message_dialog);

		title = (TextView) findViewById(R.id.dialog_title);
		cancel = (TextView) findViewById(R.id.dialog_cancel);
		ok = (Button) findViewById(R.id.simple_message_dialog_ok);
		b_cancel = (Button) findViewById(R.id.simple_message_dialog_cancel);
		siple_message = (EditText) findViewById(R.id.simple_message_dialog_edittext);
		new_psw = (EditText) findViewById(R.id.simple_message_dialog_edittext2);
		confirm_new_psw = (EditText) findViewById(R.id.simple_message_dialog_edittext3);
		toast = (TextView) findViewById(R.id.simple_message_dialog_toast);
		sex_radio = (RadioGroup) findViewById(R.id.simple_message_dialog_radiogroup);

		// Dispatches on view id, so an id with no matching case does nothing.
		listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.dialog_cancel:
					case R.id.simple_message_dialog_cancel:
					{
						dismiss();
						break;
					}
					case R.id.simple_message_dialog_ok:
					{
						if (l != null)
						{
							if (type == TYPE_USER_INF_PSW)
								confirmPsw();
							else if (type == TYPE_USER_INF_GENAR)
							{
								// The selection index goes out as a decimal string with null msg2,
								// e.g. index 1 becomes "1", the same mapping used when
								// preselecting from cur_user.gender.
								l.onOperate(sex_radio.getCurSelected() + "", null);
								dismiss();
							}
							// an empty message is only allowed for an id photo request
							else if (!TextUtils.isEmpty(siple_message.getText().toString().trim())
									|| type == TYPE_ID_WANTED)
							{
								// The blank check trims, but the untrimmed text is sent, so
								// surrounding spaces survive; for TYPE_ID_WANTED the text may be
								// empty.
								l.onOperate(siple_message.getText().toString(), null);
								dismiss();
							}
							else
								Toast.makeText(mContext, "null error", Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}
		};
		title.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		ok.setOnClickListener(listener);
		b_cancel.setOnClickListener(listener);

		title.setText(titles[type]);
		b_cancel.setText("取消");
		ok.setText("确认");

		switch (type)
		{
			case TYPE_PRIVATE_MESSAGE:
			{
				// The cost is read at index level - 1, so level 1 uses the first entry, and level
				// must be at least 1.
				toast.setText("给TA发送的每条私信需要花费您" + level_credits.get(cur_user.level - 1).text_chat + "魅币");
				break;
			}
			case TYPE_USER_INF_PSW:
			{
				siple_message.setHint("请输入原密码");
				new_psw.setHint("请输入新密码");
				confirm_new_psw.setHint("请确认新密码");
				new_psw.setVisibility(View.VISIBLE);
				confirm_new_psw.setVisibility(View.VISIBLE);
				break;
			}
			case TYPE_ID_WANTED:
			{
				toast.setText("求id照需要花费您" + level_credits.get(cur_user.level - 1).request_id + "魅币");
				break;
			}
			case TYPE_USER_INF_GENAR:
			{
				siple_message.setVisibility(View.GONE);
				sex_radio.setVisibility(View.VISIBLE);
				// true selects index 1 and false index 0.
				sex_radio.setCurSelected(cur_user.gender ? 1 : 0);
				break;
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown; unlike the message check
	 * nothing is trimmed, so spaces count as input. On success the old password goes out as msg
	 * and the new one as msg2.
	 */
	private void confirmPsw()
	{
		if (TextUtils.isEmpty(siple_message.getText().toString()))
			Toast.makeText(mContext, "请输入原密码", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(new_psw.getText().toString()))
			Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(confirm_new_psw.getText().toString()))
			Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
		else if (!new_psw.getText().toString().equals(confirm_new_psw.getText().toString()))
			Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
		else
		{
			l.onOperate(siple_message.getText().toString(), new_psw.getText().toString());
			dismiss();
		}
	}
}
