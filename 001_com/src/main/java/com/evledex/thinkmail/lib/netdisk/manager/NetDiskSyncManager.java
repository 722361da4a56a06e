/*
 * Turns asynchronous net disk calls into blocking ones that each return one page of items. Each
 * method resets the shared fields requestDataFinish and pageItems and asks netDiskManager for a
 * sid; only once the sid callback fires does it send the HTTP request. The response callback
 * converts server entries into NetDiskFileItem objects in pageItems and then sets
 * requestDataFinish. Meanwhile the calling thread polls that flag every 500 ms and returns
 * pageItems once it is set. Because the three methods share both fields, one instance must run one
 * call at a time, and the caller must be a thread that may block.
 */
package com.evledex.thinkmail.lib.netdisk.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISidCheckListener;
import com.evledex.thinkmail.lib.netdisk.request.GetUserDiskFileListReq;
import com.evledex.thinkmail.lib.netdisk.response.FileListPageRsp;
import com.evledex.thinkmail.lib.netdisk.response.GetUserDiskFileListRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步操作转同步操作
 */
public class NetDiskSyncManager {

    /**
     * Supplies the sid lookups and the sid checks that run after a response whose code is not
     * S_OK.
     */
    private INetDiskManager netDiskManager = NetDiskFactory.getNetDiskManager();
    /**
     * Written by the callback thread and read by the polling loop. volatile makes the callback's
     * write visible to the waiting thread.
     */
    private volatile boolean requestDataFinish = false;//数据是否已加载完成
    /**
     * Result of the call in progress: a fresh empty list at start, filled by the response
     * callback, or set to null on failure.
     */
    private List<NetDiskFileItem> pageItems = null;//分页数据

    /**
     * 请求移动网盘文件夹列表
     *
     * @param apiUrl   请求地址
     * @param content  请求参数
     * @param pageNum  页号
     * @param pageSize 每页大小
     */
    public List<NetDiskFileItem> get139DirsByPage(final Context context, final String apiUrl, final String content,
                                                  final int pageNum, final int pageSize) {
        // Reset before anything starts, so a true left over from an earlier call cannot end this
        // call's wait at once.
        requestDataFinish = false;
        // Stays empty when the sid is null, the server code is not S_OK, or the page lies past the
        // end.
        pageItems = new ArrayList<NetDiskFileItem>();
        netDiskManager.get139Sid(context, new ISidCheckListener() {

            @Override
            public void checkCallback(final String sid, final String rmKey) {

                if (sid != null) {

                    // content is a format string whose placeholder takes the page number. For
                    // example, content {"page":%d} with pageNum 2 gives {"page":2}. pageSize is
                    // not put into the request and is used only in the range check below.
                    final String req = String.format(content, pageNum);

                    AsyncHttpUtil.simplePostRequest(context, apiUrl, req, new ISimpleHttpRequestListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String responseInfo) {

                            try {
                                Gson gson = new Gson();
                                // Malformed JSON throws and is caught below. A null response gives
                                // a null rsp, whose getCode call throws and is also caught, so
                                // both cases return null.
                                FileListPageRsp rsp = gson.fromJson(responseInfo, FileListPageRsp.class);

                                if ("S_OK".equals(rsp.getCode())) {
                                    if (rsp.getVar() != null) {
                                        int dirCount = rsp.getVar().getDirectoryCount();
                                        rsp.getVar().getFileCount();
                                        int totalSize = rsp.getVar().getTotalSize();

                                        FileListPageRsp.FileListPageItem[] items = rsp.getVar().getFiles();

                                        // Adds items only if the page starts before totalSize.
                                        // With pageSize 20 and pageNum 3, the page starts at 40: a
                                        // totalSize of 45 passes, but a totalSize of 40 fails and
                                        // leaves the list empty.
                                        if ((pageNum - 1) * pageSize < totalSize) {//还要取下一页

                                            // When the server reports no directories, nothing is
                                            // added even if files are present.
                                            if (dirCount != 0) {//有文件夹而且还没取完文件夹的情况下

                                                if (items != null && items.length > 0) {

                                                    for (FileListPageRsp.FileListPageItem item : items) {

                                                        // Files are skipped; type 1 marks an entry as a
                                                        // folder.
                                                        if ("directory".equals(item.getType())) {//仅显示文件夹

                                                            NetDiskFileItem netDiskFileItem = new NetDiskFileItem();
                                                            netDiskFileItem.setId(item.getId());
                                                            netDiskFileItem.setType(1);
                                                            netDiskFileItem.setName(item.getName());
                                                            netDiskFileItem.setCreateTime(item.getCreateTime());
                                                            pageItems.add(netDiskFileItem);

                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    }
                            } else {

                                // A rejected code leaves pageItems as the empty list. The sid
                                // check gets a null code and only the summary.
                                netDiskManager.check139Sid(null, rsp.getSummary());
                            }
                            } catch (Exception e) {
                                // Any exception drops the partial results, so the caller gets null
                                // rather than a half-filled page.
                                pageItems = null;
                            }

                            // Set last, after pageItems holds its final value, so the poller never
                            // returns a list still being filled.
                            requestDataFinish = true;
                        }

                        @Override
                        public void onFailed(int httpErrCode, String errorDetail) {

                            // An HTTP failure yields null, unlike a rejected server code, which
                            // yields an empty list.
                            pageItems = null;
                            requestDataFinish = true;
                        }
                    });
                } else {

                    // No sid means no request; the caller gets the empty list made at the start.
                    requestDataFinish = true;
                }
            }
        });

        // Checks the flag every 500 ms, so a call takes at least that long even when the callback
        // is immediate. There is no timeout: the loop ends only when a callback sets the flag or
        // the thread is interrupted.
        while (true) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt status so callers further up can still see it, then gives
                // up with null.
                Thread.currentThread().interrupt();
                return null;
            }

            if (requestDataFinish) {

                // Null means interruption, HTTP failure or a parse error. An empty list means no
                // sid, a rejected code or a page past the end.
                return pageItems;
            }
        }

    }

    /**
     * 请求移动网盘文件列表
     *
     * @param apiUrl   请求地址
     * @param content  请求参数
     * @param pageNum  页号
     * @param pageSize 每页大小
     */
    public List<NetDiskFileItem> get139FileListByPage(final Context context, final String apiUrl, final String content,
                                                      final int pageNum, final int pageSize) {
        // Same reset as in get139DirsByPage, and for the same reason.
        requestDataFinish = false;
        pageItems = new ArrayList<NetDiskFileItem>();
        netDiskManager.get139Sid(context, new ISidCheckListener() {

            @Override
            public void checkCallback(final String sid, final String rmKey) {

                if (sid != null) {

                    // Same page-number formatting as get139DirsByPage; pageSize again only feeds
                    // the range check.
                    final String req = String.format(content, pageNum);

                    AsyncHttpUtil.simplePostRequest(context, apiUrl, req, new ISimpleHttpRequestListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String responseInfo) {

                            try {
                                Gson gson = new Gson();
                                FileListPageRsp rsp = gson.fromJson(responseInfo, FileListPageRsp.class);

                                if ("S_OK".equals(rsp.getCode())) {
                                    if (rsp.getVar() != null) {
                                        rsp.getVar().getDirectoryCount();
                                        rsp.getVar().getFileCount();
                                        int totalSize = rsp.getVar().getTotalSize();

                                        FileListPageRsp.FileListPageItem[] items = rsp.getVar().getFiles();

                                        // Same range check as get139DirsByPage. Here, unlike
                                        // there, both files and folders are kept.
                                        if ((pageNum - 1) * pageSize < totalSize) {//还要取下一页

                                            if (items != null && items.length > 0) {

                                                for (FileListPageRsp.FileListPageItem item : items) {

                                                    NetDiskFileItem netDiskFileItem = new NetDiskFileItem();

                                                    // Folders get type 1 and no size. Files get type 0,
                                                    // with size 0 when the entry has no file details.
                                                    if ("directory".equals(item.getType())) {
                                                        netDiskFileItem.setType(1);
                                                    } else {
                                                        netDiskFileItem.setType(0);
                                                        netDiskFileItem.setFileSize(item.getFile() == null ? 0L : item.getFile().getFileSize());
                                                    }

                                                    netDiskFileItem.setId(item.getId());
                                                    netDiskFileItem.setName(item.getName());
                                                    netDiskFileItem.setCreateTime(item.getCreateTime());
                                                    pageItems.add(netDiskFileItem);
                                                }

                                            }

                                        }
                                    }
                            } else {

                                // A rejected code leaves an empty list and passes a null code to
                                // the sid check.
                                netDiskManager.check139Sid(null, rsp.getSummary());
                            }
                            } catch (Exception e) {
                                pageItems = null;
                            }

                            requestDataFinish = true;
                        }

                        @Override
                        public void onFailed(int httpErrCode, String errorDetail) {

                            pageItems = null;
                            requestDataFinish = true;
                        }
                    });
                } else {

                    requestDataFinish = true;
                }
            }
        });

        while (true) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }

            if (requestDataFinish) {

                return pageItems;
            }
        }

    }

    /**
     * 获取云卷文件
     */
    public List<NetDiskFileItem> getThinkdriveFileListByPage(final Context context, final String parentId,
                                                             final String url, final int pageNum, final int pageSize) {
        // Resets the shared fields before the Thinkdrive sid lookup, as the 139 methods do.
        requestDataFinish = false;
        pageItems = new ArrayList<NetDiskFileItem>();

        netDiskManager.getThinkdriveSid(context, new ISidCheckListener() {

            @Override
            public void checkCallback(final String sid, final String rmKey) {

                if (sid != null) {

                    // The sid is appended with &, so url must already contain a query string.
                    String apiUrl = url + "&sid=" + sid;

                    // Asks for one page of children of parentId, newest first by create_date. The
                    // page number and size go in as strings.
                    GetUserDiskFileListReq req = new GetUserDiskFileListReq();
                    req.setParentId(parentId);
                    req.setDiskType("1");
                    req.setOrderBy("desc");
                    req.setOrderField("create_date");
                    req.setStatus("1");
                    req.setPageSize(String.valueOf(pageSize));
                    req.setReqPage(String.valueOf(pageNum));

                    Map<String, String> headParams = new HashMap<String, String>();
                    // The rmKey delivered with the sid is sent as the RMKEY header.
                    headParams.put("RMKEY", rmKey);

                    AsyncHttpUtil.simpleJsonRequest(context, apiUrl, req, GetUserDiskFileListRsp.class, -1,
							headParams, new ISimpleJsonRequestListener<GetUserDiskFileListRsp>() {

								@Override
								public void onStart() {

								}

								@Override
								public void onSuccess(GetUserDiskFileListRsp rsp) {

									try {
										if ("S_OK".equals(rsp.getCode())) {

											// A null var makes this throw, and the catch turns the
											// result into null.
											List<GetUserDiskFileListRsp.UserDiskFileInfo> userDiskFileInfos = rsp.getVar().getResultList();
											rsp.getVar().getRecordCount();

                                            if (userDiskFileInfos != null && userDiskFileInfos.size() > 0) {

                                                for (GetUserDiskFileListRsp.UserDiskFileInfo item : userDiskFileInfos) {

                                                    NetDiskFileItem netDiskFileItem = new NetDiskFileItem();

                                                    // Only fileType 2 counts as a file; every other
                                                    // value is mapped to a folder, type 1.
                                                    if (item.getFileType() == 2) {//文件

                                                        netDiskFileItem.setType(0);

                                                        //如果未上传完毕，设置文件大小为-1
                                                        if (item.getFileSize() != item.getUploadSize()) {//未上传完整


                                                            netDiskFileItem.setFileSize(-1L);
                                                        } else {

                                                            netDiskFileItem.setFileSize(item.getFileSize());
                                                        }
                                                    } else {//文件夹
                                                        netDiskFileItem.setType(1);
                                                    }

                                                    netDiskFileItem.setFileVersion(item.getVersion());
                                                    // usn is stored as its decimal string.
                                                    netDiskFileItem.setCreatorUsn(String.valueOf(item.getUsn()));
                                                    netDiskFileItem.setId(item.getAppFileId());
                                                    netDiskFileItem.setName(item.getFileName());
                                                    netDiskFileItem.setCreateTime(item.getCreateDate());

                                                    pageItems.add(netDiskFileItem);
                                                }
                                            }

                                        } else {

                                            // On a rejected code the list stays empty; the code
                                            // and summary go to the Thinkdrive sid check.
                                            netDiskManager.checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
                                        }
									} catch (Exception e) {
										pageItems = null;
									}

                                        // Set after pageItems is final, so the poller sees either
                                        // the full page or null.
                                        requestDataFinish = true;
								}

								@Override
								public void onFailed(int httpErrCode, String errorDetail) {

									pageItems = null;
									requestDataFinish = true;
								}
							});
                } else {

                    // No sid means no request, so the empty list is returned.
                    requestDataFinish = true;
                }
            }
        });

        // Same 500 ms polling with no timeout as in the 139 methods; an interrupt returns null.
        while (true) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }

            if (requestDataFinish) {

                return pageItems;
            }
        }
    }

}
