/*
 * Lets the user browse a net-disk folder tree on one of two backends, chosen by the netdiskFlag
 * extra, and either act on files or pick one and return its share link to the caller. onCreate
 * reads the account extras, registers for download events and initialises the backend; the init
 * callback then loads either the folder named by parentFileId or the root. Each folder listing is
 * fetched on a worker task and delivered to the handler, which builds a fresh adapter for it.
 * Entering a folder pushes the current adapter on a stack and back pops it, so parent listings are
 * restored without refetching. Download callbacks become handler messages that update the progress
 * ring on the matching visible row.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.MessageComposeUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.evledex.thinkmail.ui.view.PageLoadingView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NetDiskActivity extends ThinkMailBaseActivity {
    private ListView netDiskListView = null;
    private TextView submitTextView = null;
    protected LinearLayout msgTipLayout = null;

    private NetDiskListAdapter currentAdapter = null;
    /**
     * Adapters of the folders above the current one, innermost on top; its size is the depth below
     * the starting folder, and back leaves the activity only when it is empty.
     */
    private Stack<NetDiskListAdapter> adapters = new Stack<NetDiskListAdapter>();
    /**
     * Folder whose listing is being loaded or shown; MSG_SHOW_DATA and MSG_NETWORK_ERROR compare
     * against it by reference to ignore replies for folders the user has already left.
     */
    private NetDiskFileItem currentDirItem = null;

    private INetDiskManager netDiskManager = null;// 网盘管理器
    private IFileTransferManager fileTransferManager = null;

    private String userName = null;
    private String userEmail = null;
    private String password = null;
    private String serviceAddress = null;
    /**
     * When the launching intent gives parentFileId, browsing starts at that folder instead of the
     * backend root, and parentFileName becomes its title.
     */
    private String parentFileId = null;
    private String parentFileName = null;

    /**
     * 0 opens tapped files and shows the adapter's more button; 1 makes a tapped file return its
     * share link as the activity result.
     */
    private int flag = 0;// 用于标识从哪个界面跳转进来
    /**
     * 1 selects the 139 backend calls throughout; any other value selects the Thinkdrive calls,
     * which also need serviceAddress.
     */
    private int netdiskFlag = 0;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            switch (parent.getId()) {
                case R.id.lv_netdisk_list:

                    // Type 0 marks a file; every other type is treated as a folder and opened.
                    // With a flag other than 0 or 1, tapping a file does nothing.
                    if (currentAdapter.getList().get(position).getType() == 0) {
                        if (flag == 0) {
                            openFile(currentAdapter.getList().get(position));
                        } else if (flag == 1) {
                            returnFileInfo(currentAdapter.getList().get(position));

                        }
                    } else {

                        // Pushed before loading so that back, or a failed load of the child
                        // folder, returns to this listing.
                        adapters.push(currentAdapter);
                        loadDataList(currentAdapter.getList().get(position));
                    }
                    break;
            }
        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    /**
     * Each transfer event is posted to the handler with the download id as obj, so the view
     * updates run on the handler's thread rather than the caller's.
     */
    private IDownloadListener downloadListener = new IDownloadListener() {

        @Override
        public void onStartDownload(int downloadId) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_START;
            msg.obj = downloadId;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloading(int downloadId, long downloadedSize, long totalSize) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOADING;
            msg.obj = downloadId;
            // Percent done is computed in long arithmetic before the int cast, e.g. 512000 of
            // 2048000 bytes gives 51200000 / 2048000 = 25; a zero total reports 0 instead of
            // dividing by zero.
            msg.arg1 = totalSize != 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadSuccess(int downloadId) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_SUC;
            msg.obj = downloadId;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadFail(int downloadId, int errorCode, String errorMessage) {
            Message message = new Message();
            message.what = MSG_DOWNLOAD_FAIL;
            message.obj = downloadId;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadPause(int downloadId) {
            Message msg = new Message();
            // A pause reuses the start message, whose handler redraws the ring from the stored
            // transferred size rather than from a value in the message.
            msg.what = MSG_DOWNLOAD_START;
            msg.obj = downloadId;
            handler.sendMessage(msg);
        }
    };

    /**
     * These codes share one switch with NetDiskListAdapter's message codes, so new values must not
     * equal those.
     */
    private static final int MSG_NETWORK_ERROR = 4097;
    private static final int MSG_LOAD_DATA = 258;
    private static final int MSG_SHOW_DATA = 259;
    private static final int MSG_DOWNLOADING = 260;
    private static final int MSG_DOWNLOAD_SUC = 261;
    private static final int MSG_DOWNLOAD_FAIL = 262;
    private static final int MSG_DOWNLOAD_START = 263;

    /**
     * Created without a Looper, so it is bound to the thread constructing the activity, the main
     * thread; every case below runs there, where views may be touched.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case MSG_LOAD_DATA:

                    // Starts loading the folder produced by init or by the root lookup.
                    loadDataList((NetDiskFileItem) msg.obj);
                    break;

                case MSG_SHOW_DATA: {
                    Object[] objs = (Object[]) msg.obj;
                    // A list for a directory that is no longer current is dropped.
                    if (objs[0] != currentDirItem) {
                        break;
                    }
                    // Replaces the list with a new adapter; the previous one stays reachable only
                    // if an item click pushed it onto the stack.
                    initChildDir((NetDiskFileItem) objs[0], (List<NetDiskFileItem>) objs[1]);
                    hiddenMsgLayout();
                    break;

                }

                case MSG_NETWORK_ERROR:
                    UICommon.showShortToast(TipType.warn, com.evledex.thinkmail.R.string.innererror, 0);
                    hiddenMsgLayout();
                    // Only a failed listing carries its folder as obj; if that folder is still
                    // current and was entered from a parent, the parent listing is restored. Init,
                    // root and share-link failures send no obj and only toast.
                    if (msg.obj != null && msg.obj == currentDirItem && !adapters.isEmpty()) {
                        backToParentDir();
                    }
                    break;

                // Posted by the adapter with {share url, item}; a null or empty url means the link
                // could not be obtained, and no compose screen opens.
                case NetDiskListAdapter.MSG_SEND_WITH_ATTACHMENT_SUC: {
                    Object[] objs = (Object[]) msg.obj;
                    String chainUrl = (String) objs[0];
                    NetDiskFileItem netDiskFileItem = (NetDiskFileItem) objs[1];
                    if (chainUrl == null || chainUrl.length() == 0) {
                        UICommon.showShortToast(TipType.warn, "获取附件失败", 0);
                    } else {
                        // The same name, size and link go into both the summary and its single
                        // entry; the item's creation time fills the expiry field.
                        BigFilesInfos bigFilesInfos = new BigFilesInfos();
                        bigFilesInfos.setChainUrl(chainUrl);
                        bigFilesInfos.setFileName(netDiskFileItem.getName());
                        bigFilesInfos.setFileSize((int) netDiskFileItem.getFileSize());
                        bigFilesInfos.setExpiredDate(netDiskFileItem.getCreateTime());

                        ArrayList<BigFileInfo> arrInfos = new ArrayList<BigFileInfo>();
                        BigFileInfo bigFileInfo = new BigFileInfo();
                        bigFileInfo.setChainUrl(chainUrl);
                        bigFileInfo.setFileName(netDiskFileItem.getName());
                        bigFileInfo.setFileSize((int) netDiskFileItem.getFileSize());
                        bigFileInfo.setExpiredDate(netDiskFileItem.getCreateTime());
                        arrInfos.add(bigFileInfo);

                        bigFilesInfos.setInfos(arrInfos);

                        final Account account = new Account(NetDiskActivity.this);
                        account.setName(userName);
                        account.setEmail(userEmail);

                        String content = "";
                        // The generated HTML body, built with an Account holding the intent's name
                        // and email, is handed to the compose screen together with the attachment
                        // name and size.
                        content = MessageComposeUtil.genBigFileContents(NetDiskActivity.this, account, bigFilesInfos);

                        Intent intent = new Intent(NetDiskActivity.this, MessageCompose.class);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.putExtra("html_content", content);
                        intent.putExtra("html_attachment_name", netDiskFileItem.getName());
                        intent.putExtra("html_attachment_size", netDiskFileItem.getFileSize());
                        startActivity(intent);

                    }

                    break;
                }

                // The adapter posts this when a new download is refused because another file is
                // still downloading.
                case NetDiskListAdapter.MSG_HAVEFILE_DOWNLOADING:
                    UICommon.showShortToast(TipType.warn, "正在下载其他文件...", 0);
                    break;
                case MSG_DOWNLOADING:
                    // Looks up the transfer to learn its file id, then scans only the rows
                    // currently on screen; each row's item is read from the tag on its name text.
                    // Rows scrolled off screen are not updated here.
                    FileTransfer transfer = fileTransferManager.findTransferInfoById((Integer) msg.obj);
                    int childDownCount = netDiskListView.getChildCount();
                    for (int i = 0; i < childDownCount; i++) {
                        View childView = netDiskListView.getChildAt(i);
                        TextView foldTextView = (TextView) childView.findViewById(R.id.fold_name_text);
                        NetDiskFileItem v = (NetDiskFileItem) foldTextView.getTag();
                        if (v != null && v.getId().equals(transfer.getFileId())) {
                            CircleProgressView progressBar = (CircleProgressView) childView.findViewById(R.id.cp_img);
                            // Below 100 the ring is shown, at 100 or more it is hidden, and the
                            // value is applied either way; a negative value leaves visibility as
                            // it was.
                            if (msg.arg1 >= 0 && msg.arg1 < 100) {
                                progressBar.setVisibility(View.VISIBLE);
                            } else if (msg.arg1 >= 100) {
                                progressBar.setVisibility(View.GONE);
                            }
                            progressBar.progress(msg.arg1);
                            break;
                        }
                    }
                    break;
                case MSG_DOWNLOAD_SUC:
                    FileTransfer transfer1 = fileTransferManager.findTransferInfoById((Integer) msg.obj);
                    int childPerCount = netDiskListView.getChildCount();
                    for (int i = 0; i < childPerCount; i++) {
                        View childView = netDiskListView.getChildAt(i);
                        TextView foldTextView = (TextView) childView.findViewById(R.id.fold_name_text);
                        NetDiskFileItem v = (NetDiskFileItem) foldTextView.getTag();
                        if (v != null && v.getId().equals(transfer1.getFileId())) {
                            CircleProgressView progressBar = (CircleProgressView) childView.findViewById(R.id.cp_img);
                            progressBar.setVisibility(View.GONE);
                            progressBar.progress(100);
                            break;
                        }
                    }
                    // Besides the visible ring, the adapter is told which download id finished.
                    if (currentAdapter != null) {
                        currentAdapter.downloadSuc((Integer) msg.obj);
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    FileTransfer transfer2 = fileTransferManager.findTransferInfoById((Integer) msg.obj);
                    int childErrorCount = netDiskListView.getChildCount();
                    for (int i = 0; i < childErrorCount; i++) {
                        View childView = netDiskListView.getChildAt(i);
                        TextView foldTextView = (TextView) childView.findViewById(R.id.fold_name_text);
                        NetDiskFileItem v = (NetDiskFileItem) foldTextView.getTag();
                        if (v != null && v.getId().equals(transfer2.getFileId())) {
                            CircleProgressView progressBar = (CircleProgressView) childView.findViewById(R.id.cp_img);
                            progressBar.setVisibility(View.GONE);
                            // The failure toast appears only when the failing file's row is
                            // visible.
                            UICommon.showShortToast(TipType.warn, "文件下载失败!", 0);
                            break;
                        }
                    }
                    break;
                case MSG_DOWNLOAD_START:
                    FileTransfer transfer3 = fileTransferManager.findTransferInfoById((Integer) msg.obj);
                    int childStartCount = netDiskListView.getChildCount();
                    for (int i = 0; i < childStartCount; i++) {
                        View childView = netDiskListView.getChildAt(i);
                        TextView foldTextView = (TextView) childView.findViewById(R.id.fold_name_text);
                        NetDiskFileItem v = (NetDiskFileItem) foldTextView.getTag();
                        if (v != null && v.getId().equals(transfer3.getFileId())) {

                            CircleProgressView progressBar = (CircleProgressView) childView.findViewById(R.id.cp_img);
                            progressBar.setVisibility(View.VISIBLE);
                            // Recomputes the percent from the stored transfer, e.g. 300 of 1200
                            // bytes gives 30000 / 1200 = 25; a zero size shows 0.
                            if (transfer3.getFileSize() != 0) {
                                progressBar.progress((int) (transfer3.getTransferedSize() * 100 / transfer3.getFileSize()));
                            } else {
                                progressBar.progress(0);
                            }
                            break;
                        }
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Init success continues with either the given start folder or a root lookup; failure posts an
     * error with no folder, so nothing is popped.
     */
    private IInitListener initListener = new IInitListener() {

        @Override
        public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String msg) {
            if (isSuc) {
                if (parentFileId != null) {
                    // Builds a folder item of type 1 for the start id; only id, type and name are
                    // set, which is what the listing call and the title read.
                    NetDiskFileItem netDiskFileItem = new NetDiskFileItem();
                    netDiskFileItem.setId(parentFileId);
                    netDiskFileItem.setType(1);
                    netDiskFileItem.setName(parentFileName);

                    Message message = new Message();
                    message.what = MSG_LOAD_DATA;
                    message.obj = netDiskFileItem;
                    handler.sendMessage(message);
                } else {
                    loadRootFileId();
                }
            } else {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title stays blank until a folder with a name is loaded.
        setTitle("");
        setContentView(R.layout.netdisk_layout);

        netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
        submitTextView = (TextView) findViewById(R.id.tv_submit);
        msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);
        // Missing int extras default to 0, meaning file-opening mode and the Thinkdrive backend.
        flag = getIntent().getIntExtra("flag", 0);
        netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);

        userName = getIntent().getStringExtra("userName");
        userEmail = getIntent().getStringExtra("userEmail");
        password = getIntent().getStringExtra("password");
        serviceAddress = getIntent().getStringExtra("serviceAddress");
        // parentFileId may be absent; the init callback then looks up the root instead.
        parentFileId = getIntent().getStringExtra("parentFileId");
        parentFileName = getIntent().getStringExtra("parentFileName");

        netDiskListView.setOnItemClickListener(onItemClickListener);

        submitTextView.setOnClickListener(onClickListener);
        submitTextView.setVisibility(View.GONE);

        // The listener is registered here and removed in onDestroy, so the manager stops calling
        // into this activity once it is destroyed.
        fileTransferManager = FileTransferFactory.getFileTransferManager();
        fileTransferManager.setDbPath(this, null);
        fileTransferManager.addDownloadListener(downloadListener);

        // The loading view stays until a listing is shown or an error hides it.
        showLoadLayout(null);

        // 初始化网盘管理器
        netDiskManager = NetDiskFactory.getNetDiskManager();
        // 初始化网盘管理器
        if (netdiskFlag == 1) {
            // 139 init needs only email and password; Thinkdrive also needs the service address.
            // Both report through initListener.
            netDiskManager.init139NetDisk(this, userEmail, password, initListener);
        } else {
            netDiskManager.initThinkdriveNetDisk(this, serviceAddress, userEmail, password, initListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks up one folder at a time; only at the starting folder does it leave, sliding
        // out to the right.
        if (adapters != null && adapters.size() > 0) {
            backToParentDir();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.out_to_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.netdisk_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Search opens only when the current folder has items; it receives this folder's
                // items plus the account and mode extras, and the cast requires the adapter's list
                // to be an ArrayList.
                if (currentAdapter != null && currentAdapter.getList() != null && currentAdapter.getList().size() > 0) {
                    Intent intent = new Intent(NetDiskActivity.this, NetDiskSearchActivity.class);
                    ArrayList<NetDiskFileItem> list = (ArrayList<NetDiskFileItem>) currentAdapter.getList();
                    intent.putExtra("userName", userName);
                    intent.putExtra("userEmail", userEmail);
                    intent.putExtra("password", password);
                    intent.putExtra("flag", flag);
                    intent.putExtra("netdiskFlag", netdiskFlag);
                    intent.putExtra("serviceAddress", serviceAddress);

                    intent.putParcelableArrayListExtra("items", list);
                    startActivity(intent);

                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        fileTransferManager.removeDownloadListener(downloadListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens started from the adapter are forwarded to it; super is not called.
        if (currentAdapter != null) {
            currentAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 获取根目录，成功后加载其数据列表.
     */
    private void loadRootFileId() {
        // Both backends answer with the root folder item, which is posted for loading; a failure
        // posts an error without a folder.
        if (netdiskFlag == 1) {
            netDiskManager.get139NetDiskRootFileIdAsync(this, new IGetRootFileIdListener() {
                @Override
                public void onCallbackSuc(NetDiskFileItem netDiskFileItem) {
                    Message msg = new Message();
                    msg.what = MSG_LOAD_DATA;
                    msg.obj = netDiskFileItem;
                    handler.sendMessage(msg);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        } else {
            netDiskManager.getThinkdriveNetDiskRootFileIdAsync(this, new IGetRootFileIdListener() {
                @Override
                public void onCallbackSuc(NetDiskFileItem netDiskFileItem) {
                    Message msg = new Message();
                    msg.what = MSG_LOAD_DATA;
                    msg.obj = netDiskFileItem;
                    handler.sendMessage(msg);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        }

    }

    /**
     * Marks the folder current and sets the title before the fetch starts, so a reply for an
     * earlier folder no longer matches currentDirItem. The network call is started from a
     * ThreadTaskObject and its result comes back through the handler.
     */
    private void loadDataList(final NetDiskFileItem parentItem) {
        showLoadLayout(null);
        currentDirItem = parentItem;
        initTitle(parentItem);
        ThreadTaskObject task = new ThreadTaskObject() {

            @Override
            public void run() {
                getDirFromService(parentItem);
            }

        };
        task.start();
    }

    private void initTitle(NetDiskFileItem parentItem) {
        // A folder without a name leaves the previous title in place.
        if (parentItem != null && parentItem.getName() != null) {
            setTitle(parentItem.getName());
        }
    }

    /**
     * Each listing gets a new adapter bound to its folder, so backToParentDir can later read the
     * folder back from it. The more button is shown only when flag is 0, and the handler lets the
     * adapter post send and already-downloading messages here.
     */
    private void initChildDir(NetDiskFileItem parentItem, List<NetDiskFileItem> list) {
        currentAdapter = new NetDiskListAdapter(NetDiskActivity.this, parentItem, netdiskFlag, list);
        netDiskListView.setAdapter(currentAdapter);
        if (flag == 0) {
            currentAdapter.setShowMoreBtn(true);
        } else {
            currentAdapter.setShowMoreBtn(false);
        }
        currentAdapter.setHandler(handler);
    }

    /**
     * Callers check that the stack is not empty first. Restoring currentDirItem from the popped
     * adapter makes any late reply for the abandoned child fail the reference check, and the
     * adapter's existing list is redisplayed without a new fetch.
     */
    private void backToParentDir() {
        currentAdapter = adapters.pop();
        netDiskListView.setAdapter(currentAdapter);

        currentDirItem = currentAdapter.getNetDiskFileItem();
        initTitle(currentDirItem);

        currentAdapter.notifyDataSetChanged();
        hiddenMsgLayout();
    }

    private void getDirFromService(final NetDiskFileItem parentItem) {
        if (netdiskFlag == 1) {
            // Each reply carries the requested folder item so the handler can tell which folder it
            // belongs to; failures send that item as obj for the same check.
            netDiskManager.get139FileListAsync(NetDiskActivity.this, parentItem.getId(), new IGetFileListListener() {
                @Override
                public void onCallbackSuc(List<NetDiskFileItem> list) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_DATA;
                    msg.obj = new Object[]{parentItem, list};
                    handler.sendMessage(msg);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendMessage(handler.obtainMessage(MSG_NETWORK_ERROR, parentItem));
                }
            });
        } else {
            netDiskManager.getThinkdriveFileListAsync(NetDiskActivity.this, parentItem.getId(), new IGetFileListListener() {

                @Override
                public void onCallbackSuc(List<NetDiskFileItem> list) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_DATA;
                    msg.obj = new Object[]{parentItem, list};
                    handler.sendMessage(msg);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendMessage(handler.obtainMessage(MSG_NETWORK_ERROR, parentItem));
                }
            });
        }

    }

    protected void showLoadLayout(String title) {
        // A null title is shown as empty.
        if (title == null) {
            title = "";
        }
        PageLoadingView loadingView = new PageLoadingView(this);
        loadingView.setTitle(title);
        // Any previous tip view is removed so only one loading view is shown at a time.
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.VISIBLE);
        msgTipLayout.addView(loadingView);
    }

    protected void hiddenMsgLayout() {
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.GONE);
    }

    private void openFile(NetDiskFileItem netDiskFileItem) {
    }

    private void returnFileInfo(final NetDiskFileItem item) {

        // On success the share link and the item are returned as RESULT_OK and the screen closes;
        // a failure only toasts and stays. The Thinkdrive call also needs the file version.
        if (netdiskFlag == 1) {
            netDiskManager.get139OutLink(NetDiskActivity.this, item.getId(), item.getName(), new IGetOutLinkListener() {

                @Override
                public void onCallbackSuc(String outLink) {
                    Intent intent = new Intent();
                    intent.putExtra("url", outLink);
                    intent.putExtra("item", item);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }
                }
            });
        } else {

            netDiskManager.getThinkdriveOutLink(NetDiskActivity.this, item.getId(), item.getFileVersion(), item.getName(), new IGetOutLinkListener() {

                @Override
                public void onCallbackSuc(String outLink) {
                    Intent intent = new Intent();
                    intent.putExtra("url", outLink);
                    intent.putExtra("item", item);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }
                }
            });
        }

    }
}
