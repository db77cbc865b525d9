/*
 * Builds a user-agent style description of the device and app at construction time. The
 * constructor gathers the locale, a Base64 MD5 digest of the device id, the package version name
 * and the UMENG_CHANNEL meta-data value. getDeviceInfo then joins these with Build.VERSION.RELEASE
 * and Build.MODEL. A caught lookup failure is printed and leaves its field null, or "test1" for
 * the channel.
 */
package com.calrilix.app.lmz.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    private String imei_MD5;
    private String versionName;
    /**
     * Default channel, kept only if the meta-data lookup throws NameNotFoundException.
     */
    private String channel = "test1";
    private String os_language;

    /**
     * @param context
     */
    public DeviceInfo(Context context) {
		super();
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        //按照 语言代码-国家代码 的格式
        os_language=new StringBuilder().append(Locale.getDefault().getLanguage()).append("-").append(Locale.getDefault().getCountry()).toString();
        String imei = mTelephonyManager.getDeviceId();
        // Log.d throws NullPointerException when the message is null, so the device id is logged
        // through String.valueOf.
        Log.d("DeviceInfo", String.valueOf(imei));
        try {
            // A null device id yields a null digest, which then appears as "null" in
            // getDeviceInfo.
            imei_MD5 = getMD5String(imei);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packInfo.versionName;  
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, getDeviceInfo());
    }

    public String getDeviceInfo(){
        StringBuffer buffer = new StringBuffer();
        // Result shape is LMZ/versionName/channel(Android/release/language;model/digest), with any
        // null field appended as "null".
        buffer.append("LMZ").append("/").append(versionName).append("/").append(channel).append("(").append("Android").append("/").append(Build.VERSION.RELEASE).append("/").append(os_language).append(";").append(Build.MODEL).append("/").append(imei_MD5).append(")");
        return buffer.toString();
        
    }
    public String getAppVersionName(){
    	return versionName ;
    }

    /**
     * 计算字符串的md5摘要，并以Base64返回
     * @param data
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String getMD5String(String data) throws NoSuchAlgorithmException {
        String md5String = null;
        if (data != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data.getBytes("utf-8"));
                // NO_PADDING drops the trailing "==", so the 16-byte digest becomes 22 characters
                // instead of 24; NO_WRAP keeps it on one line.
                md5String = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (UnsupportedEncodingException e) {
            }
        }

        // Null for null input, or if UTF-8 encoding is unsupported.
        return md5String;
    }
}
