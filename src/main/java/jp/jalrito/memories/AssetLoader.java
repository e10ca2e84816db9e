/*
 * Loads asset files fully into memory and serves them through an integer-handle API with open,
 * read, seek, tell and close. AssetOpen reads a whole asset into a ReadData entry keyed by the id
 * the caller chooses, and every later call finds that entry by a linear search of file_list. Init
 * must set the activity before any asset access. The class also tests whether assets and
 * filesystem files exist, copies an asset to a path, and forces a sync on the local documents
 * directory.
 */
package jp.jalrito.memories;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetLoader {
	/**
	* アセットファイル読み込み用リスト
	*/
	List<ReadData> file_list = new ArrayList<ReadData>();
	/**
	 * Set only by Init; any asset method called before Init throws a NullPointerException when it
	 * reaches getAssets.
	 */
	Activity m_MyActivity;
	
	/**
	* 読み込みファイルデータ
	*/
	class ReadData
	{
		/**
		* ID
		*/
		public int id = 0;
		/**
		* 読み込み位置
		*/
		public int pos = 0;
		/**
		* バッファ
		*/
		public byte[] buffer = null;
		/**
		* ファイル名
		*/
		public String file = null;
	}
	
	/**
	 * Drops every buffer and empties the list, so all ids can be opened again afterwards.
	 */
	public void Term() {
		for( int i=0; i<file_list.size(); i++ ) {
			ReadData cell = file_list.get(i);
			cell.buffer = null;
			cell.file = null;
		}
		file_list.clear();
	}
	
	/**
	* 初期化
	*/
	public void Init(Activity _MyActivity)
	{
		m_MyActivity = _MyActivity;
	}
	
	/**
	* 読み込みデータ作成
	*/
	protected ReadData CreateNewBuffer(int _fid)
	{
		// Ids are not checked for uniqueness: opening the same id twice leaves two entries, and
		// lookups return the earlier one.
		ReadData data = new ReadData();
		data.id = _fid;
		file_list.add(data);	// 追加
		return data;
	}
	
	/**
	* ID検索
	*/
	protected ReadData SerachBuffer(int _id)
	{
		ReadData ret_data = null;
		
		// Returns the first entry whose id matches, or null.
		for( int i=0; i<file_list.size(); i++ ) {
			ReadData cell = file_list.get(i);
			if( cell.id == _id ) {
				ret_data = cell;
				break;
			}
		}
		
		return ret_data;
	}
	
	/**
	* ファイルOpen
	*/
	public int AssetOpen( String _FileName, int _fid )
	{
		DebugLog.v("AssetOpen", "File:"+_FileName);
		
		// pngならパックファイルを確認
		if( _FileName.endsWith(".png") ) {
			// split takes a regex, so the dot is escaped; for example "ui/title.png" becomes "ui/title.pck".
			String[] temp = _FileName.split("\\.png");
			String _PackFileName = temp[0] + ".pck";
			
			// The .pck name does not end in .png, so this recursion goes only one level deep; if
			// the pack fails, its entry is removed and the .png itself is loaded.
			int ret = AssetOpen( _PackFileName, _fid );
			if( ret >= 0 ) {
				return ret;
			}
		}
		
		// The entry is added before reading so that it can be removed again if reading fails.
		ReadData data = CreateNewBuffer(_fid);
		
		try
		{
			InputStream is = m_MyActivity.getAssets().open(_FileName);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] work = new byte[32 * 1024]; 
			while(true) {
				int read_size = is.read(work);
				if( read_size <= -1 ) { break; }
				bout.write(work, 0, read_size);
			}
			// The whole file is held in memory; reads and seeks only move pos over this array.
			data.buffer = bout.toByteArray(); 
			data.file = _FileName;
			is.close();
		}
		catch (IOException e)
		{
			// ファイル読み込みエラー
			if(DebugLog.isDebug){
				e.printStackTrace();
			}
			
			// バッファ削除
			file_list.remove(data);
			
			// Success returns the caller's own id, so ids must be non-negative for the ret >= 0
			// check on the pack file to tell success from failure.
			return -1;
		}
		
		// 初期化
		data.pos = 0;
		
		return data.id;
	}
	
	/**
	* ファイル読み込み
	*/
	public byte[] AssetRead( int id, int _Size )
	{
		ReadData data = SerachBuffer(id);
		if( data == null ) { return null; }
		
		// Clamps the read to the bytes that remain. Example: length 100, pos 90, request 20 gives
		// 10 bytes and pos 100, and later reads return empty arrays.
		if( data.pos + _Size > data.buffer.length ) {
			_Size = data.buffer.length - data.pos;
		}
		
		byte[] out = new byte[_Size];
		System.arraycopy(data.buffer, data.pos, out, 0, _Size);
		data.pos += _Size;
		
		return out;
	}

	/**
	* ファイル読み込み
	*/
	public byte[] AssetFullRead( int id )
	{
		ReadData data = SerachBuffer(id);
		if( data == null ) { return null; }

		// Returns the stored array itself and ignores pos.
		return data.buffer;
	}
	
	/**
	* ファイルシーク
	*/
	public int AssetSeek( int id, int _Seek, int _Type )
	{
		ReadData data = SerachBuffer(id);
		if( data == null ) { return -1; }
		
		// Example with end 100: type 2 with seek -10 gives 90; type 1 with +20 then gives 110,
		// clamped to 100. An unknown type leaves pos alone and only clamps it.
		int end = data.buffer.length;
		
		// 0:ファイルの先頭からのオフセット位置へ
		if( _Type == 0 ) {
			data.pos = _Seek;
		}
		// 1:現在のオフセット位置からの相対位置へ
		else if( _Type == 1 ) {
			data.pos += _Seek;
		}
		// 2:ファイルの末尾からのオフセット位置へ
		else if( _Type == 2 ) {
			data.pos = end + _Seek;
		}
		
		// ファイルサイズを超えた
		if( data.pos > end ) {
			data.pos = end;
		}
		else if( data.pos < 0 ) {
			data.pos = 0;
		}
		
		return data.pos;
	}

	/**
	* 読み込み位置取得
	*/
	public int AssetTell(int id)
	{
		ReadData data = SerachBuffer(id);
		// An unknown id reports 0, the same as a file at its start.
		if( data == null ) { return 0; }
		
		return data.pos;
	}
	
	/**
	* クローズ
	*/
	public void AssetClose(int id)
	{
		ReadData data = SerachBuffer(id);
		if( data != null ) {
			// データ破棄
			data.buffer = null;
			data.file = null;
			file_list.remove(data);
		}
	}
	
	/**
	* アセットファイルにファイルが存在するのか判定
	* @param _File ファイルパス
	* @return 1 存在する 0 存在しない
	*/
	public int IsAssetFile(String _File) {
		// Returns an int instead of a boolean: 1 if the asset can be opened, 0 otherwise.
		try {
			InputStream is = m_MyActivity.getAssets().open(_File);
			is.close();
		} catch (IOException e) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * 指定された文字列で表されるシステムのファイルが存在するかどうかを判定します。
	 * @param _File ファイルパス
	 * @return true ファイルが存在する false 存在しない
	 */
	public boolean IsFile(String _File) {
		try {
			FileInputStream is = new FileInputStream(_File);
			is.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * アセットフォルダのファイルをコピー
	 * @param _Input コピー元インプットファイル(asset内のファイルパス)
	 * @param _Output コピー先アウトプットファイル(フルパス)
	 */
	public void AssetCopy(String _Input, String _Output) {
		try {
			
			InputStream  in  = m_MyActivity.getAssets().open(_Input);
			FileOutputStream out = new FileOutputStream(_Output);
			byte[] buffer = new byte[32 * 1024];
			while(true) {
				int read_size = in.read(buffer);
				if( read_size <= -1 ) { break; }
				out.write(buffer, 0, read_size);
			}
			// Forces the copied bytes to storage before closing; any IOException is swallowed, so
			// callers cannot detect a failed copy.
			out.getFD().sync();
			out.close();
			in.close(); 
		} catch (IOException e) {
			if(DebugLog.isDebug){
				e.printStackTrace();
			}
		}
		return;
	}
	
	public static void AssetFlush()
	{
		// LocalDocumentsパスに対して空のファイルを書き込んで、すぐに削除する
		try {
			// Writes four zero bytes under MainActivity.LocalDocuments_Path, syncs them to storage
			// and deletes the file; errors are only printed in debug builds.
			String output = MainActivity.LocalDocuments_Path + "/dummy.txt";
			FileOutputStream out = new FileOutputStream(output);
			byte[] buffer = new byte[4];
			out.write(buffer, 0, buffer.length);
			out.getFD().sync();
			out.close();
			File old_file = new File(output);
			old_file.delete();
		} catch (IOException e) {
			if(DebugLog.isDebug){
				e.printStackTrace();
			}
		}
	}

}
