/*
 * Process-wide holder of an application context, the default SharedPreferences, the last location
 * callback and a DAO over locally stored chat user rows. init builds the instance with a context
 * and opens the DAO. getInstance returns that instance, or creates a bare one with no context,
 * preferences or DAO if init has not run, so init must come first.
 */
package com.taltator.vhealth.company.rongcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.taltator.vhealth.company.rongcloud.database.DBManager;
import com.taltator.vhealth.company.rongcloud.database.UserInfos;
import com.taltator.vhealth.company.rongcloud.database.UserInfosDao;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * Demo 应用上下文环境的类。
 * 
 */
public class DemoContext {

	/**
	 * Context
	 */
	public Context mContext;
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
	/**
	 *  SharedPreferences 实例 
	 */
	private SharedPreferences mPreferences;

	private static DemoContext mDemoContext;

	private DemoContext(Context context) {
		this.mContext = context;
		mDemoContext = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The DAO comes from DBManager's session; the lookup, insert and delete methods below all
		// go through it.
		mUserInfoDao = DBManager.getInstance(mContext).getDaoSession().getUserInfosDao();
	}

	public void deleteRongCloudUser() {
		if (mUserInfoDao != null)
			mUserInfoDao.deleteAll();
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}
	
	private UserInfosDao mUserInfoDao;
	public UserInfo getUserInfoById(String userId) {
		if (userId == null) {
			return null;
		} else {
			// A row found for userId becomes a chat UserInfo with its name and its portrait string
			// parsed as a Uri. With no row, null is returned, because getInstance below never
			// yields null.
			UserInfos userInfos = mUserInfoDao.queryBuilder()
					.where(UserInfosDao.Properties.Userid.eq(userId)).unique();
			if (userInfos == null) {
				if  (DemoContext.getInstance() != null) {
					return null;
				}
			}
			
			return new UserInfo(userInfos.getUserid(), userInfos.getUsername(),
						Uri.parse(userInfos.getPortrait()));

		}
	}
	
	public UserInfos getUserInfosById(String userId) {
		if (userId == null) {
			return null;
		} else {
			UserInfos userInfos = mUserInfoDao.queryBuilder()
					.where(UserInfosDao.Properties.Userid.eq(userId)).unique();
			if (userInfos == null) {
				return null;
			}
			return userInfos;
		}
	}
	
	/**
	 * Adds the row, or replaces the stored row that shares its key.
	 */
	public void insertOrReplaceUserInfos(UserInfos data) {
		mUserInfoDao.insertOrReplace(data);
	}
	
	public static DemoContext getInstance() {
		if (mDemoContext == null) {
			mDemoContext = new DemoContext();
		}

		return mDemoContext;
	}

	public static void init(Context context) {
		// Each call replaces the instance, dropping any stored location callback.
		mDemoContext = new DemoContext(context);
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback callback) {
		this.mLastLocationCallback = callback;
	}

	private DemoContext() {

	}
}
