package jp.jalrito.memories;

import java.util.HashMap;
import java.util.Map;

/**
 * The fixed texts that the Java side shows, by key; an unknown key gives null.
 */
public class ConstText {
	private static final Map<String, String> TEXTS = new HashMap<String, String>();
	static {
		// MakeVersionUpDialog: message, title and button
		TEXTS.put( "javamainactivity.text00", "发现新版本，请更新到最新版本后继续游戏。" );
		TEXTS.put( "javamainactivity.text01", "版本更新" );
		TEXTS.put( "javamainactivity.text02", "前往更新" );
	}
	
	public static String get( String _key ){
		return TEXTS.get( _key );
	}
}
