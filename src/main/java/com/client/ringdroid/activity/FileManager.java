/*
 * Browses external storage one folder at a time, listing subfolders and files ending in .wav,
 * .WAV, .mp3 or .MP3, sorted by PinyinComparator. getFilesDir rebuilds the list for a folder and
 * records that folder as FilePath and its parent as upPath. The back view, list clicks and the
 * conversion handler all call getFilesDir again. Tapping an audio file opens SelectDialog with
 * mHandler, and that handler's conversion messages relist the current folder.
 */
package com.client.ringdroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.client.ringdroid.LameDecodeTask;
import com.client.ringdroid.LameEncodeTask;
import com.client.ringdroid.MyAdapter;
import com.client.ringdroid.R;
import com.client.ringdroid.SelectDialog;
import com.client.ringdroid.util.PinyinComparator;
import com.client.ringdroid.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManager extends Activity{
	private ListView listV;
	private View Back;
	/**
	 * Starting folder; getFilesDir hides the back view only when the folder it shows equals this
	 * string.
	 */
	private String rootPath=Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private List<String> items = null;
	private List<String> paths = null;
	/**
	 * Parent of the folder last listed; the back view lists it next.
	 */
	private String upPath;
	/**
	 * Folder currently listed; list clicks build child paths from it and the handler relists it.
	 */
	private String FilePath = null;
	/**
	 * Compared with the index of the first '.' in each name; indexOf gives -1 or a position, so
	 * only an entry whose first dot sits at index 9999 is left out.
	 */
	private int dotIndexSentinel = 9999;
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main_filemanger);
	        MobclickAgent.onError(getBaseContext());
	        setTitle(rootPath);
	        findView();
	        getFilesDir(rootPath);
	        onclicks();
	    }
	@Override 
	public void onDestroy(){ 
		super.onDestroy();
	}
  private void findView(){
	  listV=(ListView)findViewById(R.id.lvContact);
	  Back = findViewById(R.id.linear_filebreak);
	  Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFilesDir(upPath);
			}
		});
  }
  /**
   * Lists the given folder: keeps subfolders and names with the four audio endings, sorts the
   * names and sets a new adapter. A folder that listFiles can't read returns null and gives an
   * empty list. Only items is sorted and paths keeps listing order, so clicks rebuild the path
   * from FilePath and the name instead of reading paths.
   */
  public void getFilesDir(String filePath) {
		this.setTitle(filePath);
		Tool.m_pDialog_code(this, "正在搜寻..");
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		FilePath = filePath;
		File f = new File(filePath);
		File[] files = f.listFiles();
		upPath = f.getParent();
		if (files != null) {
			for (File _file : files) {
				if (_file.getName().indexOf(".") != dotIndexSentinel) {
					if (_file.isDirectory()) {
						items.add(_file.getName());
						paths.add(_file.getPath());
					}else if(_file.getAbsolutePath().endsWith(".WAV")||_file.getAbsolutePath().endsWith(".wav")||_file.getAbsolutePath().endsWith(".mp3")||_file.getAbsolutePath().endsWith(".MP3")){
						items.add(_file.getName());
						paths.add(_file.getPath());
					}
				}
			}
		}
		 PinyinComparator comparator = new PinyinComparator();
		 Collections.sort(items, comparator);
		Tool.m_pDialog_code(); 
		MyAdapter adapter = new MyAdapter(this, items, FilePath);
		listV.setAdapter(adapter);
		listV.setDividerHeight(0);
		if (filePath.equals(rootPath)) {
			Back.setVisibility(View.GONE);
		} else {
			Back.setVisibility(View.VISIBLE);
		}
	}
	 private void onclicks(){
		 listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Takes the sorted name at the tapped position, so the row and the file stay
					// matched.
					File file = new File(FilePath + "/" + items.get(position));
					if (file.isDirectory()) {// 如果是文件夹下继续查找
						getFilesDir(file.getPath());
					}else if(file.getAbsolutePath().endsWith(".WAV")||file.getAbsolutePath().endsWith(".wav")||file.getAbsolutePath().endsWith(".mp3")||file.getAbsolutePath().endsWith(".MP3")){
						OpenFile(file.getAbsolutePath());	  
					}else{
						// An entry that is neither a folder nor an audio name sends the view back
						// to rootPath.
						getFilesDir(rootPath);
					}
				}});
	 }
	   public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Back always consumes the key and closes the activity once a folder has been listed;
	        // going up a level is done by the back view instead.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            try
	            {
	                if (FilePath != null) {
	                	finish();
	                }
	            }
	            catch (Exception ex)
	            {

	            }
	            catch (Error el)
	            {

	            }

	            return true;
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	   /**
	    * Receives SelectDialog's messages; only the two conversion codes are acted on.
	    */
	   private Handler mHandler =  new Handler() {
	        public void handleMessage(Message msg) {
	        	// A finished conversion lists the folder again, so the new file shows.
	        	if (msg.what == LameDecodeTask.LameDecode || msg.what == LameEncodeTask.LameEncode) {
	        		getFilesDir(FilePath);
	        	}
	        }
	    };
	    private void OpenFile(String filepath)
	    {  
	    	new SelectDialog(this,filepath,mHandler).Select().show();
	    }

	
	@Override
	public void onResume() {
	   super.onResume();  
	   MobclickAgent.onResume(getBaseContext());
	}
	  
	@Override
	public void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(getBaseContext());	
	}  
}
