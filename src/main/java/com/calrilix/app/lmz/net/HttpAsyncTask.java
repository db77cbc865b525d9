/*
 * Runs one HttpAsyncRequest off the main thread and reports the outcome through the request's
 * callbacks. doInBackground sends the request with HttpClientAdapter and turns the response into
 * body text with ParseResponse; if anything is thrown, it keeps the Throwable as the result
 * instead. onPostExecute reads the body as an envelope with code, message and data fields, then
 * calls onError or onSuccess. When request.hasExtra is set it calls resultCallbackWithExtra and
 * passes along the extra object given to the constructor.
 */
package com.calrilix.app.lmz.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpAsyncTask<T> extends AsyncTask<Object,Object,Object>{

	private HttpAsyncRequest<T> request;
	private Class<T> resultType;
	private Object extra;
	private boolean isCanceled;
	
	HttpAsyncTask(HttpAsyncRequest<T> req,Class<T> clzz){
		request=req;
		resultType=clzz;
	}
	
	HttpAsyncTask(HttpAsyncRequest<T> req,Class<T> clzz,Object extra){
		request=req;
		resultType=clzz;
		this.extra=extra;
	}
	
	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object result) {
		
		// A cancelled task returns here before any callback can fire.
		if(isCancelled()){
			Log.d("PhotoDetailFragment","cancel");
			return;
		}
		
		// A null result means no 200 body was produced: an unknown method, a non-200 status or a
		// caught network error. It is reported as error -500.
		if(result==null){
			if(request.hasExtra)
				request.resultCallbackWithExtra.onError(-500, "网络数据解析异常，无法获取信息",extra);
			else
				request.resultCallback.onError(-500, "网络数据解析异常，无法获取信息");
			
		}else if(result instanceof String){
			String jsonStr=(String)result;
			if(!TextUtils.isEmpty(jsonStr)){
				Gson gson=new Gson();
				
				Result resultObj = readJsonToResult(jsonStr);
				// A body without a code key gives error -500 through the extra callback and -1
				// through the plain one.
				if(resultObj==null){
					if(request.hasExtra)
						request.resultCallbackWithExtra.onError(-500, "json解析为空",extra);
					else
						request.resultCallback.onError(-1, "json解析为空");
					
					System.out.println("json解析为空" + " = " + result);
				}else if(resultObj.code!=0){
					if(request.hasExtra)
						request.resultCallbackWithExtra.onError(resultObj.code, resultObj.message,extra);
					else
						request.resultCallback.onError(resultObj.code, resultObj.message);
				}else{
					System.out.println("result.data = " + resultObj.data);
					
					// On code 0, Gson parses the data text into resultType. For example, data
					// {"total":3} becomes a RankingListResponse with total 3. A missing data key
					// gives null, and the raw body is passed as well.
					if(request.hasExtra)
						request.resultCallbackWithExtra.onSuccess(resultObj.data!=null? gson.fromJson(resultObj.data,resultType):null,
								(String)result, extra);
					else
						request.resultCallback.onSuccess(resultObj.data!=null? gson.fromJson(resultObj.data,resultType):null,
								(String)result);
				}
			}else{
				if(request.hasExtra)
					request.resultCallbackWithExtra.onError(-500, "网络数据解析异常，无法获取信息",extra);
				else
					request.resultCallback.onError(-500, "网络数据解析异常，无法获取信息");
			}
		}else{
			// Any other result is a Throwable from doInBackground or an exception from parsing,
			// and its toString becomes the message.
			if(request.hasExtra)
				request.resultCallbackWithExtra.onError(-500,result.toString(), extra);
			else
				request.resultCallback.onError(-500,result.toString());
			
		}
	}

	
	/**
	 * Needs a top-level JSON object with a code key; otherwise, or when parsing or the cast fails,
	 * it returns null. Because data is read with getString, a nested object comes back as JSON
	 * text for Gson to parse later.
	 */
	private Result readJsonToResult(String json) {
		System.out.println("原始json ====  " + json);
		try {
			JSONObject obj=(JSONObject) new JSONTokener(json).nextValue();
			if (obj.has("code")) {
				Result result = new Result();
				result.code=obj.getInt("code");
				result.message=obj.has("message")?obj.getString("message"):null;
				result.data=obj.has("data")?obj.getString("data"):null;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... args) {
		Object retobj;
		try {
			retobj = HttpClientAdapter.execute(request.httpMethod,
					request.url, request.params);
			retobj= ParseResponse.parseResponse2Str(retobj);
		} catch (Throwable e) {
			e.printStackTrace();
			// Keeping the Throwable as the result lets onPostExecute report it instead of losing
			// it.
			retobj = e;
		}
		return retobj;
	}
	
	private static class Result {
		public String data;
		public int code;
		public String message;
	}

}
