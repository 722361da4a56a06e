/*
 * Shows the files and folders of one net-disk folder as list rows, and gives each file row a popup
 * menu to view it, save it locally, or send it as an attachment. View and save both go through
 * downloadFile, which reuses a finished transfer whose file still exists, or else asks the
 * net-disk manager for a download URL and hands it to the file-transfer manager. The shared field
 * type records which action started the download, so downloadSuc knows whether to open the file or
 * copy it to saveLocalPath. Saving needs a round trip through SaveToSdcardActivity, whose result
 * must reach onActivityResult. Outcomes that the adapter cannot finish itself are posted as
 * messages to the Handler set by the owner.
 */
package com.evledex.thinkmail.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;
import cn.evledex.common.http.values.TransferType;
import cn.evledex.library.util.FileUtil;

import com.evledex.thinkmail.lib.mail.AttachmentType;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetDownloadUrlListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.local.SaveToSdcardActivity;
import com.evledex.thinkmail.ui.util.AttachOpenManager;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.suning.SNEmail.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetDiskListAdapter extends AbsBaseAdapter<NetDiskFileItem>{

	/**
	 * Parent folder whose children are listed; held for the owner through the getter and setter,
	 * and not read by the row code.
	 */
	private NetDiskFileItem netDiskFileItem = null;
	private PopupWindow popupWindow = null;
	private Context context = null;
	/**
	 * When set, file rows get a hazy overlay and a white background, so that only folders look
	 * active.
	 */
	private boolean showFoldOnly = false;
	/**
	 * When set, file rows show the more button that opens the action popup; when clear, that
	 * button is hidden.
	 */
	private boolean showMoreBtn = false;
	private INetDiskManager netDiskManager = null;
	private IFileTransferManager fileTransferManager = null;
	private Handler handler = null;
	/**
	 * The three MSG_ values are the what codes this adapter posts to the owner's handler: a failed
	 * URL or link request, a link ready to send, and a download refused because another is
	 * running.
	 */
	public static final int MSG_NETWORK_ERROR = 4097;
	public static final int MSG_SEND_WITH_ATTACHMENT_SUC = 4098;
	public static final int MSG_HAVEFILE_DOWNLOADING = 4100;
	/**
	 * Destination file chosen in SaveToSdcardActivity; set in onActivityResult before the download
	 * starts and read by downloadSuc when type is 1.
	 */
	private String saveLocalPath = null;
	/**
	 * Id of the last download handed to the transfer manager; -1 until the first download URL
	 * callback succeeds.
	 */
	private int currentDownloadId = -1;
	/**
	 * Last popup action: 0 view, 1 save to local, 2 send as attachment. downloadSuc acts only on 0
	 * and 1.
	 */
	private int type = 0;
	/**
	 * A value of 1 selects the get139 calls of the net-disk manager; any other value selects the
	 * Thinkdrive calls.
	 */
	private int netdiskFlag = 0;
	
	/**
	 * Gets both manager singletons from their factories, so the adapter can be built before any
	 * item is clicked.
	 */
	public NetDiskListAdapter(Context context, NetDiskFileItem parentItem, int netdiskFlag, 
			List<NetDiskFileItem> list) {
		super(context, list);
		this.netDiskFileItem = parentItem;
		this.netdiskFlag = netdiskFlag;
		this.context = context;
		netDiskManager = NetDiskFactory.getNetDiskManager();
		fileTransferManager = FileTransferFactory.getFileTransferManager();
		fileTransferManager.setDbPath(context, null);
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled, so every branch below resets visibility, padding, image, tag and
		// listener; a value left unset would carry over from the previous item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.netdisk_filelist_item_layout, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NetDiskFileItem fileItem = getItem(position);
		viewHolder.nameView.setTag(fileItem);
		viewHolder.nameView.setText(fileItem.getName());
		viewHolder.hazyLayView.setVisibility(View.GONE);
		convertView.setBackgroundResource(R.drawable.netdisk_filelist_item_bg_selector);
		viewHolder.progressView.setVisibility(View.GONE);
		// Type 1 marks a folder: it shows the next arrow with no click handler, so a click falls
		// through to the list's own item click.
		if (fileItem.getType() == 1){
			viewHolder.nextImg.setVisibility(View.VISIBLE);
			viewHolder.fileSizeText.setVisibility(View.GONE);
			viewHolder.typeImg.setImageResource(R.drawable.icon_netdisk_fold);
			viewHolder.nextImg.setImageResource(R.drawable.btn_netdisk_item_next_selector);
			viewHolder.nextImg.setTag(null);
			viewHolder.nextImg.setOnClickListener(null);
			viewHolder.nextImg.setClickable(false);
			convertView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.wisth12), 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
			viewHolder.fileSizeText.setVisibility(View.VISIBLE);
			viewHolder.fileSizeText.setText(AttachmentType.getSize(fileItem.getFileSize()));
			viewHolder.typeImg.setImageResource(UICommon.getAttachIconResource(fileItem.getName()));
			viewHolder.nextImg.setImageResource(R.drawable.ic_attach_btn_more_selector);
			if (showFoldOnly) {
				viewHolder.hazyLayView.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.WHITE);
			}
			if (showMoreBtn) {
				viewHolder.nextImg.setVisibility(View.VISIBLE);
				viewHolder.nextImg.setTag(fileItem);
				// The item is read back from the button tag on each click, not taken from this
				// getItemView call, so the popup acts on the row as it is bound when the click
				// happens.
				viewHolder.nextImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A second click on a more button while its popup is open just closes it.
						if (popupWindow != null && popupWindow.isShowing()) {
							hiddenPopUpWindow();
						} else {
							View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.attachment_opt_dropdown_layout, null);
							
							ListView attachementOptListView = (ListView) layout.findViewById(R.id.lv_attachment_opt_list);
							
							attachementOptListView.setOnItemClickListener(new PopupWindowItemClickListener((NetDiskFileItem)v.getTag()));
							List<String> dataList = new ArrayList<String>();
							// The order of these entries must match the position cases in
							// PopupWindowItemClickListener: 0 view, 1 save to local, 2 send as
							// attachment.
							dataList.add("查看");
							dataList.add("保存到本地");
							dataList.add("作为附件发送");
							attachementOptListView.setAdapter(new ArrayAdapter<String>(context, R.layout.attachment_opt_dropdown_item_bg , R.id.content,dataList) );		
							
							hiddenPopUpWindow();
							showPopupWindw(v, layout);
						}
					}
				});
			} else {
				viewHolder.nextImg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * The adapter is not an Activity, so this runs only if the owner forwards its result. Request
	 * 260 is the code saveToLocal starts SaveToSdcardActivity with; only result 261 starts the
	 * download, and other results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 260:
				switch (resultCode) {
					case 261: {
						saveLocalPath = data.getStringExtra("filePath");
						NetDiskFileItem item = data.getParcelableExtra("item");
						downloadFile(item);
						break;
					}
				}
				break;
		}
	}
	
	/**
	 * Allows one download at a time. If the tracked transfer is still running, the owner is told
	 * through MSG_HAVEFILE_DOWNLOADING, so the handler must already be set. Otherwise the old
	 * transfer is stopped and a finished record for the same item is looked for. When that
	 * record's file is still on disk, downloadSuc runs at once with no network call.
	 */
	private void downloadFile(final NetDiskFileItem item) {
		if (item != null){
			FileTransfer fileTransfer = fileTransferManager.findTransferInfoById(currentDownloadId);
			if (fileTransfer != null && fileTransferManager.isFileTransfering(TransferType.download.getValue(), fileTransfer.getId())) {
				handler.sendEmptyMessage(MSG_HAVEFILE_DOWNLOADING);
			} else {
				fileTransferManager.stopDownload(currentDownloadId, null);
				// The item is looked up by its id, the NETDISK_DOWNLOAD prefix plus that id, its
				// name, and the download type. The same values are passed to download() below, so
				// a later request finds this transfer again.
				fileTransfer = fileTransferManager.findTransferInfo(item.getId(), NetDiskManager.NETDISK_DOWNLOAD + item.getId(), item.getName(), TransferType.download.getValue());
				// A finished record alone is not enough; the file must also still exist, or it is
				// fetched again.
				if (fileTransfer != null && fileTransfer.getTransferStatus().intValue() == TransferStatus.success.getValue()) {
					File file = new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
					if (file.exists()) {
						downloadSuc(fileTransfer.getId());
						return;
					}
				}
				if (item != null) {
					if (netdiskFlag == 1) {
						// The URL comes back asynchronously, and currentDownloadId changes only
						// when it arrives. Completion is not reported here; downloadSuc must be
						// called with the transfer id once the download ends.
						netDiskManager.get139NetDiskFileDownloadUrlAsync(context, item.getId(), new IGetDownloadUrlListener() {
							@Override
							public void onCallbackSuc(String url) {
								currentDownloadId = fileTransferManager.download(context, url, item.getId(), NetDiskManager.NETDISK_DOWNLOAD + item.getId(), item.getName(), item.getName(), Priority.normalPriority.getValue());
							}
							
							@Override
							public void onCallbackFail(NetDiskErrorCode status, String desc) {
								if (handler != null) {
									handler.sendEmptyMessage(MSG_NETWORK_ERROR);
								}
							}
						});
					} else {
						netDiskManager.getThinkdriveFileDownloadUrlAsync(context, item.getId(), item.getFileVersion(), item.getCreatorUsn(), new IGetDownloadUrlListener() {
							@Override
							public void onCallbackSuc(String url) {
								currentDownloadId = fileTransferManager.download(context, url, item.getId(), NetDiskManager.NETDISK_DOWNLOAD + item.getId(), item.getName(), item.getName(), Priority.normalPriority.getValue());
							}
							
							@Override
							public void onCallbackFail(NetDiskErrorCode status, String desc) {
								if (handler != null) {
									handler.sendEmptyMessage(MSG_NETWORK_ERROR);
								}
							}
						});
					}
				}
			}
		}
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Builds a new PopupWindow each time. It measures the content up front, because the popup has
	 * not been laid out yet and its size is needed for the offsets.
	 */
	private void showPopupWindw(View v, View contentView) {
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android releases, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		int popWinX = 0, popWinY = 0;
		int width = contentView.getWidth();
		int height = 0;
		int width1 = 0;
		if (contentView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) contentView;
			int nC = vg.getChildCount();
			for (int nIndex = 0; nIndex < nC; nIndex++) {
				View newView = vg.getChildAt(nIndex);
				if (newView instanceof ListView) {
					ListView lv = (ListView) newView;
					ListAdapter listAdapter = lv.getAdapter();
					int nHeight = 0;
					// Each adapter row is built and measured on its own with no size limits. The
					// heights add up, and the widest row sets width1.
					int nLen = listAdapter.getCount();
					for (int i = 0; i < nLen; i++) {
						View listItem = listAdapter.getView(i, null, lv);
						listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						nHeight += listItem.getMeasuredHeight();
						width1 = Math.max(width1, listItem.getMeasuredWidth());
					}
					// For example, three 48 px rows with a 2 px divider give 144 + 2 * 2 = 148 px.
					height += nHeight + (lv.getDividerHeight() * (lv.getCount() - 1));
				} else {
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					newView.measure(w, h);
					height += contentView.getMeasuredHeight();
					width1 = contentView.getMeasuredWidth();
				}
			}
		} else {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			contentView.measure(w, h);
			height = contentView.getMeasuredHeight();
			width1 = contentView.getMeasuredWidth();
		}

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int nBtHei = v.getMeasuredHeight();
		int nBtWidth = v.getMeasuredWidth();
		int[] points = new int[2];
		v.getLocationOnScreen(points);
		int nXdistance = points[0];
		int nYdistance = points[1];
		// This lines up the popup's right edge with the anchor's right edge. For example, a 40 px
		// anchor and a 120 px popup give an x offset of -80. For a ListView, width1 is the widest
		// measured row.
		popWinX = nBtWidth - width1;
		// Show above the anchor when the popup would run off the bottom of the screen
		if (nYdistance + height + nBtHei > screenHeight) {
			// The y offset is measured from the anchor's bottom edge. For example, a 148 px popup
			// under a 40 px anchor gets -188, which puts the popup's bottom at the anchor's top.
			popWinY = -(height + nBtHei);
		}
		popupWindow.showAsDropDown(v, popWinX, popWinY);
	}

	private void hiddenPopUpWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 查看文件
	 * @param item 网盘文件
	 */
	private void viewFile(final NetDiskFileItem item) {	
		// Type 0 makes downloadSuc open the file once it is local.
		type = 0;
		downloadFile(item);
	}

	/**
	 * 保存到本地
	 * @param item 网盘文件
	 */
	private void saveToLocal(final NetDiskFileItem item) {
		// Type 1 is set now but only used after the activity result arrives. That makes
		// downloadSuc copy the file to saveLocalPath.
		type = 1;
		Intent intent = new Intent(context, SaveToSdcardActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("fileName", item.getName());
		intent.putExtra("item", item);
		intent.putExtra("netdiskFlag", netdiskFlag);
		// The activity is started only when the context is an Activity; with any other context,
		// nothing happens.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 260);
		}
	}

	/**
	 * Looks up the transfer record by id and rebuilds its file from the record's directory and
	 * file name. Type 0 opens it through AttachOpenManager, type 1 copies it to saveLocalPath and
	 * shows a toast either way, and type 2 or a missing record does nothing.
	 */
	public void downloadSuc(int downloadId) {
		FileTransfer fileTransfer = fileTransferManager.findTransferInfoById(downloadId);
		if (fileTransfer != null && type == 0) {
			AttachOpenManager mAttachOpenManager = new AttachOpenManager(context, true);
			File file = new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
			Uri uri = Uri.fromFile(file);
			mAttachOpenManager.openAttach(file.getParent(), file.getName(), uri, null);
		} else if (fileTransfer != null && type == 1){
			try {
				FileUtil.copyFile(new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName()), new File(saveLocalPath));
				UICommon.showShortToast(TipType.info, "保存文件成功!", 0);
			} catch (IOException e) {
				UICommon.showShortToast(TipType.warn, "保存文件失败!", 0);
			}
		}
	}
	
	/**
	 * PopupWindow项点击事件
	 */
	class PopupWindowItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Item whose more button opened this popup; every action below uses it.
		 */
		private NetDiskFileItem fileItem = null;

		public PopupWindowItemClickListener(NetDiskFileItem fileItem) {
			this.fileItem = fileItem;
		}

		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			switch (position) {
			case 0:
				hiddenPopUpWindow();
				viewFile(fileItem);
				break;
			case 1:
				hiddenPopUpWindow();
				saveToLocal(fileItem);
				break;
				
			case 2:
				// Send does not download. It asks for a link and posts
				// MSG_SEND_WITH_ATTACHMENT_SUC with obj as an Object array of the URL and the
				// item, or MSG_NETWORK_ERROR on failure. With no handler, the result is dropped.
				type = 2;
				if (netdiskFlag == 1) {
					netDiskManager.get139OutLink(context, fileItem.getId(), fileItem.getName(), new IGetOutLinkListener() {
						@Override
						public void onCallbackSuc(String url) {
							Message msg = new Message();
							msg.what = MSG_SEND_WITH_ATTACHMENT_SUC;
							Object[] obj = new Object[2];
							obj[0] = url;
							obj[1] = fileItem;
							msg.obj = obj;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
						
						@Override
						public void onCallbackFail(NetDiskErrorCode status, String desc) {
							if (handler != null) {
								handler.sendEmptyMessage(MSG_NETWORK_ERROR);
							}
						}
					});
				} else {
					netDiskManager.getThinkdriveOutLink(context, fileItem.getId(), fileItem.getFileVersion(), fileItem.getName(), new IGetOutLinkListener() {
						@Override
						public void onCallbackSuc(String url) {
							Message msg = new Message();
							msg.what = MSG_SEND_WITH_ATTACHMENT_SUC;
							Object[] obj = new Object[2];
							obj[0] = url;
							obj[1] = fileItem;
							msg.obj = obj;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
						
						@Override
						public void onCallbackFail(NetDiskErrorCode status, String desc) {
							if (handler != null) {
								handler.sendEmptyMessage(MSG_NETWORK_ERROR);
							}
						}
					});
				}
				// The popup closes right away, while the link request is still running.
				hiddenPopUpWindow();
				break;
			}
		}
	}
	
	public NetDiskFileItem getNetDiskFileItem() {
		return netDiskFileItem;
	}

	public void setNetDiskFileItem(NetDiskFileItem netDiskFileItem) {
		this.netDiskFileItem = netDiskFileItem;
	}
	
	public void setShowFoldOnly(boolean showFoldOnly) {
		this.showFoldOnly = showFoldOnly;
	}

	public void setShowMoreBtn(boolean showMoreBtn) {
		this.showMoreBtn = showMoreBtn;
	}

	private static final int MSG_TRANSFERING = 0X00000103;
	
	/**
	 * Keeps the row's child views, looked up once when the row is inflated, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		// 文件夹名称显示区
		TextView nameView;
		ImageView typeImg;
		TextView fileSizeText;
		/**
		 * Hidden on every bind in getItemView; this adapter never shows it.
		 */
		CircleProgressView progressView = null;
		ImageView nextImg;
		/**
		 * Overlay shown over file rows while showFoldOnly is set.
		 */
		View hazyLayView;

		ViewHolder(View row) {
			nameView = (TextView) row.findViewById(R.id.fold_name_text);
			fileSizeText = (TextView) row.findViewById(R.id.file_size_text);
			typeImg = (ImageView) row.findViewById(R.id.fold_img);
			progressView = (CircleProgressView)row.findViewById(R.id.cp_img);
			nextImg = (ImageView) row.findViewById(R.id.next_img);
			hazyLayView = row.findViewById(R.id.v_hazy_lay);
		}

	}

}
