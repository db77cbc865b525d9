/*
 * Keeps per-user lists of Message objects in memory, one map for photos and one for trophies,
 * keyed by uid and chosen by the PHOTO or TROPHY mode. Callers store a list with a setter, then
 * read it back or work out 15-item page numbers from its size.
 */
package com.calrilix.app.lmz.data;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @Name 		PhotoListCache
 * @Description cache for the photo list of the user in photo-page
 */

public class PhotoListCache {
	
	public static final int PHOTO = 0;
	public static final int TROPHY = 1;
	
	//singleton
	private static PhotoListCache mPhotoListCache;
	
	private HashMap<Long, ArrayList<Message>> mPhotoMap = new HashMap<Long, ArrayList<Message>>();
	private HashMap<Long, ArrayList<Message>> mTrophyMap = new HashMap<Long, ArrayList<Message>>();
	
	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static PhotoListCache getInstance() {
		if (mPhotoListCache != null) {
			return mPhotoListCache;
		} else {
			mPhotoListCache = new PhotoListCache();
			return mPhotoListCache;
		}
	}
	
	
	public void setPhotoList(long uid, ArrayList<Message> photos) {
		mPhotoMap.put(uid, photos);
	}
	
	public void setTrophy(long uid, ArrayList<Message> trophys) {
		mTrophyMap.put(uid, trophys);
	}
	
	public ArrayList<Message> getPhotoList(long uid, int mode) {
		ArrayList<Message> temp = null;
		
		switch (mode) {
		
		case PHOTO:
			temp = mPhotoMap.get(uid);
			break;
			
		case TROPHY:
			temp = mTrophyMap.get(uid);
			break;
			
		default:
			break;
		}
		
		return temp;
	}
	
	// pages hold 15 items each
	public int getNextPage(long uid, int mode) {
		
		int page = 1;
		
		switch (mode) {
		
		case PHOTO:
			if (mPhotoMap.get(uid) != null) {
				// Example: 20 items give 20/15+2 = 3, 15 items give 1+2-1 = 2 because of the exact
				// multiple, and an empty list gives 1. No list, or an unknown mode, also gives 1.
				page = mPhotoMap.get(uid).size()/15 + 2;
				if (mPhotoMap.get(uid).size()%15 == 0) {
					page -- ;
				}
			}
			break;
			
		case TROPHY:
			if (mTrophyMap.get(uid) != null) {
				page = mTrophyMap.get(uid).size()/15 + 2;
				if (mTrophyMap.get(uid).size()%15 == 0) {
					page -- ;
				}
			}
			break;
			
		default:
			break;
		}
		
		return page;
	}
	
	public int getCurPage(long uid, int mode) {
		
		// One less than the next page, but never below 1: 15 items give 2-1 = 1, and no list gives
		// 1.
		return (getNextPage(uid, mode) - 1 == 0 ? 1 : getNextPage(uid, mode) - 1);
	}
}
