/*
 * Shows net disk search results and lets the user act on them. The screen starts with a list of
 * file items passed in the launching intent. Each keystroke runs a remote search, and a fresh
 * NetDiskListAdapter replaces the list when the result still matches the text in the box. Search
 * callbacks, download listener events and the adapter's own messages all go to one Handler, which
 * redraws rows, updates progress rings, or opens the folder or compose screens. The download
 * listener is registered in initView and removed in onDestroy.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.MessageComposeUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.evledex.thinkmail.ui.view.EmptyPageView;
import com.evledex.thinkmail.ui.view.PageLoadingView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps currentAdapter pointing at whichever adapter the list view shows, so that result
 * forwarding, download updates and item lookups all reach the adapter on screen.
 */
public class NetDiskSearchActivity extends ThinkMailBaseActivity {
	private ListView netDiskListView;
	private NetDiskListAdapter currentAdapter;
	protected LinearLayout msgTipLayout;
	private List<NetDiskFileItem> netDiskFileItems;
	private IFileTransferManager fileTransferManager = null;
	private INetDiskManager netDiskManager;
	private EditText mSearchEdit;
	private ImageView mClearImag;
	private TextView mCancelTextView;
	/**
	 * Read from the intent, handed to every adapter, and passed on unchanged when a folder is
	 * opened.
	 */
	private int netdiskFlag;
	/**
	 * Read from the intent; it decides the adapter's more-button setting and is passed on to
	 * opened folders.
	 */
	private int flag;
	/**
	 * The user name, email, password and service address are read once from the intent and are
	 * only forwarded: to the folder screen, and the name and email to the Account used for mail
	 * bodies.
	 */
	private String userName;
	private String userEmail;
	private String password;
	private String serviceAddress;
	/**
	 * Distinct what codes for the shared handler; the adapter's own codes are handled in the same
	 * switch, so these values must not clash with them.
	 */
	private static final int MSG_NETWORK_ERROR = 4097;
	private static final int MSG_SHOW_DATA = 259;
	private static final int MSG_DOWNLOAD_SUC = 261;
	private static final int MSG_DOWNLOAD_FAIL = 262;
	private static final int MSG_DOWNLOAD_START = 263;
	private static final int MSG_DOWNLOADING = 260;
	private static final int MSG_LOAD_DATA = 258;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_search_layout);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are handed to the adapter on screen, which may have started the
		// request.
		if (currentAdapter != null) {
			currentAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener added in initView so the transfer manager stops posting to this
		// activity's handler after it is gone.
		fileTransferManager.removeDownloadListener(downloadListener);
		super.onDestroy();
	}

	/**
	 * The order here matters. The intent extras must be read before the adapter is built, because
	 * searchResult() copies the items extra and the adapter takes netdiskFlag. The handler is
	 * attached last, once the adapter exists.
	 */
	private void initView() {
		netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
		mClearImag = (ImageView) findViewById(R.id.clear_img);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mCancelTextView = (TextView) findViewById(R.id.cancel_text);
		netDiskManager = NetDiskFactory.getNetDiskManager();
		msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);
		mSearchEdit.addTextChangedListener(textWatcher);
		mClearImag.setOnClickListener(onClickListener);
		mCancelTextView.setOnClickListener(onClickListener);
		netDiskListView.setOnItemClickListener(onItemClickListener);

		userName = getIntent().getStringExtra("userName");
		userEmail = getIntent().getStringExtra("userEmail");
		password = getIntent().getStringExtra("password");
		netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
		serviceAddress = getIntent().getStringExtra("serviceAddress");
		flag = getIntent().getIntExtra("flag", 0);
		// Expected to be present; searchResult() calls addAll on it, which throws on null.
		netDiskFileItems = getIntent().getParcelableArrayListExtra("items");

		// 断点续传
		fileTransferManager = FileTransferFactory.getFileTransferManager();
		// Prepares the transfer manager for this context before the listener is added, so progress
		// for downloads already in its records can be looked up later by id.
		fileTransferManager.setDbPath(this, null);
		fileTransferManager.addDownloadListener(downloadListener);

		// A null parent item is passed, the same as search results get in initChildDir.
		currentAdapter = new NetDiskListAdapter(this, null, netdiskFlag, searchResult());
		// flag 为 0 时显示“更多”按钮
		if (flag == 0) {
			currentAdapter.setShowMoreBtn(true);
		} else {
			currentAdapter.setShowMoreBtn(false);
		}
		netDiskListView.setAdapter(currentAdapter);

		// 给适配器设置handler
		currentAdapter.setHandler(handler);
	}

	/**
	 * Gives the adapter its own copy, so the adapter never holds the list that came from the
	 * intent.
	 */
	private List<NetDiskFileItem> searchResult() {
		List<NetDiskFileItem> netDiskFileItems2 = new ArrayList<NetDiskFileItem>();
		netDiskFileItems2.addAll(netDiskFileItems);
		return netDiskFileItems2;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_text:
				finish();
				break;
			case R.id.clear_img:
				// Clearing the text fires onTextChanged, so this also starts a search for the
				// empty string.
				mSearchEdit.setText("");
				break;
			default:
				break;
			}
		}
	};

	//搜索
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every text change starts a new search, and only a result for the current text
			// replaces the list adapter.
			searchResult(s.toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Callbacks may come from any thread, so both paths only post to the handler. A success
	 * carries a null parent item, the result list and the text it was run for. That text is
	 * checked against the box before anything is shown, so an answer to an older query is dropped.
	 */
	private void searchResult(final String inputText) {
		netDiskManager.search139FileAsync(this, inputText, new IGetFileListListener() {

			@Override
			public void onCallbackSuc(List<NetDiskFileItem> items) {
				Message msg = new Message();
				msg.what = MSG_SHOW_DATA;
				Object[] obs = new Object[] { null, items, inputText };
				msg.obj = obs;
				handler.sendMessage(msg);

			}

			@Override
			public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			// 文件夹点击
			NetDiskFileItem item = (NetDiskFileItem) currentAdapter.getItem(position);
			// Only items whose type is 1 open a screen. Any other row click does nothing here;
			// file actions belong to the adapter.
			if (item.getType() == 1) {
				Intent intent = new Intent(NetDiskSearchActivity.this, NetDiskActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userEmail", userEmail);
				intent.putExtra("password", password);
				intent.putExtra("netdiskFlag", netdiskFlag);
				intent.putExtra("serviceAddress", serviceAddress);
				// The clicked item becomes the parent, so the new screen lists that folder's
				// contents.
				intent.putExtra("parentFileId", item.getId());
				intent.putExtra("parentFileName", item.getName());
				intent.putExtra("flag", flag);
				startActivity(intent);

			}
		}

	};

	/**
	 * Replaces whatever the tip area held with a single empty-page view and makes the area
	 * visible.
	 */
	protected void showEmptyLayout() {
		EmptyPageView diskEmptyPageView = new EmptyPageView(this, "无搜索结果");
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.VISIBLE);
		msgTipLayout.addView(diskEmptyPageView);
	}

	protected void showLoadLayout(String title) {
		// A null title becomes the empty string before it is set on the loading view.
		if (title == null) {
			title = "";
		}
		PageLoadingView pageLoadingView = new PageLoadingView(this);
		pageLoadingView.setTitle(title);
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.VISIBLE);
		msgTipLayout.addView(pageLoadingView);
	}

	protected void hiddenMsgLayout() {
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.GONE);
	}

	// 下载监听器
	private IDownloadListener downloadListener = new IDownloadListener() {

		@Override
		public void onDownloading(int id, long progress, long total) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOADING;
			msg.obj = id;
			// Converts to a whole percent before posting. For example, 300 of 1200 bytes gives
			// 30000 / 1200 = 25. A total of 0 gives 0 and avoids dividing by zero.
			msg.arg1 = total != 0 ? (int) (progress * 100 / total) : 0;
			handler.sendMessage(msg);

		}

		@Override
		public void onDownloadPause(int id) {
			Message msg = new Message();
			// A pause posts the same code as a start, so the row's ring is redrawn from the stored
			// transfer sizes.
			msg.what = MSG_DOWNLOAD_START;
			msg.obj = id;
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadFail(int id, int errorCode, String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_FAIL;
			msg.obj = id;
			handler.sendMessage(msg);
		}

		@Override
		public void onDownloadSuccess(int id) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_SUC;
			msg.obj = id;
			handler.sendMessage(msg);
		}

		@Override
		public void onStartDownload(int id) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_START;
			msg.obj = id;
			handler.sendMessage(msg);
		}

	};
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW_DATA:
				Object[] obs = (Object[]) msg.obj;
				// Drops results for text the user has already changed, so a slow reply cannot
				// overwrite a newer one.
				if (!mSearchEdit.getText().toString().equals(obs[2])) {
					break;
				}
				initChildDir((NetDiskFileItem) obs[0], (List<NetDiskFileItem>) obs[1]);
				// Hides any loading or empty view once the new list is in place.
				hiddenMsgLayout();
				break;
			case MSG_DOWNLOAD_SUC:
				if (currentAdapter != null) {
					currentAdapter.downloadSuc((Integer) msg.obj);
				}
				break;
			case MSG_DOWNLOAD_FAIL:
				// 断电续传
				FileTransfer trans = fileTransferManager.findTransferInfoById((Integer) msg.obj);
				int count = netDiskListView.getChildCount();

				for (int nIndex = 0; nIndex < count; nIndex++) {
					View child = netDiskListView.getChildAt(nIndex);
					TextView textViewName = (TextView) child.findViewById(R.id.fold_name_text);
					NetDiskFileItem fileItem = (NetDiskFileItem) textViewName.getTag();
					if (fileItem != null && fileItem.getId().equals(trans.getFileId())) {
						CircleProgressView imageViewThumbnail = (CircleProgressView) child
								.findViewById(R.id.cp_img);
						// The ring is hidden and one toast is shown for the matching row only; the
						// loop stops at the first match.
						imageViewThumbnail.setVisibility(View.GONE);
						UICommon.showShortToast(TipType.warn, "文件下载失败!",
								Toast.LENGTH_SHORT);
						break;
					}
				}
				break;
			case MSG_DOWNLOAD_START:
				// 断电续传
				FileTransfer trans2 = fileTransferManager.findTransferInfoById((Integer) msg.obj);
				int count2 = netDiskListView.getChildCount();

				for (int nIndex = 0; nIndex < count2; nIndex++) {
					View child = netDiskListView.getChildAt(nIndex);
					TextView textViewName = (TextView) child.findViewById(R.id.fold_name_text);
					NetDiskFileItem fileItem = (NetDiskFileItem) textViewName.getTag();
					if (fileItem != null && fileItem.getId().equals(trans2.getFileId())) {
						CircleProgressView imageViewThumbnail = (CircleProgressView) child
								.findViewById(R.id.cp_img);
						imageViewThumbnail.setVisibility(View.VISIBLE);
						// Progress comes from the stored sizes, not from the message. For example,
						// 512 of 2048 bytes shows 25. A zero file size shows 0 instead of
						// dividing.
						if (trans2.getFileSize() != 0) {
							imageViewThumbnail.progress((int) (trans2.getTransferedSize() * 100 / trans2
									.getFileSize()));
						} else {
							imageViewThumbnail.progress(0);
						}
						break;
					}
				}
				break;
			case MSG_DOWNLOADING:
				// 断电续传
				FileTransfer trans3 = fileTransferManager.findTransferInfoById((Integer) msg.obj);
				int count3 = netDiskListView.getChildCount();

				for (int nIndex = 0; nIndex < count3; nIndex++) {
					View child = netDiskListView.getChildAt(nIndex);
					TextView textViewName = (TextView) child.findViewById(R.id.fold_name_text);
					NetDiskFileItem fileItem = (NetDiskFileItem) textViewName.getTag();
					if (fileItem != null && fileItem.getId().equals(trans3.getFileId())) {
						CircleProgressView imageViewThumbnail = (CircleProgressView) child
								.findViewById(R.id.cp_img);

						// 如果进度是0-100，显示进度条
						if (msg.arg1 >= 0 && msg.arg1 < 100) {
							imageViewThumbnail.setVisibility(View.VISIBLE);
						} else if (msg.arg1 >= 100) {
							// 如果进度是100，隐藏进度条
							imageViewThumbnail.setVisibility(View.GONE);
						}
						// The percent is applied even when it hides the ring, so the view holds
						// the final value.
						imageViewThumbnail.progress(msg.arg1);
						break;
					}
				}
				break;
			case MSG_NETWORK_ERROR:
				// A failed search shows a toast and clears the tip area, but the current list
				// stays as it was.
				UICommon.showShortToast(TipType.warn, com.evledex.thinkmail.R.string.innererror,
						Toast.LENGTH_SHORT);
				hiddenMsgLayout();
				break;
			case NetDiskListAdapter.MSG_SEND_WITH_ATTACHMENT_SUC:

				// The adapter sends a pair: the share link first and the file item second.
				Object[] objects = (Object[]) msg.obj;
				String shareLink = (String) objects[0];
				NetDiskFileItem item = (NetDiskFileItem) objects[1];

				if (shareLink == null || shareLink.length() == 0) {
					UICommon.showShortToast(TipType.warn, "获取附件失败", Toast.LENGTH_SHORT);
				} else {
					BigFilesInfos bigFilesInfos = new BigFilesInfos();

					bigFilesInfos.setChainUrl(shareLink);

					bigFilesInfos.setFileName(item.getName()); // 要设置文件夹的文件名称

					// The size is narrowed to int, so files of 2 GiB or more would wrap.
					bigFilesInfos.setFileSize((int)item.getFileSize());
					// The item's creation time is used for the expiry date, both here and on the
					// single BigFileInfo below.
					bigFilesInfos.setExpiredDate(item.getCreateTime());
					// 组装info信息
					ArrayList<BigFileInfo> infos = new ArrayList<BigFileInfo>();
					BigFileInfo info = new BigFileInfo();
					info.setChainUrl(shareLink);
					info.setFileName(item.getName());
					info.setFileSize((int) item.getFileSize());
					info.setExpiredDate(item.getCreateTime());
					infos.add(info);
					bigFilesInfos.setInfos(infos);

					String htmlContent = "";
					// 生成正文
					Account mAccount = new Account(NetDiskSearchActivity.this);
					mAccount.setName(userName);
					mAccount.setEmail(userEmail);
					htmlContent = MessageComposeUtil.genBigFileContents(NetDiskSearchActivity.this,
							mAccount, bigFilesInfos);

					Intent intent = new Intent(NetDiskSearchActivity.this, MessageCompose.class);
					// The body goes in html_content with an empty plain text, and the file name is
					// sent as the attachment name.
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, "");
					intent.putExtra("html_content", htmlContent);
					intent.putExtra("html_attachment_name", item.getName());
					startActivity(intent);
				}
				break;
			case NetDiskListAdapter.MSG_HAVEFILE_DOWNLOADING:
				// Shown when the adapter reports that another download is still running.
				UICommon.showShortToast(TipType.warn, "正在下载其他文件...", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A null item means a flat search result. A new adapter is built rather than refilling the old
	 * one, and the handler must be set again because it is tied to each adapter instance.
	 */
	private void initChildDir(NetDiskFileItem item, List<NetDiskFileItem> netDiskFileItems) {
		currentAdapter = new NetDiskListAdapter(this, item, netdiskFlag, netDiskFileItems);
		netDiskListView.setAdapter(currentAdapter);
		// flag 为 0 时显示“更多”按钮
		if (flag == 0) {
			currentAdapter.setShowMoreBtn(true);
		} else {
			currentAdapter.setShowMoreBtn(false);
		}
		// 给适配器设置handler
		currentAdapter.setHandler(handler);
	}

}
