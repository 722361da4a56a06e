/*
 * Lets the user browse directories on mounted external storage and pick one as the target for a
 * file named in the intent. Loading and showing a directory run as messages through one
 * main-thread Handler: a load message lists the subdirectories of an item, then a show message
 * installs a fresh adapter for them. Each step into a child pushes the current adapter on a stack,
 * and Back pops it to restore the parent. Submit either copies the file into the chosen directory
 * on a worker thread or returns the destination path to the caller.
 */
package com.evledex.thinkmail.ui.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.FileUtil;

import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PageLoadingView;
import com.suning.SNEmail.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class SaveToSdcardActivity extends ThinkMailBaseActivity {
	
	/**
	 * Private message codes for the handler: 0x101 load, 0x102 show, 0x103 save result, each one
	 * more than the last.
	 */
	private static final int MSG_LOAD_DATA = 0x101;
	private static final int MSG_SHOW_DATA = MSG_LOAD_DATA+1;
	private static final int MSG_SAVE_RESULT = MSG_SHOW_DATA+1;
	/**
	 * Public request and result codes; submit in return-path mode sets the result code 0x105.
	 */
	public static final int ACTIVITY_REQUEST_CODE_GET_PATH = 0x104;
	public static final int ACTIVITY_RESULT_CODE_GET_PATH = 0x105;
	
	private ListView netSdcardFileListView = null;
	private TextView submitTextView = null;
	protected LinearLayout msgTipLayout = null;
	
	private NetDiskListAdapter currentAdapter = null;
	/**
	 * Holds the adapter of each directory above the current one, so its size is how many levels
	 * below the storage root the list is; an empty stack means the root is shown.
	 */
	private Stack<NetDiskListAdapter> adapters = new Stack<NetDiskListAdapter>();
	/**
	 * Directory whose list is shown; its id is an absolute path and is the destination used by
	 * submit.
	 */
	private NetDiskFileItem currentDirItem = null;
	
	private String filePath = null;
	private String fileName = null;
	private NetDiskFileItem itemParams = null;
	
	/**
	 * Zero makes submit copy the file; any other value makes submit only return the destination
	 * path.
	 */
	private int saveFlag = 0;
	private int netdiskFlag = 0;
	
	private String rootDir = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setContentView(R.layout.save_to_sdcard_layout);
		netSdcardFileListView = (ListView)findViewById(R.id.lv_sdcard_file_list);
		submitTextView = (TextView)findViewById(R.id.tv_submit);
		msgTipLayout = (LinearLayout)findViewById(R.id.ll_msg_tip);
		
		filePath = getIntent().getStringExtra("filePath");
		fileName = getIntent().getStringExtra("fileName");
		saveFlag = getIntent().getIntExtra("flag", 0);
		netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
		itemParams = (NetDiskFileItem)getIntent().getParcelableExtra("item");
		
		netSdcardFileListView.setOnItemClickListener(onItemClickListener);
		submitTextView.setOnClickListener(onClickListener);
		
		// Must be set before the first getFileItem call, which compares each item id against this
		// root to relabel it.
		rootDir = getSDPath();
		
		// Without mounted storage there is nothing to browse, so the screen closes at once.
		if(rootDir == null){
			UICommon.showShortToast(TipType.warn, "请插入SD卡重试!", 0);
			finish();
		}
		else{
			showLoadLayout(null);
			Message msg = new Message();
			msg.what = MSG_LOAD_DATA;
			// The root item is built here and listed by the handler; the loading layout stays up
			// until the show message hides it.
			msg.obj = getFileItem(new File(rootDir));
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back walks up one directory while any parent adapter is stacked; at the root it leaves
		// the screen.
		if((adapters != null) && (adapters.size() > 0)){
			backToParentDir();
		}
		else{
			super.onBackPressed();
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_LOAD_DATA:
				loadDataList((NetDiskFileItem)msg.obj);
				break;
			case MSG_SHOW_DATA:
				Object[] objs = (Object[])msg.obj;
				// Array order must match what loadDataList packs: element 0 is the parent item,
				// element 1 its subdirectory list.
				initChildDir((NetDiskFileItem)objs[0], (List<NetDiskFileItem>)objs[1]);
				
				hiddenMsgLayout();
				break;
			case MSG_SAVE_RESULT:
				// The worker thread sends 1 after a copy and 0 after an IOException; either way
				// the screen closes.
				if((Integer)msg.obj == 1){
					UICommon.showShortToast(TipType.info, "保存文件成功!", 0);
				}
				else{
					UICommon.showShortToast(TipType.warn, "保存文件失败!", 0);
				}
				hiddenMsgLayout();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parentView,View v,int position,long id){
			switch(parentView.getId()){
			case R.id.lv_sdcard_file_list:
				// getFileItem sets type 1 on the directories it builds, so those can be opened
				// while type 0 rows are ignored. The current adapter is stacked before loading so
				// Back can return to it.
				if(((NetDiskFileItem)currentAdapter.getList().get(position)).getType() != 0)
				{
					adapters.push(currentAdapter);
					loadDataList((NetDiskFileItem)currentAdapter.getList().get(position));
				}
				break;
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.tv_submit:
				if(saveFlag == 0){
					showLoadLayout("正在保存...");
					new ThreadTaskObject(){
						@Override
						public void run(){
							Message msg = new Message();
							msg.what = MSG_SAVE_RESULT;
							
							try {
								// Destination is the chosen directory path plus the name from the
								// intent; an existing file of that name is deleted first so the
								// copy replaces it.
								File destFile = new File(currentDirItem.getId(), fileName);
								if(destFile.exists()){
									destFile.delete();
								}
								
								FileUtil.copyFile(new File(filePath), destFile);
								
								msg.obj = 1;
							} catch (IOException e) {
								msg.obj = 0;
							}
							
							handler.sendMessage(msg);
						}
					}.start();
				}
				else{					
					// No copy is made here: the caller receives the destination path and the item
					// extra it passed in.
					File destFile = new File(currentDirItem.getId(), fileName);
					Intent intent = new Intent();
					intent.putExtra("filePath", destFile.getAbsolutePath());
					intent.putExtra("item", itemParams);
					
					setResult(ACTIVITY_RESULT_CODE_GET_PATH, intent);
					finish();
				}
				break;
			}
		}
	};
	
	/**
	 * Lists the subdirectories synchronously on the calling thread, then hands the result to the
	 * handler, so the adapter is swapped in a later message.
	 */
	private void loadDataList(NetDiskFileItem parentItem){
		showLoadLayout(null);
		
		currentDirItem = parentItem;
		initTitle(parentItem);
		
		List<NetDiskFileItem> items = getFileList(parentItem.getId());
		
		Message msg = new Message();
		msg.what = MSG_SHOW_DATA;
		msg.obj = new Object[]{parentItem, items};
		handler.sendMessage(msg);
	}
	
	private void initTitle(NetDiskFileItem item){
		if(item != null && item.getName() != null){
			setTitle(item.getName());
		}
	}
	
	private void initChildDir(NetDiskFileItem parentItem, List<NetDiskFileItem> fileItems){
		currentAdapter = new NetDiskListAdapter(this, parentItem, netdiskFlag, fileItems);
		netSdcardFileListView.setAdapter(currentAdapter);
		currentAdapter.setShowMoreBtn(true);
	}
	
	/**
	 * Restores the stacked adapter with its already loaded list instead of reading the disk again,
	 * and takes the current directory back from that adapter so submit targets the parent.
	 */
	private void backToParentDir(){
		currentAdapter = adapters.pop();
		netSdcardFileListView.setAdapter(currentAdapter);
		
		currentDirItem = currentAdapter.getNetDiskFileItem();
		
		initTitle(currentDirItem);
		
		currentAdapter.notifyDataSetChanged();
		hiddenMsgLayout();
	}
	
	protected void showLoadLayout(String msg){
		// A null message shows the loading view with an empty title; any earlier tip view is
		// removed first so only one is shown.
		if(msg == null) msg = "";
		PageLoadingView view = new PageLoadingView(this);
		view.setTitle(msg);
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.VISIBLE);
		msgTipLayout.addView(view);
	}
	
	protected void hiddenMsgLayout(){
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 获取SD卡路径，未挂载时返回null
	 */
	private String getSDPath(){ 
		File sdDir = null; 
		// Only the MEDIA_MOUNTED state counts; any other storage state yields null.
		boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ); //判断sd卡是否存在
		if   (sdCardExist)   
		{                               
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}
		
		if(sdDir == null)
			return null;
		else
			return sdDir.toString(); 	
	}
	
	/**
	 * 获取子目录列表
	 * @param parentPath
	 */
	private List<NetDiskFileItem> getFileList(String parentPath){
		File file = new File(parentPath);
		List<NetDiskFileItem> fileItems = new ArrayList<NetDiskFileItem>();
		
		// A missing path or a plain file gives an empty list rather than null, as does a null
		// result from listFiles below.
		if(!file.exists() || !file.isDirectory()){
			return fileItems;
		}
		
		File[] files = file.listFiles();
		
		if(files != null){	
			for(File f:files){
				// Only directories are kept, so the browser never lists files; the result is then
				// sorted with the name comparator.
				if(f.isDirectory()){
					fileItems.add(getFileItem(f));
				}
			}
			
			Collections.sort(fileItems, new FileCompareByName());
			
			return fileItems;
		}
		else{
			return fileItems;
		}
	}
	
	private NetDiskFileItem getFileItem(File file)
	{
		NetDiskFileItem item = null;
		// Returns null for a null or nonexistent file. The id is the absolute path, which later
		// serves as the directory to list or copy into; the storage root itself gets a fixed
		// local-storage label instead of its folder name.
		if(file != null && file.exists())
		{
			item = new NetDiskFileItem();
			item.setCreateTime(DateUtil.getDateString(new Date(file.lastModified())));
			item.setFileSize(file.length());
			item.setId(file.getAbsolutePath());
			item.setName(file.getName());
			item.setType(1);
			if(rootDir.equals(item.getId())) {
				item.setName("本地存储");
			}
		}
		return item;
	}
}
