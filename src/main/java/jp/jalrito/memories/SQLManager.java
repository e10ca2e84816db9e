package jp.jalrito.memories;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Databases opened for the engine, keyed by the id that LoadSql returns. Each database has one
 * statement at a time: Prepare readies it, each Step moves to the next row, and the Get calls read
 * that row's columns from left to right, one column a call.
 */
public class SQLManager {
	/**
	* 開いているデータベース
	*/
	class SqlData
	{
		public int id = 0;
		public SQLiteDatabase db = null;
		public String sql = null;
		public Cursor cursor = null;
		/**
		* 次に読む列
		*/
		public int column = 0;
	}
	
	List<SqlData> db_list = new ArrayList<SqlData>();
	int next_id = 0;
	
	/**
	* データベースを開く; 開けない場合は -1
	*/
	public int LoadSql( String _path, String _userKey ){
		SqlData data = new SqlData();
		try {
			data.db = SQLiteDatabase.openDatabase( _path, _userKey, null, SQLiteDatabase.OPEN_READWRITE );
		} catch( Exception e ){
			DebugLog.e( "SQLManager", "LoadSql:" + _path + ":" + e.getMessage() );
			return -1;
		}
		data.id = next_id++;
		db_list.add( data );
		return data.id;
	}
	
	protected SqlData Search( int _id ){
		for( SqlData data : db_list ){
			if( data.id == _id ){
				return data;
			}
		}
		return null;
	}
	
	/**
	* ステートメント準備; 前のステートメントは閉じる
	*/
	public void Prepare( int _id, String _sql ){
		SqlData data = Search( _id );
		if( data == null ){ return; }
		CloseCursor( data );
		data.sql = _sql;
	}
	
	/**
	* 次の行へ: 行があれば {1}、終わりなら {0}。行のない文はここで実行される
	*/
	public int[] Step( int _id ){
		final int[] re = new int[1];
		SqlData data = Search( _id );
		if( data == null || data.sql == null ){ return re; }
		if( data.cursor == null ){
			data.cursor = data.db.rawQuery( data.sql, null );
		}
		data.column = 0;
		re[0] = data.cursor.moveToNext() ? 1 : 0;
		return re;
	}
	
	public int[] GetInt( int _id ){
		final int[] re = new int[1];
		SqlData data = Search( _id );
		if( data != null && data.cursor != null ){
			re[0] = data.cursor.getInt( data.column++ );
		}
		return re;
	}
	
	public float[] GetFloat( int _id ){
		final float[] re = new float[1];
		SqlData data = Search( _id );
		if( data != null && data.cursor != null ){
			re[0] = data.cursor.getFloat( data.column++ );
		}
		return re;
	}
	
	public String GetString( int _id ){
		SqlData data = Search( _id );
		if( data == null || data.cursor == null ){ return null; }
		return data.cursor.getString( data.column++ );
	}
	
	public void CloseDB( int _id ){
		SqlData data = Search( _id );
		if( data == null ){ return; }
		CloseCursor( data );
		data.db.close();
		db_list.remove( data );
	}
	
	public void Term(){
		while( !db_list.isEmpty() ){
			CloseDB( db_list.get( 0 ).id );
		}
	}
	
	private void CloseCursor( SqlData data ){
		if( data.cursor != null ){
			data.cursor.close();
			data.cursor = null;
		}
	}
}
