package jp.jalrito.memories.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DownloadProgressBroadcastReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
	    int percent = bundle.getInt("completePercent");
	    int down=bundle.getInt("totalByte");
	    int sendID=bundle.getInt("sendID");
	    int DownSize=bundle.getInt("fileSize");
	    int AddSize=bundle.getInt("read");
	    
	    // Progress is forwarded before completion, so the native side sees the final count first.
	    FileReciveProgress(percent,down,DownSize,sendID,AddSize);
	    // percent and fileSize are -1 while the size is unknown, so those chunks don't complete.
	    // The sender's final broadcast then passes totalByte as fileSize and signals completion.
	    if(percent==100 || (DownSize>=0 && down>=DownSize))
	    {
	    	FileReciveComplete(sendID);
	    }
	}
	
	private native void FileReciveProgress(int _percent,int _totalByte,int _DownSize,int _ID,int _AddSize);
	private native void FileReciveComplete(int _ID);

}
