package jp.jalrito.memories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

/**
 * The transparent layer over the GL view; a touch outside it hides the soft keyboard.
 */
public class SubViewActivity extends Activity {
	static SubViewActivity m_Instance = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		m_Instance = this;
	}
	
	public static void OutAreaTouch(){
		if( m_Instance != null ){
			InputMethodManager imm = ( InputMethodManager ) m_Instance.getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( m_Instance.getWindow().getDecorView().getWindowToken(), 0 );
		}
	}
}
