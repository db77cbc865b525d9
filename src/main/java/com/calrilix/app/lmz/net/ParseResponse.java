/*
 * Turns an HttpResponse into its body text for HttpAsyncTask.
 */
package com.calrilix.app.lmz.net;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 参数返回解析
 * 
 */
public class ParseResponse {

	private static String TAG = ParseResponse.class.getSimpleName();


	public static Object parseResponse2Str(Object tempobj) {
		Object strresjson = null;


		if (tempobj instanceof HttpResponse) {
			Log.d(TAG, "STATUS_CODE" + ((HttpResponse) tempobj).getStatusLine().getStatusCode());
			// Only status 200 reads the body. Any other status, or an argument that is not an
			// HttpResponse, returns null, which HttpAsyncTask reports as error -500.
			if (((HttpResponse) tempobj).getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = ((HttpResponse) tempobj).getEntity();
				try {

					// Decodes with the entity's declared charset, or UTF-8 when none is
					// given.
					strresjson = EntityUtils.toString(resEntity, "UTF-8");

				} catch (ParseException e) {
					Log.d(TAG, "返回实体获取异常！");
					// The exception itself is returned, so HttpAsyncTask can put its toString into
					// the error message.
					strresjson = e;
					e.printStackTrace();
				} catch (IOException e) {
					Log.d(TAG, "网络IO异常！");
					strresjson = e;

					e.printStackTrace();
				}
			}
		}
		return strresjson;
	}

}
