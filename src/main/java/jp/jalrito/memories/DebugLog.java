package jp.jalrito.memories;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log output that is written only while isDebug is set; LogInit sets it from the app's debuggable
 * flag.
 */
public class DebugLog {
	public static boolean isDebug = false;
	
	private static final String TAG = "memories";
	
	public static void LogInit( Context _context ){
		isDebug = ( _context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
	}
	
	public static void v( String _tag, String _msg ){
		if( isDebug ){
			Log.v( _tag, _msg );
		}
	}
	
	public static void d( String _tag, String _msg ){
		if( isDebug ){
			Log.d( _tag, _msg );
		}
	}
	
	public static void d( String _msg ){
		d( TAG, _msg );
	}
	
	public static void i( String _tag, String _msg ){
		if( isDebug ){
			Log.i( _tag, _msg );
		}
	}
	
	public static void e( String _tag, String _msg ){
		if( isDebug ){
			Log.e( _tag, _msg );
		}
	}
}
