/*
 * Helpers for a user's third-party bindings and for list scrolling. The changeBindState overloads
 * open AuthActivity for a result with request code 9 when the type is 1; the first overload does
 * so only after getBindState reports no active binding. unBind sets matching binding entries to
 * status 2 and hands the user to the application when the uid matches the logged-in user.
 * stopScroll halts a list fling through reflection.
 */
package com.calrilix.app.lmz.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;

import com.calrilix.app.lmz.activity.AuthActivity;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.ThirdBindInf;
import com.calrilix.app.lmz.data.User;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CommonUtil {

	/**
	 * 未绑定时启动绑定
	 * 
	 * @param shareSina
	 * @param mContext
	 * @param mUser
	 */
	public static void changeBindState(int shareSina, Context mContext, User mUser) {
		// Only type 1 opens the auth screen; any other value returns without effect.
		if (shareSina == 1) {
			// getBindState returns false both when there is no entry and when the entry's status
			// is not 1.
			if (!getBindState(1, mUser)) { // 未绑定实现绑定
				Intent intent = new Intent(mContext, AuthActivity.class);
				intent.putExtra("type", shareSina);
				// The context is cast to Activity, so callers must pass an Activity or a
				// ClassCastException results.
				intent.putExtra("is_bind", true);
				((Activity) mContext).startActivityForResult(intent, 9);
			}
		}
	}
	/**
	 * 不检查当前绑定状态，直接启动绑定
	 * 
	 * @param shareSina
	 * @param mContext
	 * @param mUser
	 * @param invaliad
	 */
	public static void changeBindState(int shareSina, Context mContext, User mUser,boolean invaliad) {
		// Unlike the other overload, mUser is not consulted, so the screen opens whenever the type
		// is 1.
		if (shareSina == 1) {
			Intent intent = new Intent(mContext, AuthActivity.class);
			intent.putExtra("type", shareSina);
			intent.putExtra("is_bind", true);
			((Activity) mContext).startActivityForResult(intent, 9);
		}
	}
	/**
	 * 返回绑定信息
	 * 
	 * @param thirdType
	 *            1 sina
	 * @param user
	 * @return 是否已绑定
	 */

	public static boolean getBindState(int thirdType, User user) {
		boolean isBind = false;
		if (user.bindings != null) {
			for (int i = 0; i < user.bindings.size(); i++) {
				ThirdBindInf thirdBindInf = user.bindings.get(i);
				// The first entry whose third_party matches decides the result: status 1 means
				// bound and any other status means unbound; null bindings or no match give false.
				if (thirdBindInf.third_party == thirdType) {
					isBind = thirdBindInf.status == 1;
					break;
				}
			}
		}
		return isBind;
	}

	/**
	 * 解绑之后变化绑定状态
	 * 
	 * @param thirdType
	 * @param user
	 */
	public static void unBind(int thirdType, User user) {
		if (user.bindings != null) {
			for (int i = 0; i < user.bindings.size(); i++) {
				ThirdBindInf thirdBindInf = user.bindings.get(i);
				// Entries with third_party 1 are set to status 2, which getBindState then treats
				// as unbound.
				if (thirdBindInf != null && thirdBindInf.third_party == 1) {
					thirdBindInf.status = 2;
					user.bindings.set(i, thirdBindInf);
					// The application's shared user is replaced only when the edited user has the
					// same uid as the logged-in one.
					if (user.uid == LmzApplication.getInstance().getUser_2().uid) {
						LmzApplication.getInstance().setUser(user);
					}
				}

			}
		}
	}
	/**
	 * 取消listView 滑动
	 */
	public static void stopScroll(AbsListView absListView) {
	    try {
	        // Reads the private fling runnable of AbsListView; if the field or the endFling method
	        // is absent, the exception is swallowed and the list keeps scrolling.
	        Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
	        f.setAccessible(true);
	        Object flingRunnable = f.get(absListView);
	        if (flingRunnable != null) {
	            Class c = Class.forName("android.widget.AbsListView$FlingRunnable");
	            Method m = c.getDeclaredMethod("endFling");
	            m.setAccessible(true);
	            m.invoke(flingRunnable);
	        }
	    } catch (Exception ignored) {
	    }
	}
}
