package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Lists one folder, folders first and then by name: a local folder (path = its absolute path) in
 * the local modes, a folder of the account's Thinkdrive (path = its id, "-1" the root) in the drive
 * modes. A null result means the folder could not be listed.
 */
public class FileLoader extends AsyncTaskLoader<List<CustomFile>> {

    private static final String DRIVE_TYPE = "1";

    private final String path;
    private final int mode;
    private final String email;
    private final String storeurl;
    private List<CustomFile> files;

    public FileLoader(Context context, String path, int mode, String email, String storeurl) {
        super(context);
        this.path = path;
        this.mode = mode;
        this.email = email;
        this.storeurl = storeurl;
    }

    @Override
    protected void onStartLoading() {
        if (files != null) {
            deliverResult(files);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<CustomFile> data) {
        files = data;
        super.deliverResult(data);
    }

    @Override
    public List<CustomFile> loadInBackground() {
        List<CustomFile> list = mode == FileChooserActivity.MODE_SAVE_FILE_TO_DRIVE
                || mode == FileChooserActivity.MODE_CHOOSE_FILE_FROM_DRIVE ? listDrive() : listLocal();
        if (list != null) {
            Collections.sort(list, new Comparator<CustomFile>() {
                @Override
                public int compare(CustomFile lhs, CustomFile rhs) {
                    if (lhs.isDirectory() != rhs.isDirectory()) {
                        return lhs.isDirectory() ? -1 : 1;
                    }
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
        return list;
    }

    private List<CustomFile> listLocal() {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return null;
        }
        List<CustomFile> list = new ArrayList<CustomFile>();
        for (File child : children) {
            if (!child.isHidden()) {
                list.add(new CustomFile(child.getAbsolutePath(), child.getName(), child.isDirectory() ? 0 : 1));
            }
        }
        return list;
    }

    /** Signs in to the Thinkdrive at the account's server and waits for the folder's entries. */
    private List<CustomFile> listDrive() {
        final INetDiskManager manager = NetDiskFactory.getNetDiskManager();
        final Context context = getContext();
        final CountDownLatch done = new CountDownLatch(1);
        final List<List<NetDiskFileItem>> result = new ArrayList<List<NetDiskFileItem>>();
        final IGetFileListListener listListener = new IGetFileListListener() {
            @Override
            public void onCallbackSuc(List<NetDiskFileItem> list) {
                result.add(list);
                done.countDown();
            }

            @Override
            public void onCallbackFail(NetDiskErrorCode errCode, String errorMsg) {
                done.countDown();
            }
        };
        Account account = LibCommon.getAccount(context, email);
        Uri store = storeurl == null ? null : Uri.parse(storeurl);
        if (account == null || store == null || store.getScheme() == null) {
            return null;
        }
        String driveUrl = NetDiskManager.getFullUrl(store.getScheme() + "://" + store.getEncodedAuthority(),
                NetDiskManager.URL_SUB_PATH);
        manager.initThinkdriveNetDisk(context, driveUrl, email, account.getPassword(), new IInitListener() {
            @Override
            public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String msg) {
                if (!isSuc) {
                    done.countDown();
                } else if ("-1".equals(path)) {
                    manager.getThinkdriveNetDiskRootFileIdAsync(context, new IGetRootFileIdListener() {
                        @Override
                        public void onCallbackSuc(NetDiskFileItem root) {
                            manager.getThinkdriveFileListAsync(context, root.getId(), listListener);
                        }

                        @Override
                        public void onCallbackFail(NetDiskErrorCode errCode, String errorMsg) {
                            done.countDown();
                        }
                    });
                } else {
                    manager.getThinkdriveFileListAsync(context, path, listListener);
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            return null;
        }
        if (result.isEmpty()) {
            return null;
        }
        List<CustomFile> list = new ArrayList<CustomFile>();
        for (NetDiskFileItem item : result.get(0)) {
            CustomFile file = new CustomFile(item.getId(), item.getName(), item.getType() == 1 ? 0 : 1, DRIVE_TYPE);
            file.setVersion((int) item.getFileVersion());
            file.setSize((int) item.getFileSize());
            list.add(file);
        }
        return list;
    }
}
