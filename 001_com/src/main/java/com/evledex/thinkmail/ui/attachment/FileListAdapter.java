/*
 * Backs the chooser's ListView with a list of CustomFile entries, one row each: folders show a
 * folder icon and a forward arrow, other entries show an icon picked from the file name and a size
 * read from the local filesystem at bind time. setListItems replaces the whole list and refreshes
 * the view, while add and clear edit it in place without notifying.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.suning.SNEmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<CustomFile> mFiles = new ArrayList<CustomFile>();
	
	public FileListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	public ArrayList<CustomFile> getListItems() {
		return (ArrayList<CustomFile>) mFiles;
	}
	
	/**
	 * Keeps the passed list itself, not a copy, and may receive null from a failed load; getCount
	 * then reports 0 and add and clear do nothing.
	 */
	public void setListItems(List<CustomFile> list) {
		mFiles = list;
		notifyDataSetChanged();
	}
	
    @Override
    public int getCount() {
        return mFiles == null ? 0 : mFiles.size();
    }
    
   
    /**
     * 添加文件项到当前列表
     * @param file
     */
    public void add(CustomFile file) {
    	if(mFiles != null)
    		mFiles.add(file);
    }
    
    /**
     * 清空当前数据
     */
    public void clear(){
    	if(mFiles != null)
    		mFiles.clear();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are recycled through the ViewHolder kept in the view tag, so both branches set the
     * visibility of the arrow and the size text; otherwise a recycled row would keep the other
     * kind's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		if(convertView == null){
    			convertView = mInflater.inflate(R.layout.fold_list_item_layout,parent, false);
    			holder = new ViewHolder(convertView);
    			convertView.setTag(holder);
    		}else{
    			holder = (ViewHolder) convertView.getTag();
    		}
    		CustomFile file = (CustomFile) getItem(position);
    		holder.nameView.setText(file.getName());
    		if(file.isDirectory()){
    			holder.typeImg.setImageResource(R.drawable.icon_fold);
    			holder.nextImg.setVisibility(View.VISIBLE);
    			holder.fileSizeText.setVisibility(View.GONE);
    		}else{
    			holder.typeImg.setImageResource(FileUtil.getFoldSmallIconResourceId(file.getName()));
    			holder.nextImg.setVisibility(View.GONE);
    			holder.fileSizeText.setVisibility(View.VISIBLE);
    			// The size is read from the path on disk each time the row is bound, so it
    			// reflects the file as it is at that moment.
    			String filePath = file.getPath();
    			File tempFile = new File(filePath);
    			long fileSize = com.evledex.thinkmail.ui.upgrade.FileUtil
						.getFileSizes(tempFile);
    			holder.fileSizeText.setText(com.evledex.thinkmail.ui.upgrade.FileUtil
						.formatFileSize(fileSize));
    		}
    		
        return convertView;
    }
    
    private static class ViewHolder{
    	TextView nameView;
    	TextView fileSizeText;
    	ImageView typeImg;
    	ImageView nextImg;
    	
    	public ViewHolder(View row){
    		nameView = (TextView)row.findViewById(R.id.fold_name_text);
    		fileSizeText= (TextView)row.findViewById(R.id.file_size_text);
    		typeImg = (ImageView)row.findViewById(R.id.fold_img);
    		nextImg = (ImageView)row.findViewById(R.id.next_img);
    	}
    }

}
