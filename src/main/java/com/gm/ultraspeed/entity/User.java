/*
 * Keeps the current user's identity and account state, and derives the device identifier (udid)
 * once, when the singleton is first built. getInstance creates the instance on its first call, and
 * update replaces it. All data fields are static, so every User object reads and writes the same
 * values, even through instance setters.
 */
package com.gm.ultraspeed.entity;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.gm.ultraspeed.util.PreferenceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class User {
	
	private static String udid = null;
	private static String uid = null;
	private static String username =null;
	private static String device_id =null;
	private static String buyed;
	private static String expire_in;
	private static String trial;
	/**
	 * Directory on external storage holding the file "user", which stores the udid.
	 */
	private static final File dir = new File(
			Environment.getExternalStorageDirectory(), ".ultraspeed");
	private static User instance =null;

	


	public  String getBuyed() {
		return buyed;
	}

	public  void setBuyed(String buyed) {
		this.buyed = buyed;
	}

	private User(Context context) {
		// Sources are tried in order: Build.SERIAL unless it reads "unknown" in any case, then
		// ANDROID_ID, then the advertising id, then the UDID preference, then the file, and
		// finally a new random UUID.
		String systemId = Build.SERIAL;
		if (systemId != null && !systemId.toLowerCase().equals("unknown")) {
			udid = systemId;
			return;
		}

		systemId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (systemId != null) {
			udid = systemId;
			return;
		}

		systemId = getAdsId(context);
		if (systemId != null) {
			udid = systemId;
			return;
		}

		// Only the preference and new-UUID paths reach trySaveUdid; each earlier source returns
		// without writing the file.
		systemId = PreferenceUtils.readPreference(context, "UDID");
		if (systemId == null || systemId.equals("")) {
			File file = new File(dir, "user");
			if (file.exists()) {
				try {
					// The local udid shadows the static field, and this.udid writes that field. A
					// file hit returns without saving the value to the preferences.
					String udid = FileUtils.readFileToString(file, "utf-8");
					if (udid != null && !udid.equals("")) {
						systemId = udid;
						this.udid = udid;
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			systemId = UUID.randomUUID().toString();
			PreferenceUtils.savePreference(context, "UDID", systemId);
		}

		udid = systemId;

		trySaveUdid();
	}

	private void trySaveUdid() {
		File file = new File(dir, "user");
		try {
			// A missing directory is created; otherwise an existing file is deleted before the
			// write. Any IOException is printed and ignored, and udid stays set in memory.
			if (!dir.exists()) {
				FileUtils.forceMkdir(dir);
			} else if (file.exists()) {
				FileUtils.forceDelete(file);
			}
			FileUtils.writeStringToFile(file, udid, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getAdsId(Context context) {
		try {
			// Each listed failure, including the IllegalStateException the library throws on the
			// main thread, returns null, so the constructor moves on to the next source.
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (IOException | GooglePlayServicesNotAvailableException
				| IllegalStateException | GooglePlayServicesRepairableException e) {
			return null;
		}
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static User getInstance(Context context){
		if(instance==null){
			instance = new User(context);
		}
		return instance;
	}
	
	public static void update(User userinfo){
		instance = userinfo;
	}
	
	public String getUdid() {
		return udid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getUid(){
		return uid;
	}
		
	public String getDevice_id() {
		return device_id;
	}

	public String getExpire_in() {
		return expire_in;
	}
	public  void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public  void setExpire_in(String expire_in) {
		this.expire_in = expire_in;
	}
	
	public  void setUsername(String username) {
		this.username = username;
	}
	
	public  String getUsername() {
		return username;
	}
	
	public static String getTrial() {
		return trial;
	}

	public static void setTrial(String trial) {
		User.trial = trial;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("udid:");
		builder.append(udid);
		builder.append("\nuid:");
		builder.append(uid);
		builder.append("\nuserName:");
		builder.append(username);
		builder.append("\nexpire_in:");
		builder.append(expire_in);
		builder.append("\ndevice_id");
		builder.append(device_id);
		builder.append("\ntrial");
		builder.append(trial);
		return builder.toString();
	}

	
	
	
}
