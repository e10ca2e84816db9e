/*
 * Checks the device against a remote list of package, activity or process names. getBlackInfo
 * fetches an encoded list through BCallable. It caches the raw text in a private file, or reads
 * that file when the fetch returns nothing, then decodes it with decodeValue and parses the JSON.
 * Each entry is matched against installed packages, each package's first activity, or running
 * processes, according to checkType. The helper methods read the static mContext, which
 * getBlackInfo sets first. Failures produce an empty or partial map instead of an exception.
 */
package com.norrara.black.check;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckBlack {
	final public static String  TYPE_ACTIVITY  = "activity";
	final public static String  TYPE_PACKAGE   = "package";
	final public static String  TYPE_PROCESS   = "process";
	
	private static Context mContext = null;
	private static final String PATH = "blackpath";
	/**
	 * When true, the raw and decoded list texts are written with Log.e. setShowLog changes it.
	 */
	private static boolean logFlag = true;
	
	private static final String B_URL = "http://blacklist.example:4001/against_plugins?appid=";

	/**
	 * 从服务器(失败时从本地缓存)取得黑名单, 返回本机中命中的条目(名称 -> 包名/Activity/进程名).
	 */
	public static Map<String, String> getBlackInfo(Context context, String checkType, String appID, String appVersion){
	    mContext = context;
		Map<String, String> resultInfoMap = new HashMap<String, String>() ;
		List<String> resultList = new ArrayList<String>();
		
		String s1 = "" ;
		BCallable call = new BCallable(appID, appVersion);
		
		try {
			// call() runs directly, so the HTTP request happens on the calling thread.
			s1 = call.call();
			if (logFlag) {
				Log.e("ooooo", "s1 = " + s1);
			}
				
			// An empty fetch falls back to the cached file, and a non-empty fetch overwrites that
			// file.
			if(s1 == null||s1.length()<1){
				s1 = getNativeInfo(PATH); 
			} else {
				saveNativeInfo(PATH, s1);
			}
			
			
			String s2 = "" ;
			if(s1!=null&&s1.length()>=1){
				s2 = decodeValue("YOUR_KEY",s1);
				if (logFlag) {
					Log.e("ooooo", "s2 = " + s2);
				}
			} else {
				// When both the fetch and the cache are empty, the result is an empty map.
				return resultInfoMap;
			}
			
				List<String > sysList = null;
				if (TYPE_PACKAGE.equals(checkType)) {
					sysList = getInstalledPackageList();
				} else if (TYPE_ACTIVITY.equals(checkType)) {
					sysList = getInstalledPackageAndActivityList();
				} else if (TYPE_PROCESS.equals(checkType)) {
					sysList = getRunningProcessList();
				} else {
					// An unknown checkType returns the empty map before any parsing.
					return resultInfoMap;
				}

				JSONObject jo  = new JSONObject(s2);  
				String result = jo.getString("result");
				// Entries are read only when "result" is "success". Each entry in "data" has
				// "tname" plus "package", "activity" or "pname".
				if("success".equals(result)){
					
					JSONArray resultInfoArry = jo.getJSONArray("data");
					
					if(resultInfoArry!=null && resultInfoArry.length()>0){
						int length = resultInfoArry.length();
						for(int i=0; i< length; i++){
							JSONObject resultjo = resultInfoArry.getJSONObject(i);
							String ti = resultjo.getString("tname");
							String tiInfo = "";
							
							if (TYPE_PACKAGE.equals(checkType)) {
								tiInfo = resultjo.getString("package");
							}else if (TYPE_ACTIVITY.equals(checkType)) {
								tiInfo = resultjo.getString("package") + "." + resultjo.getString("activity");
								// Joins the package and activity and collapses a doubled dot. For
								// example, "com.a" and ".Main" give "com.a..Main", which becomes
								// "com.a.Main".
								tiInfo = tiInfo.replace("..", ".");
								
							}else if (TYPE_PROCESS.equals(checkType)) {
								tiInfo = resultjo.getString("pname");
							}
							
							for(int j = 0; j < sysList.size(); j++) {
								
								// A value without a dot never matches. Matching is by substring,
								// so "com.a" also matches "com.a.b". Because the map is keyed by
								// tname, duplicate names keep the last value.
								if (tiInfo.contains(".")) {
									if(sysList.get(j).contains(tiInfo)){
										resultInfoMap.put(ti, tiInfo);
									}
								}
							}
							
						}
					}
				}
			
		} catch (final Exception e) {
		}
		
		// An exception in the loop, such as a missing JSON field, still returns the entries
		// matched before it.
		return resultInfoMap;
	}	
	

    private static List<String> getInstalledPackageList(){
          List<String> installedAppList = new ArrayList<String>();
		
		List<PackageInfo> packageInfoApp = mContext.getPackageManager().getInstalledPackages(0);
		for (PackageInfo pkInfo : packageInfoApp) {
			String pName = pkInfo.packageName;
			installedAppList.add(pName);
		}
		
		return installedAppList;
	}
	
	private static List<String> getInstalledPackageAndActivityList(){
		List<String> installedAppList = new ArrayList<String>();
		List<PackageInfo> packageInfoApp = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
		for (PackageInfo pkInfo : packageInfoApp) {
			try {
				String pName = pkInfo.packageName;
				// Only the first activity is used. A package with no activities throws here, and
				// the catch skips it.
				String aName = pkInfo.activities[0].name;
				
				// An activity name starting with "." is relative, so it is appended to the package
				// name without adding another dot.
				if(aName.startsWith(".")){
					installedAppList.add(pName+aName);
				}else{
					installedAppList.add(pName+"."+aName);
				}
			}catch (Exception e){
			}
		}
		
		return installedAppList;
	}
	
	private static List<String> getRunningProcessList() {
		List<String> runningProcessList = new ArrayList<String>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses(); 
		
		String processName = "";
		for (ActivityManager.RunningAppProcessInfo proc : procList) {
			processName = proc.processName;
			runningProcessList.add(processName);
		}
		
		return runningProcessList;
	}
	
	/**
	 * The text is written in the default charset and replaces the previous cached copy.
	 */
	private static void saveNativeInfo ( String path, String black) {
		try {
			FileOutputStream outStream = mContext.openFileOutput(path, Context.MODE_PRIVATE);
			outStream.write(black.getBytes());
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) { 
		}
	}
	
	private static String getNativeInfo ( String path) {
		String black = "";
		try {
			FileInputStream inStream = mContext.openFileInput(path);
			// Reads available() bytes in a single read. A missing file leaves the result as "".
			int length = inStream.available();
			byte[] buffer = new byte[length];
			inStream.read(buffer);
			black = new String(buffer);
			inStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) { 
		}
		return black;
	}
	
	public static byte[] decode(String strKey, byte[] data) throws Exception {
		
		try {
			// The same key bytes serve as both the DES key and the CBC IV, so the key string must
			// give at least 8 bytes.
			DESKeySpec dks = new DESKeySpec(strKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);
			Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(strKey.getBytes());
			instance.init(Cipher.DECRYPT_MODE, secretKey, iv);
			return instance.doFinal(data);
		} catch (Exception e) {
			// Any failure is rethrown wrapped in a plain Exception.
			throw new Exception(e);
		}
	}
	
	public static String decodeValue(String strKey, String msg) {
		try {
			// Base64-decodes the message and then decrypts it. Any failure is logged and yields
			// "".
			msg = new String(decode(strKey, Base64.decode(msg.getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {
			Log.e("ooooo", "e = " + e.getMessage());
			msg = "";
		}
		return msg;
	}
	
	/**
	 * Sends a GET request with the appid and appversion query values and 5-second connect and read
	 * timeouts. It returns the body only on HTTP 200, and "" on any other status or on an
	 * exception.
	 */
	static class BCallable implements Callable<String> {
		String json = "";
		String appid = "";
		String appVersion = "";
		
		BCallable(String appid, String appVersion) {
			this.appid = appid;
			this.appVersion = appVersion;
		}
		
		@Override
		public String call() throws Exception {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 5000);
				httpClient.getParams().setParameter("http.socket.timeout", 5000);
				HttpGet httpGet = new HttpGet(B_URL + appid + "&appversion=" + appVersion);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					json = EntityUtils.toString(httpEntity);
				}
			} catch (final Exception e) {
				json = "";
			}
			return json;
		}
	}
    
    public static void setShowLog(boolean flag) {
    	logFlag = flag;
    }
	
}
