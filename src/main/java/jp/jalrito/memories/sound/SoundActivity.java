package jp.jalrito.memories.sound;

import android.app.Activity;
import android.os.Bundle;

/**
 * The engine's sound side; the static entry points do nothing before onCreate has set m_Instance.
 */
public class SoundActivity extends Activity {
	static SoundActivity m_Instance = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		m_Instance = this;
	}
	
	public static void resume(){
		if( m_Instance != null ){
			m_Instance.OnResume();
		}
	}
	
	public static void pause(){
		if( m_Instance != null ){
			m_Instance.OnSuspend();
		}
	}
	
	private native void OnResume();
	private native void OnSuspend();
}
