/*
 * Holds process-wide state: a static context that getInstance casts back to this object, a private
 * preferences store for the token, user id and cached JSON, and the current user, app config,
 * expression-name map and footprint list. onCreate builds these in order. The preferences come
 * first, because the config and user loaders read from them. Then come the cached or bundled
 * config, the screen size, the temp files and the online state. After that an asynchronous config
 * request starts; on success it rewrites the stored config and parses it again. The image and
 * video caches are created on first request and reused afterwards.
 */
package com.calrilix.app.lmz.activity;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.example.android.bitmapfun.util.AsyncTask;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.gson.Gson;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.ClientText;
import com.calrilix.app.lmz.data.DeviceInfo;
import com.calrilix.app.lmz.data.Gift;
import com.calrilix.app.lmz.data.ImageIcon;
import com.calrilix.app.lmz.data.LevelCredits;
import com.calrilix.app.lmz.data.OnLineState;
import com.calrilix.app.lmz.data.RechargePackage;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.data.VideoCache;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.ConfigRequest;
import com.calrilix.app.lmz.net.ConfigResponse;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.receiver.LmzNotificationReceiver;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.view.ExpressionView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LmzApplication extends Application {
	public static final String CONFIG_INF = "Lmz_configG";
	public static final String USER_ID = "uid";
	public static final String USER_INF = "user_inf";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String APP_CONFIG = "app_config";
	public static final int clock = 1;
	/**
	 * Set at the start of onCreate; getInstance and initOnlineState depend on it, so neither works
	 * before that point.
	 */
	public static Context context;
	
	private DeviceInfo mDeviceInfo;
	private User mUser;
	private SharedPreferences mSharedPreferences;
	private File temp2;
	private File file_photo_temp;
	private int scrHeight;
	private int scrWidth;
	private Timer timer;
	private SimpleDateFormat dateFormat;
	private OnLineState onLineState;
	private ImageFetcher mImageFetcher = null;
	private VideoCache mVideoCache;
	public  Bitmap loadingimage;
	private LmzNotificationReceiver mLmzNotificationReceiver;
	
	private HashMap<String,Integer> exp_Name_ch;
	
	private List<User> foot_prints;
	
	/**
	 * Starts at 1; this class only stores it and returns it.
	 */
	private int re_connect_time = 1;
	private ArrayList<Gift> gift_list;
	private RechargePackage check_in_package;
	private RechargePackage invite_package;
	private ArrayList<RechargePackage> recharge_package;
	private ArrayList<LevelCredits> level_credits;
	private LevelCredits commission_ratio;
	private Map<String, ClientText> client_text;
	
	@Override
	public void onCreate(){
		super.onCreate();
		// Must come before everything else, because getInstance returns this value cast to the
		// application.
		context = getApplicationContext();
		initSharedPreferences();
		mDeviceInfo = new DeviceInfo(context);

		initExpName();
		initAppConfig();
		initScr();
		initTempFile();
		initOnlineState();
		updateAppConfig();
		initNotificationReceiver();
		loadingimage = ImageUtil.loadBitmapFromResource(getResources(),R.drawable.app_icon);
		initUserInf();
		foot_prints = new ArrayList<User>();
		
		// Switches the bundled AsyncTask's default executor to its six-thread executor for every
		// later execute.
		AsyncTask.setDefaultExecutor(AsyncTask.SIX_THREAD_EXECUTOR);
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();

	}
    private void initUserInf(){
	  	 // The stored string is expected to be a JSON object whose "data" field is itself a JSON
	  	 // object. That object holds either a "user" key or the user fields directly.
	  	 if(mSharedPreferences.getString(USER_INF, null) != null){
	   		 String temp = mSharedPreferences.getString(USER_INF, null);
	   		 Gson gson = new Gson();
	   		 JSONObject json = null;
	   		 String user_inf = null;
	   		 try {
	   			 json = new JSONObject(temp);
	   			 user_inf= json.getString("data");
	   			  
	   			 json = new JSONObject(user_inf);
	   		} catch (JSONException e) {
	   			e.printStackTrace();
	   			reSetUser();
	   		}
	   		// With a "user" key, the data is read as a GetUserInfResponse and its user is kept;
	   		// otherwise the data object itself is read as a User.
	   		if(json != null && json.has("user")){
		   		GetUserInfResponse data = gson.fromJson(user_inf, GetUserInfResponse.class);
			
				// A missing icon or home background is replaced with an image set of empty
				// strings, so callers can read the URLs without null checks.
				ImageIcon icon = new ImageIcon();
				icon.small = "";
				icon.middle = "";
				icon.original = "";
				icon.large = "";
				if(data.user.icon == null){
					data.user.icon = icon;
				}
				if(data.user.home_bg==null){
					data.user.home_bg = icon;
				}
		   		 mUser = data.user;
	   		}else if(json != null){
	   			User data = gson.fromJson(user_inf, User.class);
				
				ImageIcon icon = new ImageIcon();
				icon.small = "";
				icon.middle = "";
				icon.original = "";
				icon.large = "";
				if(data.icon == null){
					data.icon = icon;
				}
				if(data.home_bg==null){
					data.home_bg = icon;
				}
		   		 mUser = data;
	   		}else{
	   			reSetUser();
	   		}
   	 }else{
   		reSetUser();
   	 }
    }
    
    /**
     * Builds a placeholder user with the stored uid (0 when none was saved), empty icon URLs and
     * level 1.
     */
    private void reSetUser(){
    	mUser = new User();
    	mUser.uid = mSharedPreferences.getLong(USER_ID, 0);
    	ImageIcon icon = new ImageIcon();
    	icon.small = "";
    	icon.middle = "";
    	icon.large = "";
    	mUser.icon = icon;
    	mUser.level = 1;
    }
    
    private void initNotificationReceiver(){
    	mLmzNotificationReceiver = new LmzNotificationReceiver();
    	// Listens for broadcasts with the action "lmz_notification" for the life of the process.
    	registerReceiver(mLmzNotificationReceiver, new IntentFilter("lmz_notification"));
    }
    
    private void initExpName(){
		exp_Name_ch = new HashMap<String, Integer>();
		// Maps each name to a small drawable id from a table laid out 21 per row, so index 45
		// resolves to row 2, column 3.
		for(int i =0 ; i<getResources().getStringArray(R.array.exptession_name_ch).length;i++){
			exp_Name_ch.put(getResources().getStringArray(R.array.exptession_name_ch)[i], 
					ExpressionView.expressions_ID_smal[i/21][i%21]);
		}
	}
    public HashMap<String, Integer> getExpName(){
		return exp_Name_ch;
	}
    
    
    
    public List<User> getFootPrints(){
    	return foot_prints;
    }
    
    /**
     * Keeps a most-recent-first list of visited users without duplicates. Null and the current
     * user are ignored. A user already in the list moves to the front, so adding C to [A, B, C]
     * gives [C, A, B]; a new user is inserted at the front. The list has no size limit.
     */
    public void addFootPrint(User user){
    	if(user == null || user.uid == mUser.uid){
    		return ;
    	}
    	if(foot_prints.size()!=0){
    		boolean find = false;
	    	for(int i = foot_prints.size()-1;i>=0;i--){
	    		if(foot_prints.get(i).uid == user.uid){
	    			foot_prints.add(0, foot_prints.remove(i));
	    			find = true;
	    			break;
	    		}
	    	}
	    	if(!find){
	    		foot_prints.add(0, user);
	    	}
    	}else{
    		foot_prints.add(user);
    	}
    }
    
    public int getReConnectTime(){
    	return re_connect_time;
    }
    
    public void setReconnectTime(int time){
    	re_connect_time=time;
    }
    
    public RechargePackage getInvitePackage(){
    	return invite_package;
    }
    public RechargePackage getCheckInPackage(){
    	return check_in_package;
    }
    /**
	 * get DeviceInfio
	 */
    public String getDeviceInfio(){
    	return mDeviceInfo.getDeviceInfo();
    }
    /**
	 * get  recharge_list
	 */
    public ArrayList<RechargePackage> getRechargeList(){
    	return  recharge_package;
    }
    /*
     * get level_credits
     */
    public ArrayList<LevelCredits> getLevelCredits(){
    	return  level_credits;
    }
    /*
     * get commission_ratio
     */
    public LevelCredits getCommissionRatio(){
    	return  commission_ratio;
    }
    /*
     * get client_text
     */
    public Map<String, ClientText> getClientText() {
		return client_text;
	}
    	
	private ImageCache.ImageCacheParams getCacheParams(){
		ImageCache.ImageCacheParams cacheParams = new  ImageCache.ImageCacheParams(this, "images");
		// 30MB
		cacheParams.diskCacheSize = 1024 * 1024 * 30;
		cacheParams.setMemCacheSizePercent(0.25f);
		cacheParams.diskCacheEnabled = false;
		return cacheParams;
	}
	
	/**
	 * Created once with the first caller's context; later calls return that instance and ignore
	 * their argument.
	 */
	public VideoCache initVideoCache(final Context context ){
		if(mVideoCache!=null){
			return mVideoCache;
		}
		mVideoCache  = new VideoCache(context);
		return mVideoCache;
	}
	/**
	 * The fetcher argument is ignored; the call goes to the one-argument form.
	 */
	public ImageFetcher initImageFetcher(final ImageFetcher mImageFetcher , final Context context ){
		return initImageFetcher(context); 
	}
   public ImageFetcher initImageFetcher(final Context context) {
		if(mImageFetcher!=null){
			return mImageFetcher;
		} 
		// The first call fixes the cache setup; later callers share this fetcher, and their
		// context is not used.
		mImageFetcher = new ImageFetcher(this, 0);
		mImageFetcher.addImageCache(context, getCacheParams());
		mImageFetcher.setLoadingImage(R.drawable.v3_loading_bg);
		mImageFetcher.setImageFadeIn(false);
		return  mImageFetcher;
	}
    
/**
 * msgDate is in seconds and is converted to milliseconds. The output uses GMT+8, so 0 gives
 * "1970-01-01 08:00:00", or "1970-01-01" with justDay. A new formatter is built on each call and
 * kept in the field.
 */
public  String getDate(final boolean justDay , final long msgDate){
	if(justDay){
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	}else{
		dateFormat = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	}
	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	Date date = new Date();
	date.setTime(1000*msgDate);
	return dateFormat.format(date);
}
	
	public Timer getTimer(){
		// Each call makes a new Timer and replaces the field, so stopTimer cancels only the one
		// returned last.
		timer = new Timer();
		return timer;
	}
    public void stopTimer(){
    	if(timer !=null){
    		timer.cancel();
    	}
    }
    private void initOnlineState(){
    	onLineState = new OnLineState(context);
    }
    public OnLineState getOnLineState(){
    	return onLineState;
    }
    public List<Gift> getGifts(){
    	return gift_list;
    }
    /**
     * Reads the "data" field of the config JSON as a ConfigResponse and copies the packages,
     * commission ratio, level credits, gifts and client text into the fields the getters return.
     */
    private void  initRules( final String config_inf){
    	String data =null;
    	try {
			data= new JSONObject(config_inf).getString("data");
    	} catch (JSONException e) {
			e.printStackTrace();
		}
		Gson config_gson = new Gson();
		ConfigResponse resp = config_gson.fromJson(data, ConfigResponse.class);
    	check_in_package = resp.free_packages.check_in_package;
    	commission_ratio = resp.commission_ratio;
    	level_credits = resp.level_credits;
    	gift_list = resp.gifts;
    	invite_package = resp.free_packages.invite_package;
    	recharge_package = resp.recharge_packages;
    	client_text = resp.client_text;
    }
    
    private void initAppConfig(){
    	// A response saved from the server takes precedence; when none is saved, the config
    	// bundled as a string resource is parsed instead.
    	String json_string = mSharedPreferences.getString(APP_CONFIG, "");
    	
    	if(json_string.equals("")){
    		json_string += getResources().getString(R.string.app_config);
    		initRules(json_string);
    	}else{
    		initRules(json_string);
		}
    }
    
    private void updateAppConfig(){
    	new ConfigRequest().execute(new ApiResultCallback<ConfigResponse>() {
			
			@Override
			public void onSuccess(ConfigResponse data, String result) {
				// The raw response is stored, so the next start parses it in initAppConfig; on
				// error, the config loaded earlier stays in use.
				mSharedPreferences.edit().putString(APP_CONFIG, result).commit();
				initAppConfig();
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
    }

    public List<Gift> getGiftList(){
    	return gift_list;
    }
    private void initScr(){
    	scrHeight = context.getResources().getDisplayMetrics().heightPixels;
    	scrWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
    
    private void initTempFile(){
		 // Temp photo files go to external storage when its directory exists, and to the data
		 // directory otherwise.
		 if(Environment.getExternalStorageDirectory().exists()){
			 file_photo_temp = new File(Environment.getExternalStorageDirectory() , "lmz.jpeg");
			 temp2 = new File(Environment.getExternalStorageDirectory() , "lmz2.jpeg");
			}else{
				file_photo_temp = new File(Environment.getDataDirectory() , "lmz.jpeg");
				temp2 = new File(Environment.getDataDirectory() , "lmz2.jpeg");
			}
	}
    
    public File getTempFile2(){
    	return temp2;
    }
    
    public File getTempFile(){
    	return file_photo_temp;
    }
    
	public int getScrWidth(){
		return scrWidth;
	}
	public int getScrHeigh(){
		return scrHeight;
	}
    
	/**
	 * Saves user_inf, which must have the shape initUserInf parses on the next start, together
	 * with the uid that reSetUser falls back to.
	 */
	public void setUser(User user , String user_inf){
		mUser = user;
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(USER_INF, user_inf);
		mEditor.putLong(USER_ID, user.uid);
		mEditor.commit();
	}
	/**
	 * Changes only the in-memory user; nothing is written, so the previously stored user comes
	 * back after a restart.
	 */
	public void setUser( User user){
		mUser = user;
	}
	
	public User getUser_2(){
		return mUser;
	}
	
	public static LmzApplication getInstance(){
		return (LmzApplication) context;
	}
	
	private void initSharedPreferences(){
		mSharedPreferences = getSharedPreferences(CONFIG_INF, MODE_PRIVATE);
	}
	public void setToken(String token){
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(ACCESS_TOKEN, token);
		mEditor.commit();
	}
	
	public String getToken(){
		// Returns an empty string when no token was saved.
		return mSharedPreferences.getString(ACCESS_TOKEN, "");
	}
	
}
