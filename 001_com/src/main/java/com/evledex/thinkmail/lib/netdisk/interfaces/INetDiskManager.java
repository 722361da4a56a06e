/*
 * Declares net disk operations against two backends, one named with 139 and one named Thinkdrive.
 * Each backend has sid retrieval, folder and file listing, saving a mail attachment, outbound
 * links, download URLs, root folder id and an init step. Methods that take a listener report
 * through callbacks, while the ByPage methods return a list directly to the caller.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.List;

/**
 * 网盘功能
 * 1.获取网盘sid
 * 2.获取网盘文件/文件夹列表
 * 3.保存邮件附件到网盘
 * 4.获取用户网盘根目录fileId
 */
public interface INetDiskManager {

    /**
     * Delivers the sid and rmKey through ISidCheckListener.checkCallback. NetDiskSyncManager sends
     * no request when the sid is null.
     */
    void get139Sid(Context context, ISidCheckListener isidCheckListener);

    void get139DirListAsync(Context context, String content, IGetFileListListener listener);

    void get139FileListAsync(Context context, String content, IGetFileListListener listener);

    void search139FileAsync(Context context, String content, IGetFileListListener listener);

    List<NetDiskFileItem> get139DirsByPage(Context context, String url, String jsonParams, int pageNum, int pageSize);

    List<NetDiskFileItem> get139FileListByPage(Context context, String url, String jsonParams, int pageNum, int pageSize);

    List<NetDiskFileItem> search139FileByPage(Context context, String url, String jsonParams, int pageNum, int pageSize);

    void saveMailAttachTo139NetDisk(Context context, String attachId, String fileId, long fileSize,
                                    String fileName, ISaveAttachToNetDiskListener listener);

    void get139OutLink(Context context, String fileId, String fileName, IGetOutLinkListener listener);

    void get139NetDiskFileDownloadUrlAsync(final Context context, final String url, final IGetDownloadUrlListener listener);

    void get139NetDiskRootFileIdAsync(Context context, IGetRootFileIdListener listener);

    void init139NetDisk(Context context, String account, String sid, IInitListener listener);

    /**
     * Takes a response code and summary from a rejected call. NetDiskSyncManager passes a null
     * code here for 139 responses whose code is not S_OK.
     */
    void check139Sid(String code, String summary);

    /**
     * Same inputs as check139Sid but returns a boolean.
     */
    boolean checkThinkdriveSid(String code, String summary);

    void getThinkdriveSid(Context context, ISidCheckListener listener);

    List<NetDiskFileItem> getThinkdriveFileListByPage(Context context, String parentFileId, String fileNameLike, int pageNum, int pageSize);

    void getThinkdriveFileListAsync(Context context, String parentFileId, IGetFileListListener listener);

    void saveMailAttachToThinkdrive(Context context, String attachId, String usn, long auditDate,
                                    String targetFileId, String targetUsn, ISaveAttachToNetDiskListener listener);

    void getThinkdriveOutLink(Context context, String fileId, long usn, String name, IGetOutLinkListener listener);

    void getThinkdriveFileDownloadUrlAsync(Context context, String outLink, long usn, String lastModifyTime,
                                           IGetDownloadUrlListener listener);

    void getThinkdriveNetDiskRootFileIdAsync(Context context, IGetRootFileIdListener listener);


    /**
     * Unlike init139NetDisk, this also takes an rmKey. NetDiskSyncManager sends the rmKey from
     * getThinkdriveSid as the RMKEY header on Thinkdrive list requests.
     */
    void initThinkdriveNetDisk(Context context, String account, String sid, String rmKey, IInitListener listener);
}
