/*
 * Lets the user browse folders on a net disk and save a mail attachment into the chosen one.
 * onCreate reads the attachment and account details from the launching intent and initialises the
 * net disk manager. A successful init fetches the root folder, and each folder's children are then
 * fetched in the background. Every asynchronous callback reports back through the handler, so
 * list, title and overlay changes run on the thread that created the activity. A stack of earlier
 * adapters serves as the browsing history. currentDirItem is both the upload target and the guard
 * that drops results for folders the user has already left.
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

import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;

import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISaveAttachToNetDiskListener;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PageLoadingView;
import com.suning.SNEmail.R;

import java.util.List;
import java.util.Stack;

public class SaveToNetDiskActivity extends ThinkMailBaseActivity {

    /**
     * Message codes for the handler: one loads a folder, two report failures, one shows a listing
     * and one reports a finished upload.
     */
    private static final int MSG_LOAD_DATA = 0x101;
    private static final int MSG_NETWORK_ERROR = 0x102;
    private static final int MSG_SAVE_NETDISK_ERROR = 0x103;
    private static final int MSG_SHOW_DATA = 0x104;
    private static final int MSG_SAVE_NETDISK_SUC = 0x105;

    private String url = null;
    private String fileName = null;
    /**
     * Defaults to 0 when the intent has no "fileSize" extra, and is passed unchanged to the upload
     * call.
     */
    private long fileSize = 0;
    private String userName = null;
    private String password = null;
    private String userEmail = null;
    private String serviceAddress = null;
    // 1 selects the 139 net disk, anything else the Thinkdrive
    private int netdiskFlag = 0;

    private ListView netDiskListView = null;
    private TextView submitTextView = null;
    protected LinearLayout msgTipLayout = null;

    /**
     * Adapter for the folder now on screen; it stays null until the first listing arrives.
     */
    private NetDiskListAdapter currentAdapter = null;
    /**
     * Adapters of the folders above the current one, most recent on top; its size is the browsing
     * depth below the root.
     */
    private Stack<NetDiskListAdapter> adapters = new Stack<NetDiskListAdapter>();
    /**
     * The folder being shown or loaded; uploads go here, and listings or errors for any other item
     * are ignored.
     */
    private NetDiskFileItem currentDirItem = null;
    private INetDiskManager netDiskManager = null;
    /**
     * Only chooses which success toast is shown; the backend is chosen by netdiskFlag.
     */
    private boolean is139Server = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.save_attachment_netdisk_layout);
        netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
        submitTextView = (TextView) findViewById(R.id.tv_submit);
        msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("fileName");
        fileSize = intent.getLongExtra("fileSize", 0);
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        userEmail = intent.getStringExtra("userEmail");
        serviceAddress = intent.getStringExtra("serviceAddress");
        netdiskFlag = intent.getIntExtra("netdiskFlag", 0);
        is139Server = intent.getBooleanExtra("is139Server", false);

        netDiskListView.setOnItemClickListener(onItemClickListener);
        submitTextView.setOnClickListener(onClickListener);
        netDiskManager = NetDiskFactory.getNetDiskManager();
        // The overlay stays until the root listing arrives or an error hides it.
        showLoadLayout(null);

        // Init runs asynchronously, and initListener continues with the root fetch on success.
        if (netdiskFlag == 1) {
            netDiskManager.init139NetDisk(this, userEmail, password, initListener);
        } else {
            netDiskManager.initThinkdriveNetDisk(this, serviceAddress, userEmail, password, initListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks up the folder history and only leaves the activity at the root level.
        if (adapters != null && adapters.size() > 0) {
            backToParentDir();
        } else {
            super.onBackPressed();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
            case R.id.lv_netdisk_list: {
                // Only items whose type is not 0 are opened as folders; the current adapter is
                // pushed before loading so Back or a load error can restore it.
                if (((NetDiskFileItem) currentAdapter.getList().get(position)).getType() != 0) {
                    adapters.push(currentAdapter);
                    loadDataList((NetDiskFileItem) currentAdapter.getList().get(position));
                }
                break;
            }
            default:
                break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.tv_submit: {
                saveAttachToNetDisk(url, fileName, fileSize);
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Created on the activity's thread, so callbacks from the manager or worker thread are handled
     * there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_DATA:
                loadDataList((NetDiskFileItem) msg.obj);
                break;
            case MSG_NETWORK_ERROR:
                UICommon.showShortToast(TipType.warn, com.evledex.thinkmail.R.string.innererror, 0);
                hiddenMsgLayout();
                // A failed child listing for the folder still being shown undoes the push done on
                // click, returning to its parent. Root or init failures carry no item, so they
                // only hide the overlay.
                if (msg.obj != null && msg.obj == currentDirItem && !adapters.isEmpty()) {
                    backToParentDir();
                }
                break;
            case MSG_SAVE_NETDISK_ERROR:
                UICommon.showShortToast(TipType.warn, com.evledex.thinkmail.R.string.innererror, 0);
                hiddenMsgLayout();
                break;
            case MSG_SHOW_DATA: {
                Object[] array = (Object[]) msg.obj;
                // Compares by reference. If the user went back or opened another folder while this
                // listing loaded, currentDirItem has changed and the result is dropped.
                if (array[0] == currentDirItem) {
                    initChildDir((NetDiskFileItem) array[0], (List<NetDiskFileItem>) array[1]);
                    hiddenMsgLayout();
                }
                break;
            }
            case MSG_SAVE_NETDISK_SUC:
                if (is139Server) {
                    UICommon.showShortToast(TipType.info,
                            com.evledex.thinkmail.R.string.save_attach_to_netdisk_suc, 0);
                } else {
                    UICommon.showShortToast(TipType.info,
                            com.evledex.thinkmail.R.string.save_attach_to_richinf_drive_suc, 0);
                }
                hiddenMsgLayout();
                // After a successful upload the activity closes itself.
                finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Both branches turn the root folder into MSG_LOAD_DATA, so the root is loaded through the
     * same path as any opened folder.
     */
    private void loadRootFileId() {
        if (netdiskFlag == 1) {
            netDiskManager.get139NetDiskRootFileIdAsync(this, new IGetRootFileIdListener() {

                @Override
                public void onCallbackSuc(NetDiskFileItem rootDir) {
                    Message message = new Message();
                    message.what = MSG_LOAD_DATA;
                    message.obj = rootDir;
                    handler.sendMessage(message);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        } else {
            netDiskManager.getThinkdriveNetDiskRootFileIdAsync(this, new IGetRootFileIdListener() {

                @Override
                public void onCallbackSuc(NetDiskFileItem rootDir) {
                    Message message = new Message();
                    message.what = MSG_LOAD_DATA;
                    message.obj = rootDir;
                    handler.sendMessage(message);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        }

    }

    /**
     * Sets currentDirItem before the fetch starts so the MSG_SHOW_DATA guard can match the reply
     * to this request.
     */
    private void loadDataList(final NetDiskFileItem parentItem) {
        showLoadLayout(null);
        currentDirItem = parentItem;
        initTitle(parentItem);
        // The list request is started from a worker thread; its result still returns through the
        // handler.
        new ThreadTaskObject() {
            @Override
            public void run() {
                getDirFromService(parentItem);
            }
        }.start();
    }

    private void initTitle(NetDiskFileItem parentItem) {
        // A folder without a name keeps the previous title, which is the empty title set in
        // onCreate for a nameless root.
        if (parentItem != null && parentItem.getName() != null) {
            setTitle(parentItem.getName());
        }
    }

    private void initChildDir(NetDiskFileItem parentDir, List<NetDiskFileItem> fileList) {
        currentAdapter = new NetDiskListAdapter(this, parentDir, netdiskFlag, fileList);
        // Only folders are listed, since the screen picks a destination rather than a file.
        currentAdapter.setShowFoldOnly(true);
        netDiskListView.setAdapter(currentAdapter);
    }

    private void backToParentDir() {
        // Callers must make sure the stack is not empty. onBackPressed and the error handler both
        // check before calling.
        currentAdapter = adapters.pop();
        netDiskListView.setAdapter(currentAdapter);
        // The restored adapter remembers its folder, so currentDirItem moves back with it. A
        // pending listing for the child folder is then dropped by the MSG_SHOW_DATA guard.
        currentDirItem = currentAdapter.getNetDiskFileItem();
        initTitle(currentDirItem);
        // Refreshes the cached listing instead of fetching it again.
        currentAdapter.notifyDataSetChanged();
        // Clears any overlay left by a child load the user backed out of.
        hiddenMsgLayout();
    }

    private void getDirFromService(final NetDiskFileItem parentItem) {
        if (netdiskFlag == 1) {
            netDiskManager.get139FileListAsync(this, parentItem.getId(), new IGetFileListListener() {

                @Override
                public void onCallbackSuc(List<NetDiskFileItem> fileList) {
                    Message message = new Message();
                    message.what = MSG_SHOW_DATA;
                    // The requested folder travels with its listing so the handler can tell
                    // whether it is still current.
                    message.obj = new Object[] { parentItem, fileList };
                    handler.sendMessage(message);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
                    // The failed folder is attached so the handler pops back only when the failure
                    // concerns the folder being shown.
                    handler.sendMessage(handler.obtainMessage(MSG_NETWORK_ERROR, parentItem));
                }
            });
        } else {
            netDiskManager.getThinkdriveFileListAsync(this, parentItem.getId(), new IGetFileListListener() {

                @Override
                public void onCallbackSuc(List<NetDiskFileItem> fileList) {
                    Message message = new Message();
                    message.what = MSG_SHOW_DATA;
                    message.obj = new Object[] { parentItem, fileList };
                    handler.sendMessage(message);
                }

                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
                    handler.sendMessage(handler.obtainMessage(MSG_NETWORK_ERROR, parentItem));
                }
            });
        }
    }

    private void saveAttachToNetDisk(String url, String fileName, long fileSize) {
        // Before the root listing arrives there is no target folder, so a submit only shows the
        // error toast.
        if (currentDirItem == null) {
            handler.sendEmptyMessage(MSG_SAVE_NETDISK_ERROR);
            return;
        }
        // The overlay gets a fixed text title while uploading; the handler removes it on either
        // result.
        showLoadLayout("正在上传...");
        if (netdiskFlag == 1) {
            netDiskManager.saveMailAttachTo139NetDisk(this, url, fileName, fileSize, currentDirItem.getId(),
                    new ISaveAttachToNetDiskListener() {

                        @Override
                        public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String errorMsg) {
                            if (isSuc) {
                                handler.sendEmptyMessage(MSG_SAVE_NETDISK_SUC);
                            } else {
                                handler.sendEmptyMessage(MSG_SAVE_NETDISK_ERROR);
                            }
                        }
                    });
        } else {
            // Thinkdrive expects the local part of the mail address as user id
            String userId = null;
            if (userEmail != null) {
                // If '@' is at index 4, the first four characters become the user id. A value
                // starting with '@' or without one leaves userId null, and null is passed on as
                // is.
                int pos = userEmail.indexOf("@");
                if (pos > 0) {
                    userId = userEmail.substring(0, pos);
                }
            }
            netDiskManager.saveMailAttachToThinkdrive(this, url, fileName, fileSize, currentDirItem.getId(), userId,
                    new ISaveAttachToNetDiskListener() {

                        @Override
                        public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String errorMsg) {
                            if (isSuc) {
                                handler.sendEmptyMessage(MSG_SAVE_NETDISK_SUC);
                            } else {
                                handler.sendEmptyMessage(MSG_SAVE_NETDISK_ERROR);
                            }
                        }
                    });
        }

    }

    /**
     * Runs once per init; success starts the root fetch, and failure only shows the error toast
     * and hides the overlay.
     */
    private IInitListener initListener = new IInitListener() {

        @Override
        public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String errorMsg) {
            if (isSuc) {
                loadRootFileId();
            } else {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    };

    protected void showLoadLayout(String title) {
        // A null title is shown as empty text.
        if (title == null) {
            title = "";
        }
        PageLoadingView loadingView = new PageLoadingView(this);
        loadingView.setTitle(title);
        // Old content is removed first, so repeated calls never stack loading views.
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.VISIBLE);
        msgTipLayout.addView(loadingView);
    }

    protected void hiddenMsgLayout() {
        // Used after every result, success or failure, so the overlay never outlives a request the
        // handler has seen.
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.GONE);
    }

}
