/*
 * Starts a native engine inside a GLSurfaceView and exposes public Java methods for that engine to
 * call back into: asset file access, encrypted SQLite queries, stored settings, vibration,
 * clipboard, screen-on control, the store page, local alarms and HTTP posts. onCreate works in a
 * fixed order. It loads the native libraries, records the static instance and passes device data,
 * GPU name and file directories to native code. It then creates the working directories, copies
 * bundled databases and sound banks out of the APK, builds the GL view and starts GCM registration
 * if needed. The static resume() and pause() methods forward engine lifecycle events to native
 * code through the instance that onCreate stored.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sqlcipher.database.SQLiteDatabase;

public class MainActivity extends Activity {

	private ClipboardManager	mClipboard = null;
	private Vibrator 			mVib = null;
	public GLSurfaceView		mGLSurfaceView;
	
	private AssetLoader			mAssetLoader;
	private SQLManager			mSQLManager;

	/**
	 * Set only by MakeVersionUpDialog and used there as the dialog's context.
	 */
	private Activity			mInstance = null;

	/**
	 * Assigned in onCreate and read by getInstance, resume and pause; it stays null before the
	 * first onCreate, so those static calls do nothing until then.
	 */
	static MainActivity m_Instance = null;
	
	public final static String	EXP_PATH 		= "/Android/data/";
	public final static String 	TMP_PATH		= "/tmp";
	public final static String 	CACHES_PATH		= "/Caches";
	public final static String 	DOCUMENTS_PATH 	= "/Documents";
	
	/**
	 * Both paths stay empty until onCreate fills them from getFilesDir(); AssetOpen strips
	 * LocalDocuments_Path off incoming file names.
	 */
	public static String 	LocalData_Path	= "";
	public static String 	LocalDocuments_Path	= "";
	
	/**
	 * Filled from GL_RENDERER in onCreate, and replaced by a fixed fallback name when that query
	 * returns null.
	 */
	public  static String	mGpuName		= "";
	
	/**
	 *  GCM用
	 */

	GoogleCloudMessaging			gcm 							= null;
	/**
	 * Written by the background registration task; storeRegistrationId persists it and
	 * getRegistrationId returns it, so it is empty until gcm.register has returned.
	 */
	String 							mRegid = "";

	public  static final String 	SENDER_ID						= "<GCM sender id>";
	public 	static final String		PROPERTY_REG_ID					= "registration_id";
	private static final String 	PROPERTY_APP_VERSION			= "appVersion";
	/**
	 * Keys in the GCM preference file: the ID, the versionCode it was stored under and a success
	 * flag read by isRegistrationSucceed.
	 */
	private static final String 	GCM_SUCCESS						= "gcmSeverSuccess";

	Context	context;


	public static MainActivity getInstance() {
		return m_Instance;
	}

	public boolean IsUsePartyTrack(){
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSPARENT);
		
		// The SQLCipher libraries and the "tos" library must be loaded before SQLManager opens a
		// database and before any native method below runs, or those calls fail with
		// UnsatisfiedLinkError.
		SQLiteDatabase.loadLibs(this);
	
		System.loadLibrary("tos");
		
		// Stored before the native setup calls so that static callers and getInstance() already
		// see this activity.
		m_Instance = this;
		
		mSQLManager	= new SQLManager();
		
		WindowManager	wm	= getWindowManager();
		Display			d	= wm.getDefaultDisplay();
		DisplayMetrics	dm	= new DisplayMetrics();
		d.getMetrics(dm);
		
		// The renderer string can come back null; the null check further down keeps it from
		// reaching SetGpuName.
		mGpuName = GLES10.glGetString(GLES10.GL_RENDERER);
		
		DebugLog.v("widthPixels"   ,String.valueOf(dm.widthPixels));
		DebugLog.v("heightPixels"  ,String.valueOf(dm.heightPixels));
		DebugLog.v("xdpi"          ,String.valueOf(dm.xdpi));
		DebugLog.v("ydpi"          ,String.valueOf(dm.ydpi));
		DebugLog.v("density"       ,String.valueOf(dm.density));
		DebugLog.v("scaledDensity" ,String.valueOf(dm.scaledDensity));
		DebugLog.v("refreshRate"   ,String.valueOf(d.getRefreshRate()));
		DebugLog.v("pixelFormat"   ,String.valueOf(d.getPixelFormat()) );
		DebugLog.v("rotation"      ,String.valueOf(d.getRotation()) );
		
		TelephonyManager telManager = ( TelephonyManager ) getSystemService(Context.TELEPHONY_SERVICE);
		
		// Both IDs can be null (for example on a device without a SIM), so SetDeviceData gets ""
		// in their place.
		String imei = telManager.getDeviceId();
		String	imsi = telManager.getSubscriberId();
		
		WifiManager wifiManager = ( WifiManager ) getSystemService( Context.WIFI_SERVICE );
		WifiInfo info = wifiManager.getConnectionInfo();
		String	macAddress	= info.getMacAddress();
        
		if( macAddress == null ){
			macAddress = "";
		}
		
        SetDeviceData( Build.DEVICE, android.os.Build.VERSION.RELEASE, Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID ), macAddress,imei != null ? imei : "", imsi != null ? imsi : "" );
		
		// Native code is told the GPU name only when it was read; with the fallback name only the
		// Java field changes.
		if( mGpuName != null ){

	        SetGpuName( mGpuName );
		}else{
			mGpuName = "PowerVR";
		}
		
		String	dataDirPath		= getFilesDir().getPath();
		String	docPath			= dataDirPath + DOCUMENTS_PATH;
		String	tmpPath			= dataDirPath + TMP_PATH;
		String	cachePath		= dataDirPath + CACHES_PATH;
		
		LocalData_Path = dataDirPath;
		
		LocalDocuments_Path = docPath;
		
		// MakeDir creates a single level, so each parent is listed before its children, for
		// example docPath before docPath + "/db" and "/sound" before "/sound/se".
		MakeDir( dataDirPath );
		MakeDir( docPath );
		MakeDir( docPath + "/db" );
		MakeDir( docPath + "/apk_db" );
		MakeDir( docPath + "/sound" );
		MakeDir( docPath + "/sound/se" );
		MakeDir( tmpPath );
		MakeDir( cachePath );
		MakeDir( dataDirPath	+ "/_Data" );
		MakeDir( dataDirPath	+ "/_ExtraData" );
		
		// Called only after every directory exists, so native code can write into them right away.
		SetFileDir( dataDirPath, docPath, tmpPath, cachePath );
		
		SetActivityJavaObject();
		
		mAssetLoader	= new AssetLoader();
		mAssetLoader.Init( this );

		String loadPath = "Data/db/const.sqlite";
		// Both bundled databases are copied into apk_db on every launch, whereas the sound banks
		// below are copied only when the target file is missing.
		mAssetLoader.AssetCopy( loadPath, docPath + "/apk_db/const.sqlite" );
		loadPath = "Data/db/database.sqlite";
		mAssetLoader.AssetCopy( loadPath, docPath + "/apk_db/database.sqlite" );
		
		String loadStr = "/sound/se/menu.acb";
		if( !mAssetLoader.IsFile( docPath + loadStr ) ){
			loadPath = "Data" + loadStr;
			mAssetLoader.AssetCopy( loadPath, docPath + loadStr );
		}
		loadStr = "/sound/se/battle.acb";
		if( !mAssetLoader.IsFile( docPath + loadStr ) ){
			loadPath = "Data" + loadStr;
			mAssetLoader.AssetCopy( loadPath, docPath + loadStr );
		}
		
		// When allres.properties enables it, databases and version files are seeded into the
		// working locations once: the "isAllRes" setting reads 0 until it is first stored, and it
		// is set to 1 after the copies, so later launches skip this block.
		if(isLoadAllRes()){
			DebugLog.d("allRes","**************使用全资源****************");
			int isAllRes = PullSystemIntData("isAllRes");
			if( isAllRes == 0 ){
				loadPath = "Data/db/const.sqlite";
				mAssetLoader.AssetCopy( loadPath, docPath + "/db/const.sqlite" );
				loadPath = "Data/db/database.sqlite";
				mAssetLoader.AssetCopy( loadPath, docPath + "/db/database.sqlite" );
				loadPath = "Data/version/asset_version.txt";
				mAssetLoader.AssetCopy( loadPath, dataDirPath + "/_Data/asset_version.txt" );
				loadPath = "Data/version/voice_version.txt";
				mAssetLoader.AssetCopy( loadPath, dataDirPath + "/_Data/voice_version.txt" );

				PutSystemIntData("isAllRes", 1);
			}
		}
		
		mVib = ( Vibrator ) getSystemService( VIBRATOR_SERVICE );
		mClipboard = ( ClipboardManager ) getSystemService( CLIPBOARD_SERVICE );
		
		mGLSurfaceView = new GLSurfaceView( this );
		
		// The view requests an OpenGL ES 2.0 context; setPreserveEGLContextOnPause exists only
		// from API 11, hence the version check, and it lets GL resources survive a pause.
		mGLSurfaceView.setEGLContextClientVersion( 2 );
		mGLSurfaceView.setEGLConfigChooser( new MainChooser() );
		mGLSurfaceView.setRenderer( new GLRenderer( this ) );
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			mGLSurfaceView.setPreserveEGLContextOnPause( true );
		}
				
		setContentView( mGLSurfaceView );
		
		//GCM用
		context = getApplicationContext();

		// ①GooglePlayService使用可能かどうかの確認
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			// 登録済みの場合は何もしない
			// ②GCM登録。一度も登録されていない場合は、登録処理を行う
			if (!isRegistrationSucceed()) {
				// Registration runs when no success flag is stored or when the app's versionCode
				// differs from the stored one.
				registerInBackground();
			}
		}
	}
	
	
	   // Google Play services が使用可能かどうかのチェック
	   private boolean checkPlayServices() {
	      // Returns true only for SUCCESS. An unrecoverable error also finishes the activity,
	      // while a recoverable one just returns false without showing anything.
	      int resultCode = GooglePlayServicesUtil
	                                  .isGooglePlayServicesAvailable(this);
	      if (resultCode != ConnectionResult.SUCCESS) {
	    	  //ユーザーが復旧できないエラーの場合は終了する
	         if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            DebugLog.i("GCM", "This device is not supported.");
	            finish();
	         }
	         return false;
	      }
	      return true;
	   }
	   
	   /**
	    * Both checks must pass. For example, a stored version of 12 against a current versionCode
	    * of 13 returns false and triggers registration again. A missing version reads as
	    * Integer.MIN_VALUE and also fails the check.
	    */
	   public boolean isRegistrationSucceed() {
	      // GCMに登録済みかどうかのチェック
	      SharedPreferences prefs = getGCMPreferences(context);
	      boolean registerdSucess = prefs.getBoolean(GCM_SUCCESS, false);
	      
	      if (registerdSucess == false) {
	         DebugLog.i("GCM", "Registration not found.");
	         return false;
	      }
	      // アプリのバージョンをチェック
	      int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
	                                          Integer.MIN_VALUE);
	      int currentVersion = getAppVersion(context);
	      if (registeredVersion != currentVersion) {
	         // アプリがバージョンアップされている場合は登録済ではないとみなす。
	         DebugLog.i("GCM", "App version changed.");
	         return false;
	      }
	      
	      return true;
	   }

	   /**
	    * A private preference file named after this class, separate from the default preferences
	    * used by the Put/PullSystem methods.
	    */
	   private SharedPreferences getGCMPreferences(Context context) {
	      // 保存情報はすべてアプリ固有のプリファレンスに保存すれば良い。
	      return getSharedPreferences(MainActivity.class.getSimpleName(),
	                                    Context.MODE_PRIVATE);
	   }

	   /**
	    * Returns the manifest versionCode; a lookup failure for the app's own package is rethrown
	    * unchecked.
	    */
	   private static int getAppVersion(Context context) {
	      try {
	         PackageInfo packageInfo = context.getPackageManager()
	                                             .getPackageInfo(context.getPackageName(), 0);
	         return packageInfo.versionCode;
	      } catch (PackageManager.NameNotFoundException e) {
	         // 自分自身のパッケージが見つからないことは通常はない
	         throw new RuntimeException("Could not get package name: " + e);
	      }
	   }

/**
 * ③GCM登録処理
 * GCMに登録してRegisitrationIdを取得する。
 * この処理はネットワークアクセスを伴うので
 * バックグランドで実行させる。
 */
private void registerInBackground() {
	// The AsyncTask is created on the UI thread through runOnUiThread, as older Android versions
	// require. gcm.register blocks on the network, so it runs in doInBackground. On IOException
	// mRegid keeps its previous value.
	DebugLog.d("GCM","registerBackGround");
	runOnUiThread(new Runnable() {
		public void run() {
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					String msg = "";
					try {

						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						// GCMサーバに登録。登録に成功するとレジストレーションIDが返される。
						mRegid = gcm.register(SENDER_ID);

						msg = "Device registered, registration ID=" + mRegid;
						DebugLog.d("GCM", msg);
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
					return msg;
				}
			}.execute(null, null, null);
		}
	});
}

/**
 * GCMサーバからレジストレーション ID が返されたのち、
 * デバイス上にこのレジストレーション ID を保存します。
 */
public void storeRegistrationId() {
	// The ID, version and success flag are written in one commit, so isRegistrationSucceed sees
	// them together. mRegid must already hold the returned ID when this is called.
	final SharedPreferences prefs = getGCMPreferences(context);
	int appVersion = getAppVersion(context);
	DebugLog.d("GCM","Saving regId on app version " + appVersion);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString(PROPERTY_REG_ID, mRegid);
	editor.putInt(PROPERTY_APP_VERSION, appVersion);
	editor.putBoolean(GCM_SUCCESS, true);
	editor.commit();

}

public String getRegistrationId(){
	return mRegid;
}

	/**
	 * Returns true only when the asset opens, loads and has isAllRes equal to "yes"; an asset that
	 * cannot be opened yields false.
	 */
	public boolean isLoadAllRes(){
		InputStream ins = null;
		boolean ret = false;
		try {
			ins = getAssets().open("allres.properties");
			Properties prop = new Properties();
			prop.load(ins);
			
			if (prop.getProperty("isAllRes").equals("yes")) {
				ret = true;
			}
		} catch (IOException ignored) {
		} finally {
			try { if (ins != null) ins.close(); } catch (IOException ignored) { }
		}
		return ret;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Tears down GCMRegistrar, then the asset loader and the SQL manager, after the
		// framework's own destroy.
		GCMRegistrar.onDestroy(this);
		
		mAssetLoader.Term();
		mSQLManager.Term();
	}
	
    @Override
    public void finish(){
    	super.finish();
    }
    
    
	/**
	 * Static entry point that forwards a resume to native OnResume through the stored instance.
	 */
	public static void resume()
	{
	    if( m_Instance != null )
	    {
	        m_Instance.OnResume();
	    }
	}
	
	// エンジンの一時停止は pause() から行うため、ここではフレームワークの一時停止だけを行う
	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * Static counterpart of resume(): it forwards to native OnSuspend, which is where the engine
	 * pauses rather than in onPause.
	 */
	public static void pause()
	{
		if( m_Instance != null )
		{
			m_Instance.OnSuspend();
		}
	}
	
	/**
	 * Runs the framework pause on the engine's request.
	 */
	public void ActivityPause(){
		super.onPause();
	}


	public void SetVibration( final int _time ){
		// The duration is in milliseconds and is passed straight to Vibrator.vibrate.
		mVib.vibrate( _time );
	}
	
	public void StopVibration(  ){
		mVib.cancel();
	}
	
	public void SetTextToClipBord( final String _txt ){
		mClipboard.setText( _txt );
	}
	
	// マーケット起動
	public void OpenMarket(){
		// Builds a market: URI from this app's package name, so the store listing of the installed
		// app opens.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());  
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
		startActivity(goToMarket);
	}
	
	// アップデーター起動
	public void MakeVersionUpDialog(){
        // The dialog's texts come from ConstText keys and it is shown on the UI thread. The
        // positive button opens the store and then calls this method again, so the dialog is shown
        // anew every time it is answered.
        mInstance = MainActivity.this;
        runOnUiThread (new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.mInstance);
				builder.setMessage(ConstText.get("javamainactivity.text00"))
						.setTitle(ConstText.get("javamainactivity.text01"))
						.setPositiveButton(ConstText.get("javamainactivity.text02"), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								MainActivity.getInstance().OpenMarket();
								MainActivity.getInstance().MakeVersionUpDialog();
							}
						}).show();
			}
		});
	}
	
	/**
	 * Returns the manifest versionName, or "" if the package lookup fails.
	 */
	public String getApplicationVersion() {
		String version = "";
		final PackageManager packageManager = this.getPackageManager();
		try {
			final PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Only creates the directory when it is absent; mkdir creates no missing parents, and its
	 * result is ignored.
	 */
	public void MakeDir( final String _dir ){
		File tFile = new File( _dir );
		if( !tFile.exists() ){
		    tFile.mkdir();
		}
	}

	public long GetFreeSDCardMemory()
    {
		// Free bytes on the filesystem holding the files directory as block size × available blocks,
		// e.g. 4096 × 1,000,000 = 4,096,000,000 bytes; both factors are long.
		String userHome = getFilesDir().getAbsolutePath();//アプリが書き込める
		StatFs data = new StatFs(userHome);

		long blockSize = data.getBlockSize();
		long availableBlocks = data.getAvailableBlocks();
		
		return blockSize * availableBlocks;
    }

	/**
	 * The Put/Pull methods share the default SharedPreferences. Puts commit synchronously and only
	 * log on failure. Pulls return 0 for a missing int and null for a missing string; for example,
	 * "isAllRes" reads 0 before its first Put.
	 */
	public void PutSystemIntData( final String _Tag, final int _data ){
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences( this ); 

		DebugLog.v( "SystemSave", "Put:" + _Tag + ":" + _data);
				
		if( !prefs.edit().putInt(_Tag, _data ).commit() ){
			DebugLog.v( "PutSystemIntData", "PutError" );
		}
	}
	
	public void PutSystemStringData( final String _Tag, final String _data ){
		DebugLog.v( "SystemSave", "CallChack" );
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences( this ); 

		DebugLog.v("SystemSave", "Put:" + _Tag + ":" + _data );
		
		if( !prefs.edit().putString( _Tag, _data ).commit() ){
			DebugLog.v( "PutSystemStringData", "PutError:" + _Tag + ";" + _data );
		}
	}
	
	public int PullSystemIntData( final String _Tag ){
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences( this ); 
		int data = prefs.getInt( _Tag , 0 );
		DebugLog.v( "SystemLoad", "Pull:" + _Tag + ":" + data );
		
		return data;
	}
	
	public String PullSystemStringData( final String _Tag ){
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences( this ); 
		String data = prefs.getString( _Tag , null );
		DebugLog.v( "SystemLoad", "Pull:" + _Tag + ":" + data );
		
		return data;
	}
	
	/**
	 * Normalizes a path to an asset name. A leading "host0:app/" is dropped, otherwise the
	 * documents path plus its slash is cut off. Then one leading "_" is removed, and "Data/" is
	 * prepended unless the name already starts with "Data/" or "ExtraData/". For example,
	 * "host0:app/_Data/db/a.sqlite" becomes "Data/db/a.sqlite", and LocalDocuments_Path +
	 * "/sound/se/menu.acb" becomes "Data/sound/se/menu.acb".
	 */
	public int[] AssetOpen( String _FileName, int _fid ){
		String FileName = _FileName;

		int i = FileName.indexOf("host0:app/");
		if( i == 0 ){//host0で来る場合の対処
			i = "host0:app/".length();
			FileName = FileName.substring(i);
		} else {//Docから来る場合の対処
			i = FileName.indexOf( LocalDocuments_Path );
			if( i >= 0 ){//Docから
				i = LocalDocuments_Path.length() + 1;// the "/" after it too
				FileName = FileName.substring( i );
			}
		}
		
		final String prefix = "_";
		if(FileName.indexOf(prefix) == 0) {
		    FileName = FileName.substring(prefix.length());
		}
		
		if(FileName.indexOf("ExtraData/") != 0 && FileName.indexOf("Data/") != 0) {
			FileName = "Data/" + FileName;//Data/ 配下として扱う
		}
		
		// The loader's result goes back in a one-element array, the same shape the other asset and
		// SQL bridges return.
		final int[]  re = new int[1];
		
		re[0] = mAssetLoader.AssetOpen( FileName, _fid );

		return re;
	}
	
	/**
	 * Uses the same normalization as AssetOpen but strips only the "host0:app/" prefix, not the
	 * documents path, before the "_" and "Data/" steps.
	 */
	public int[] IsAssetFile( String _FileName ){
		String FileName = _FileName;

		int i = FileName.indexOf("host0:app/");
		if( i == 0 ){//host0で来る場合の対処
			i = "host0:app/".length();
			FileName = FileName.substring(i);
		}
		
		final String prefix = "_";
		if(FileName.indexOf(prefix) == 0) {
		    FileName = FileName.substring(prefix.length());
		}
		
		if(FileName.indexOf("ExtraData/") != 0 && FileName.indexOf("Data/") != 0) {
			FileName = "Data/" + FileName;//Data/ 配下として扱う
		}
		
		final int[] re = new int[1];
		
		re[0] = mAssetLoader.IsAssetFile( FileName );
		
		return re;
	}
	
	/**
	 * Returns the loader's bytes for the given file id; the empty array is only an initial value.
	 */
	public byte[] AssetRead( int _fid, int _Size ){
		byte[]  re = new byte[0];
		
			re = mAssetLoader.AssetRead( _fid, _Size );
		
		return re;	
	}
	
	/**
	 * Seek and tell work on the file id used with AssetOpen, and each result is wrapped in a
	 * one-element array.
	 */
	public int[] AssetSeek( int _fid, int _Seek, int _Type ){
		int[]  re = new int[1];
		
			re[0]  = mAssetLoader.AssetSeek( _fid, _Seek, _Type );
			
		return re;
		
	}
	
	public int[] AssetTell( int _fid ){
		int[]  re = new int[1];
		
			re[0]  = mAssetLoader.AssetTell( _fid );
			
		return re;
		
	}
	
	public void AssetClose( int _fid ){
			
			mAssetLoader.AssetClose( _fid );
		
	}
	
	/**
	 * LoadSql hands a path and key to SQLManager and returns its int. The SQL_ methods below pass
	 * their int id through to SQLManager unchanged.
	 */
	public int LoadSql( String _path, String _userKey ){//SQLiteのファイルを読み込み
		return mSQLManager.LoadSql( _path, _userKey );
	}
	
	public void SQL_Prepare( int _id, String _sql ){//SQLステートメント準備
		mSQLManager.Prepare( _id, _sql );
	}
	
	public int[] SQL_Step( int _id ){
		return mSQLManager.Step( _id );
	}
	
	public int[] SQL_GetInt( int _id ){
		return mSQLManager.GetInt( _id );
	}
	
	public float[] SQL_GetFloat( int _id ){
		return mSQLManager.GetFloat( _id );
	}
	
	public String SQL_GetString( int _id ){
		return mSQLManager.GetString( _id );
	}
	
	public void SQL_CloseDB( int _id ){
		mSQLManager.CloseDB( _id );
	}
	
	/**
	 * The flag is inverted: false keeps the screen on and true allows sleep. Pending assets are
	 * flushed first. The window flag is changed directly, while the view call is posted to the UI
	 * thread because view methods must run there.
	 */
	public void DisplyaSleepEnable( boolean _enable ){//スリープ状態にならない可否
    	
		AssetLoader.AssetFlush();
		
		if( !_enable ){
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );  
            runOnUiThread(new Runnable() {
	           	public void run() {
	               	mGLSurfaceView.setKeepScreenOn( true );
	           	}
           	});
		} else {
        	getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );  
            runOnUiThread(new Runnable() {
	           	public void run() {
	           		mGLSurfaceView.setKeepScreenOn( false );
	           	}
           	});
		}
	}
	
	
	/**
	 * If the model already starts with the manufacturer, only the model is shown. For example,
	 * manufacturer "acme" with model "acme X1" gives "Acme X1", and model "X1" gives "Acme X1".
	 */
	public String GetDeviceModel(){//デバイスの端末名
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases only the first character; null or empty input returns "".
	 */
	private String capitalize(String s) {//端末の頭文字を大文字に変換
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
	}
	
	public String GetOSVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

	
	
	/**
	 * Sends a form POST. The body joins key=value pairs with '&' in the map's iteration order, for
	 * example {a=1, b=2} gives "a=1&b=2", with keys and values appended as given. A malformed URL
	 * throws IllegalArgumentException, any status other than 200 throws IOException, and the
	 * connection is disconnected in every case.
	 */
	public static void post(String url, Map<String, String> parameters) throws IOException {

        // URI Format Check
        URL targetUrl;
        try {
            targetUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }

        // Make Query Parameters
        StringBuilder body = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> i = parameters.entrySet()
                .iterator(); i.hasNext();) {
            Map.Entry<String, String> param = i.next();
            body.append(param.getKey()).append('=').append(param.getValue());
            if (i.hasNext()) {
                body.append('&');
            }
        }
        byte[] bytes = body.toString().getBytes();

        // POST Request
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) targetUrl.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming uses the exact byte count of the encoded body, so the write
            // below must send exactly those bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

	/**
	 * Schedules a broadcast to NotificationReceiver carrying the body text. Request code 0 with
	 * FLAG_CANCEL_CURRENT replaces any earlier pending alarm, so only the latest one remains. For
	 * example, sec = 3600 fires 3,600,000 ms of elapsed realtime later and wakes the device.
	 */
	public void setLocalNotification(String _body,long sec) {
		
		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.putExtra("body", _body);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
						this,
						0,
						intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		long timeInMillis = SystemClock.elapsedRealtime() + (1000L * sec);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMillis, pendingIntent);
		
	}
	
	public void sendEvent(int clientId) {
		if (IsUsePartyTrack()) {
			Track.event(clientId);
		}
	}
	
	/**
	 * Implemented in the "tos" library loaded in onCreate; none of these may be called before that
	 * load.
	 */
	private native void SetActivityJavaObject();
	private native void SetGpuName( final String _Name );
	private native void SetFileDir( final String _DataDirParh, final String _DocParh, final String _TmpParh, final String _CacheParh );
	private native void	SetDeviceData( final String _dev, final String _os, final String _adid, final String _mac,final String _emei,final String _mmei );
	private native void mainTerm();
	private native void OnResume();
	private native void OnSuspend();
	private native void setTouch( int _id, final int _sx, final int _sy );
}
