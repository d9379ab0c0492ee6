/*
 * Shows the device's MediaStore audio rows sorted by title, with a side letter bar and a floating
 * letter view, and lets the user open, edit, delete or set a row as a ringtone. onCreate builds
 * the views and starts an async query whose result arrives in onQueryComplete. The list and side
 * bar stay hidden until init runs, either when the splash ad is dismissed or 3 s after start if no
 * splash is ready. Clicks, the context menu and mHandler share the adapter cursor, and each moves
 * it to the row in question before reading columns.
 */
package com.client.ringdroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobSplashAd;
import cn.domob.android.ads.DomobSplashAdListener;
import cn.domob.android.ads.DomobUpdater;

import com.client.ringdroid.AvdView;
import com.client.ringdroid.LameDecodeTask;
import com.client.ringdroid.LameEncodeTask;
import com.client.ringdroid.R;
import com.client.ringdroid.SelectDialog;
import com.client.ringdroid.SideBar;
import com.client.ringdroid.util.AudioFilesAdapter;
import com.client.ringdroid.util.AudioFilesQuery;
import com.client.ringdroid.util.NotifyingAsyncQueryHandler;
import com.client.ringdroid.util.SortCursor;
import com.client.ringdroid.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SectionedListActivity extends Activity 
	implements NotifyingAsyncQueryHandler.NotifyingAsyncQueryListener{

	private ListView lvContact;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private AudioFilesAdapter mAdapter;
	private NotifyingAsyncQueryHandler mQueryHandler;
	private AvdView avdView;
	/**
	 * Content URI of the row last chosen in the context menu; it is set before any action runs, so
	 * onActivityResult can later give it to a picked contact.
	 */
	private Uri mRingtoneUri;

	/**
	 * Context menu ids; CMD_DELETE is also the editor's request code and CMD_SET_AS_CONTACT the
	 * contact picker's.
	 */
	private static final int CMD_EDIT = 4;
	private static final int CMD_DELETE = 5;
	private static final int CMD_SET_AS_DEFAULT = 6;
	private static final int CMD_SET_AS_CONTACT = 7;
	/**
	 *
	 * Domob开屏广告
	 *
	 */
	private DomobSplashAd splashAd;
	private DomobSplashAdListener domobSplashAdListener = new DomobSplashAdListener() {
		@Override
		public void onSplashPresent() {

		}

		@Override
		public void onSplashLoadFailed() {

		}

		@Override
		public void onSplashDismiss() {
			// Dismissing the splash is one of the two ways init gets to show the list.
			init();
		}
	};
	/**
	 *
	 * Domob广告
	 *
	 */
	private AvdView.DomobAdEvent adEvent = new AvdView.DomobAdEvent(){

		@Override
		public void onDomobAdReturned() {

			if(avdView.getVisibility()==View.VISIBLE){
				// While the banner is visible, the side bar is set to its height less 50 dp, the
				// same rule init uses.
				indexBar.init(indexBar.getHeight(SectionedListActivity.this)-dip2px(SectionedListActivity.this, 50));
			}
		}

		@Override
		public void onDomobAdOverlayPresented(DomobAdView arg0) {

		}

		@Override
		public void onDomobAdOverlayDismissed() {

			// Once the overlay closes, the side bar gets its full height back, less 50 dp while the
			// banner still shows.
			indexBar.init(indexBar.getHeight(SectionedListActivity.this)-(avdView.getVisibility()==View.VISIBLE?dip2px(SectionedListActivity.this, 50):0));
		}

		@Override
		public void onDomobAdFailed(DomobAdView arg0, DomobAdManager.ErrorCode arg1) {

		}

		@Override
		public void onDomobAdClicked(DomobAdView arg0) {
			if(avdView.getVisibility()==View.VISIBLE){
				indexBar.init(indexBar.getHeight(SectionedListActivity.this)-dip2px(SectionedListActivity.this, 50));
			}
		}

		@Override
		public void onDomobLeaveApplication(DomobAdView arg0) {

		}

	};

	/**
	 * This handler is passed to AudioFilesAdapter and SelectDialog. For cases 2 and MENU_SEARCH
	 * msg.obj must be a Cursor already on the wanted row; for a conversion it is the output path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Edit: opens RingdroidEditActivity with the row's file path as the intent data;
			// onContextItemSelected sends this with the cursor already on the row.
			case 2:
				Cursor c = (Cursor)msg.obj;
				int dataIndex = c.getColumnIndexOrThrow("_data");
				String filename = c.getString(dataIndex);
				try {
					Intent intent = new Intent("android.intent.action.EDIT",
							Uri.parse(filename));
					intent.setClass(getBaseContext(), RingdroidEditActivity.class);
					startActivityForResult(intent, CMD_DELETE);
				} catch (Exception e) {
					Log.e("Ringdroid", "Couldn't start editor");
				}
				break;
			case MENU_SEARCH:
				Cursor c2= (Cursor)msg.obj;
				int titleIndex = c2.getColumnIndexOrThrow("title");
				String Title = c2.getString(titleIndex);
				Toast.makeText(SectionedListActivity.this, Title, Toast.LENGTH_SHORT).show();
				break;
			// SelectDialog's conversions send the output path.
			case LameDecodeTask.LameDecode:
			case LameEncodeTask.LameEncode:
				Toast.makeText(SectionedListActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		
		MobclickAgent.onError(getApplicationContext());
		MobclickAgent.updateOnlineConfig(this);
		// Asks for a rescan of external storage so the MediaStore query can include newly added
		// files. From Android 4.4 this broadcast is reserved to the system, which scans by itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+
                Environment.getExternalStorageDirectory())));
		// Errors while building the views are printed and creation goes on.
		try{
	     findView();
	     }catch (Exception e) {
			e.printStackTrace();
		}
	    /**
		 *
		 * 初始化域名开屏广告
		 *
	     */
		splashAd = new DomobSplashAd(this, "YOUR_DOMOB_PUBLISHER_ID");
		splashAd.setSplashAdListener(domobSplashAdListener);
		
		// After 3000 ms, either shows the splash, whose dismiss calls init, or calls init at once;
		// it is posted on mHandler, so onDestroy's removeCallbacksAndMessages drops it.
		mHandler.postDelayed(new Runnable(){
            public void run(){
                if(splashAd.isSplashAdReady()){
                    splashAd.splash(SectionedListActivity.this);
                }else{
                    init();
                }
            }
        }, 3000);
	}
	/**
	 * Wires the side bar to the list and to a floating letter TextView added straight to the
	 * window as a non-focusable, non-touchable overlay. It then binds an adapter with no cursor
	 * and starts the audio query. It ends by hiding the list and side bar, which init shows again.
	 */
	private void findView() throws Exception{
		DomobUpdater.checkUpdate(SectionedListActivity.this, "YOUR_DOMOB_PUBLISHER_ID");
		indexBar = (SideBar) findViewById(R.id.sideBar);
		avdView = (AvdView) findViewById(R.id.mAvdView1);
		avdView.setDomobAdEvent(adEvent);
		lvContact = (ListView) findViewById(R.id.lvContact);
		registerForContextMenu(lvContact);
		indexBar.setListView(lvContact);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		// Starts with a null cursor; onQueryComplete supplies the data.
		mAdapter = new AudioFilesAdapter(this, null, mHandler);
		lvContact.setAdapter(mAdapter);
		mQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
		// Results come back through onQueryComplete because this activity is passed as the
		// listener.
		mQueryHandler.startQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioFilesQuery.PROJECTION,
				AudioFilesQuery.SORT_ORDER);
		
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				try{
				// Moves the shared cursor to the tapped row before reading its file path; any
				// failure here is ignored.
				Cursor c = mAdapter.getCursor();
				c.moveToPosition(position);
				int dataIndex = c.getColumnIndexOrThrow("_data");
				String filename = c.getString(dataIndex);
				new SelectDialog(SectionedListActivity.this,filename,mHandler).Select().show();
				}catch (Exception e) {
				}
			}
		});

		lvContact.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false does not consume the long press, so the context menu registered
				// above still opens.
				return false;
			}
		});
		lvContact.setCacheColorHint(0);
		lvContact.setDividerHeight(0);
		/**
		 *
		 * 加载之前的准备设置
		 *
		 */
		lvContact.setVisibility(View.GONE);
		indexBar.setVisibility(View.GONE);
	}
	
	/**
	 * Sizes the side bar from its height, less 50 dp while the banner is visible, then shows the
	 * list and bar. Example: at density 2.0, 50 dp takes 100 px off.
	 */
	private void init(){
		if(avdView.getVisibility()==View.GONE){
			indexBar.init(indexBar.getHeight(SectionedListActivity.this));
		}
		if(avdView.getVisibility()==View.VISIBLE){
			indexBar.init(indexBar.getHeight(SectionedListActivity.this)-dip2px(SectionedListActivity.this, 50));
		}
		/**
		 *
		 * 加载之后的准备设置
		 *
		 */
		lvContact.setVisibility(View.VISIBLE);
		indexBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity from the query handler before teardown.
		mQueryHandler.clearQueryListener();
		// Drops the pending splash step and takes the floating letter off the window.
		mHandler.removeCallbacksAndMessages(null);
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Wraps the raw cursor in a SortCursor keyed on "title" and gives it to the adapter in
		// place of any earlier cursor.
		if(cursor!=null){
			startManagingCursor(cursor);
			mAdapter.changeCursor(new SortCursor(cursor, "title"));
		}
		if(cursor==null || cursor.getCount()==0){
			// No cursor or an empty one means no audio was found, which is reported with a toast.
			Toast.makeText(this, "未发现音频", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Reads the pressed row, so the adapter cursor is moved to it first.
		Cursor c =mAdapter.getCursor();
		c.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		String title = c.getString(c.getColumnIndexOrThrow("title"));
		menu.setHeaderTitle(title);
		menu.add(0, CMD_EDIT, 0, R.string.context_menu_edit);
		menu.add(0, CMD_DELETE, 0, R.string.context_menu_delete);

		// Ringtone rows get set-as-default and set-as-contact, notification rows get
		// set-as-default only, and other rows get just edit and delete.
		if(c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0) {
			menu.add(0, CMD_SET_AS_DEFAULT, 0, R.string.context_menu_default_ringtone);
			menu.add(0, CMD_SET_AS_CONTACT, 0, R.string.context_menu_contact);
		} else {
			if(c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0) {
				menu.add(0, CMD_SET_AS_DEFAULT, 0, R.string.context_menu_default_notification);
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Cursor c = mAdapter.getCursor();
		c.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// Built from the row's _id before the switch, so every action here, and the later contact
		// pick, refers to the same row.
		mRingtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				c.getLong(c.getColumnIndexOrThrow("_id")));
		switch (item.getItemId()) {
		case CMD_EDIT:
			// Calls handleMessage directly rather than sending, so the editor starts at once while
			// the cursor is still on this row.
			mHandler.handleMessage(mHandler.obtainMessage(2, c));
			return true;
		case CMD_DELETE:
			onDelete(c);
			return true;
		case CMD_SET_AS_DEFAULT:
			// Re-reads is_ringtone to choose the type; the menu offers this item only for ringtone
			// or notification rows, so false means notification.
			boolean ringtone = c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0;
			RingtoneManager.setActualDefaultRingtoneUri(this, ringtone ? RingtoneManager.TYPE_RINGTONE
					: RingtoneManager.TYPE_NOTIFICATION, mRingtoneUri);
			Toast.makeText(this, ringtone ? R.string.default_ringtone_success_message
					: R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
			return true;
		case CMD_SET_AS_CONTACT:
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
					CMD_SET_AS_CONTACT);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The picked contact gets the row chosen in the context menu as its ringtone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data.getData() is the picked contact's URI, and CUSTOM_RINGTONE receives the string form
		// of mRingtoneUri.
		if (requestCode == CMD_SET_AS_CONTACT && resultCode == RESULT_OK) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
			getContentResolver().update(data.getData(), values, null, null);
			Toast.makeText(this, R.string.success_contact_ringtone, Toast.LENGTH_SHORT).show();
		}
	}

	/** 
	  * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	  */  
	 public static int dip2px(Context context, float dpValue) {  
	  // Rounds half up: 50 dp at density 1.5 gives 50*1.5+0.5 = 75.5, cast to 75 px; at 2.0 it
	  // gives 100.
	  final float scale = context.getResources().getDisplayMetrics().density;  
	  return (int) (dpValue * scale + 0.5f);  
	 }
	/**
	 *
	 * Umeng统计总结
	 *
	 */
	@Override
	protected void onResume() {
	   super.onResume();  
	   MobclickAgent.onResume(getApplicationContext());
	}
	  
	@Override
	protected void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(getApplicationContext());	
	} 
	/**
	 *
	 *双击退出按钮
	 *
	 */
	long currentClickBackTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        boolean handled = false;  
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {  
        	// Time since the last Back press, where currentClickBackTime of 0 means no earlier
        	// press. Example: presses at 10000 and 12500 ms give 2500, within 3000, so the
        	// activity finishes; a gap of 3500 shows the toast again.
        	long timeMil = event.getEventTime() - currentClickBackTime ;
        	if(  timeMil <= 3000 && currentClickBackTime>0) {
        		finish() ;
        	}else {
        		Tool.showToast(getApplicationContext(), "再按一次返回键，确认退出") ;
        	}
        	currentClickBackTime = event.getEventTime() ;
        	handled = true;  
        }  
          
        // Keys other than Back return false without reaching super.onKeyDown.
        return handled;  
    }  

	/**
	 * Deletes the row's file; if the file is already gone, an alert with the title is shown
	 * instead.
	 */
	private void onDelete(Cursor c) {
		int dataIndex = c.getColumnIndexOrThrow("_data");
		String filename = c.getString(dataIndex);
		int titleIndex = c.getColumnIndexOrThrow("title");
		String Title = c.getString(titleIndex);
		
		File f = new File(filename);
		if (!f.exists()) {
			showFinalAlert(Title + ":" + "不存在");
			return;
		}
		f.delete();
		// Rescan so the MediaStore no longer lists the deleted file (before Android 4.4, as above).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+
                Environment.getExternalStorageDirectory())));
		mAdapter.notifyDataSetChanged();//需要将cursor刷新才能得到最新的数据
		
	}

	
	/**
	 * Not cancelable, so the alert only closes through its OK button.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(SectionedListActivity.this).setTitle(
				getResources().getText(R.string.alert_title_failure))
				.setMessage(message).setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).setCancelable(false).show();
	}

   /**
    * 
    * 初始化Menu
    * 
    */
	private static final int MENU_SEARCH = Menu.FIRST;
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SEARCH, 0, "查找").setIcon(
				R.drawable.menu_save);
		return true;
	}
   /**
    * 
    * 当Menu打开的时候
    * 
    */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem mSearch = menu.findItem(MENU_SEARCH);
		// The search item is hidden each time the menu is prepared.
		mSearch.setVisible(false);
		return true;
	}
    /**
     * 
     * 当Menu的项目被选择的时候
     * 
     */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// Opens the folder browser, FileManager.
		case MENU_SEARCH:
			 Intent intent = new Intent(SectionedListActivity.this,
			 FileManager.class);
			 startActivity(intent);
			flag = true;
			break;
		}
		return flag;
	}

}
