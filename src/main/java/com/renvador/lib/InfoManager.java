/*
 * Answers device and app queries from static state that Init fills. Init stores the activity,
 * caches the process name and app label in mInfoMap, and starts an ElectricityTask that refreshes
 * the battery level each minute. Methods that use m_activity or m_electricity_task therefore need
 * Init first. The getters swallow failures and return fallbacks: -1 for network type, "" for the
 * MAC address, 0 for memory size.
 */
package com.renvador.lib;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InfoManager {
	
	private static final String TAG = InfoManager.class.getSimpleName();
	private static Cocos2dxActivity m_activity = null; 
	/**
	 * Filled only by Init, under the keys "ProcessName" and "AppName".
	 */
	private static HashMap<String, String> mInfoMap = new HashMap<String, String>();
	private static ElectricityTask m_electricity_task = null; 
	public static void Init(Cocos2dxActivity activity){
		m_activity = activity;
		
		ApplicationInfo applicationInfo = activity.getApplicationInfo();
		PackageManager pm = activity.getPackageManager();
		
		mInfoMap.put("ProcessName", applicationInfo.processName);
		// getApplicationLabel returns a CharSequence; a label that is not a String makes this cast
		// throw.
		mInfoMap.put("AppName", (String) pm.getApplicationLabel(applicationInfo));

		// 60 * 1000 ms makes the battery poll period one minute.
		m_electricity_task = new ElectricityTask(m_activity, 60 * 1000);
	}
	public static String GetAndroidInfo(String sInfoType){
		// An unknown key gives "" rather than null.
		if ( !mInfoMap.containsKey(sInfoType) )
			return "";

		return mInfoMap.get(sInfoType);
	}
	public static int GetNetWorkState(){
		int state = -1;
		try {		
			ConnectivityManager conn = (ConnectivityManager)m_activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, getActiveNetworkInfo() returns null, and the resulting
			// exception leaves state at -1.
			state = conn.getActiveNetworkInfo().getType();
		} catch (Exception e) {
			// no active network: keep -1
		}
		return state;
	}
	public static String GetWifiMacAddress()
	{
		String mac_address = "";
		try {
			WifiManager wifi = (WifiManager)m_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			mac_address = wifiInfo.getMacAddress();	 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac_address;	  
	}
	
	public static long GetMemorySize(){
		long total_mb = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// Takes the second whitespace-separated token of the first line; "MemTotal: 3882924
			// kB" gives 3882924 / 1024 = 3791 MB, with truncation.
			String total_kb = br.readLine().split("\\s+")[1];
		    br.close();
			total_mb = Long.valueOf(total_kb)/1024 ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total_mb;
	}
	public static String GetDeviceId(){
		return GetDeviceid.id(Cocos2dxActivity.getContext());
	}
	public static boolean IsRoot(){		
		//let's test "su" exists
		try 
		{
			String [] kSuSearchPaths = { "/system/bin/" , "/system/xbin/" , "/system/sbin/" , "/sbin/" , "/vendor/bin/" };
			// Returns true at the first directory that holds a file named su.
			for ( int i = 0 ; i < kSuSearchPaths.length ; i++ )
			{
				String testPath = kSuSearchPaths[i] + "su";
				File f = new File(testPath);
				if ( f.exists() )
					return true;
			}
		}
		catch ( Exception e ) 
		{/* if we can't find it, we'll just return false */
			e.printStackTrace(); 
		}
		return false;
	}
	public static String GetAndroidVersion(){		
		return  android.os.Build.VERSION.RELEASE;
	}
	public static void SetClipboardText(final String text){
		// Posted to the UI thread, so this returns before the clipboard changes.
		m_activity.runOnUiThread(new Runnable(){
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void run() {
				
				ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Cocos2dxActivity.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("AcmeGames", text);
				clipboard.setPrimaryClip(clip);
			}
		});
		
	}
	/**
	 * Unlike SetClipboardText, this reads the clipboard on the caller's thread.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String GetClipboardText(){

		ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Cocos2dxActivity.CLIPBOARD_SERVICE);

		CharSequence clipText = clipboard.getText();
		// an empty clipboard gives null
		String text = clipText == null ? "" : clipText.toString();
		
		return text;
	}
	public static int GetElectricity(){
		// The value is at most about a minute old, and 0 until the first battery broadcast
		// arrives.
		return m_electricity_task.GetElectricity();
	}
	static public void OpenBrowser(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// If no app handles the URL, startActivity throws ActivityNotFoundException to the caller.
		m_activity.startActivity(intent);
	}
}
