/*
 * Opens a mail attachment in an outside app chosen by its file extension, and can check for, and
 * download, a separate document-viewer plug-in. openAttach turns image files into file URIs. It
 * sends office extensions to two fixed viewer components in turn, with a store-page prompt or a
 * MIME-type fallback, and sends all other types to whatever app handles their MIME type. The
 * plug-in path runs from updateCheck through the upgradeCheckListener callbacks, which post
 * messages to updateHandler. The handler then shows an upgrade dialog or starts the viewer with
 * attachFilePath and attachFileName. upgradeUrl is the state that the listener and the handler
 * share.
 */
package com.evledex.thinkmail.ui.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager.PLUSIN_TYPE_ENUM;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog2;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.evledex.thinkmail.ui.upgrade.interfaces.IUpgradeCheckListener;
import com.evledex.thinkmail.ui.upgrade.manager.ActivityCallBack;
import com.evledex.thinkmail.ui.upgrade.manager.AppInstall;
import com.evledex.thinkmail.ui.upgrade.manager.UpgradeManager;
import com.suning.SNEmail.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AttachOpenManager
{
    /**
     * Message codes that upgradeCheckListener posts to updateHandler.
     */
    private static final int MSG_HAVE_NEW_VERSION = 0x101;
    
    private static final int MSG_NO_NEW_VERSION = 0x102;
    
    /**
     * Has no case of its own in updateHandler, so it falls to the default branch, which starts the
     * viewer just as when no new version exists.
     */
    private static final int MSG_NETWORK_FAIL = 0x103;
    
    /**
     * Extensions accepted by checkOpen; once both static blocks have run it holds doc, docx, xls,
     * xlsx and pdf.
     */
    private static HashSet<String> sOpenTypeSet = new HashSet<String>();
    
    /**
     * Extensions that openAttach treats as office documents: doc, docx, xls, xlsx, ppt and pptx,
     * matched case-insensitively by checkOffice.
     */
    private static HashSet<String> sOfficeTypeSet;
    
    private Context mContext;
    
    private String attachFilePath;
    
    private String attachFileName;
    
    /**
     * When true, openAttach builds image paths as filePath plus "/" plus fileName; when false,
     * filePath alone is taken as the full path.
     */
    private boolean isNetDisk = false;
    
    /**
     * File name under which downloadDocumentViewerApk saves the viewer package in the app's
     * external downloads folder.
     */
    public static String DOWNLOAD_DOCUMENTVIEWER_NAME = "ThinkDoc.apk";
    
    public static String PACKAGE_DOCUMENTVIEWER = "cn.evledex.thinkdoc";
    
    static
    {
        sOpenTypeSet.add("doc");
        sOpenTypeSet.add("docx");
        sOpenTypeSet.add("xls");
        sOpenTypeSet.add("xlsx");
    }
    
    static
    {
        // The set is created in this block before it is filled; the pdf entry here goes into
        // sOpenTypeSet, not into the office set.
        sOfficeTypeSet = new HashSet<String>();
        sOpenTypeSet.add("pdf");
        sOfficeTypeSet.add("doc");
        sOfficeTypeSet.add("docx");
        sOfficeTypeSet.add("xls");
        sOfficeTypeSet.add("xlsx");
        sOfficeTypeSet.add("ppt");
        sOfficeTypeSet.add("pptx");
    }
    
    public AttachOpenManager(Context context)
    {
        this.mContext = context;
    }
    
    public AttachOpenManager(Context context, boolean isnetdisk)
    {
        this.mContext = context;
        this.isNetDisk = isnetdisk;
    }
    
    /**
     * Download link from the latest onFindNewVersion callback, read by the upgrade dialog's
     * confirm button; it is reset to null when no version is found or the check fails.
     */
    protected String upgradeUrl;
    
    /**
     * Starts a plug-in version check that reports back through upgradeCheckListener, and registers
     * a receiver for the plug-in's install events; any exception is only logged.
     */
    private void updateCheck()
    {
        try
        {
            UpgradeManager upMgr = new UpgradeManager();
            
            upMgr.upgradePlusInCheck(ThinkMailSDKManager.instance.getApplication(),
                upgradeCheckListener,
                PLUSIN_TYPE_ENUM.PLUSIN_TYPE_DOCVIEW);
            
            AppInstall.getInstance(ThinkMailSDKManager.instance.getApplication()).registerPlugInReceiver(
                PLUSIN_TYPE_ENUM.PLUSIN_TYPE_DOCVIEW);
        }
        catch (Exception e)
        {
            
            Debug.printStackTrace(e);
            
        }
        
    }
    
    /**
     * Does nothing when filePath is empty, and fileName must be non-null because its extension is
     * read with lastIndexOf. The office intents carry the bare extension as their type, while the
     * fallbacks carry the MIME type looked up from fileName.
     */
    public void openAttach(String filePath, String fileName, Uri uri, String contentType)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            String type = getFileType(fileName);
            String newContenttype = MimeUtility.getMimeTypeByExtension(fileName);
            
            // Cleared on each call; updateHandler later passes these two fields to the document
            // viewer.
            attachFilePath = "";
            attachFileName = "";
            if (type != null)
            {
                try
                {
                    // Matching ignores case, so "Photo.JPG" also gets a file URI built from the
                    // local path, which replaces the caller's uri.
                    if (type.equalsIgnoreCase("bmp") || type.equalsIgnoreCase("jpg")
                        || type.equalsIgnoreCase("png") || type.equalsIgnoreCase("gif"))
                    {
                        if (isNetDisk)
                        {
                            // Net-disk files keep the directory and the name apart, so the two are
                            // joined here.
                            uri = Uri.fromFile(new File(filePath + "/" + fileName));
                        }
                        else
                        {
                            uri = Uri.fromFile(new File(filePath));
                        }
                        
                    }
                }
                catch (Exception e)
                {
                }
            }
            
            // Office documents first try two fixed viewer components; any other extension,
            // including a null one, goes straight to the MIME-type handler.
            if (checkOffice(type))
            {
                try
                {
                    // 方式1
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setClassName("com.qo.android.am3",
                        "com.qo.android.quickoffice.QuickofficeDispatcher");
                    // The component is named explicitly, so this query matches only that one
                    // activity; an empty list means the app is not installed, and control falls
                    // through to the second attempt.
                    List<ResolveInfo> list =
                        mContext.getPackageManager().queryIntentActivities(intent,
                            PackageManager.GET_ACTIVITIES);
                    if (list.size() > 0)
                    {
                        mContext.startActivity(intent);
                        return;
                    }
                }
                catch (Exception e)
                {
                    // Failures here are only logged, so the second component still gets its try.
                    LogUtil.e("ThinkMail", "Exception:", e);
                }
                try
                {
                    // 方式2
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setClassName("cn.wps.moffice_eng",
                        "cn.wps.moffice.documentmanager.PreStartActivity2");
                    List<ResolveInfo> list =
                        mContext.getPackageManager().queryIntentActivities(intent,
                            PackageManager.GET_ACTIVITIES);
                    if (list.size() > 0)
                    {
                        mContext.startActivity(intent);
                    }
                    else
                    {
                        // The second component is absent, so a dialog is shown: one button does
                        // nothing, and the other opens the store page for that package.
                        CustomContentDialog ccd =
                            new CustomContentDialog(
                                mContext,
                                new View.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(View arg0)
                                    {
                                    }
                                },
                                new View.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(View arg0)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id="
                                            + "cn.wps.moffice_eng"));
                                        mContext.startActivity(intent);
                                    }
                                },
                                mContext.getString(R.string.wps_office_hint),
                                mContext.getString(com.evledex.thinkmail.R.string.cancel_action),
                                mContext.getString(R.string.confirm));
                        ccd.show();
                    }
                }
                catch (Exception e1)
                {
                    // Reached when querying or starting the second component throws. It then tries
                    // any app registered for the MIME type, and if none exists, startIntentByOther
                    // shows a warning toast.
                    LogUtil.e("ThinkMail", "Exception:", e1);
                    try
                    {
                        if (isIntentAvailable(mContext, newContenttype))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, newContenttype);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(intent);
                            return;
                        }
                    }
                    catch (Exception e2)
                    {
                        LogUtil.e("ThinkMail", "Exception:", e2);
                    }
                    startIntentByOther(uri, newContenttype);
                }
            }
            else
            {
                startIntentByOther(uri, newContenttype);
            }
        }
    }
    
    public static String getFileType(String filePath)
    {
        String suffix = null;
        // Takes the text after the last dot: "a.b.docx" gives "docx", "readme" gives null, and a
        // name ending in a dot gives an empty string.
        int index = filePath.lastIndexOf(".");
        if (index != -1)
        {
            suffix = filePath.substring(index + 1);
        }
        return suffix;
    }
    
    /**
     * Compares each entry with equalsIgnoreCase instead of calling contains, so "PDF" also
     * matches; a null suffix never matches and gives false.
     */
    public static boolean checkOpen(String suffix)
    {
        Iterator<String> it = sOpenTypeSet.iterator();
        while (it.hasNext())
        {
            String type = it.next();
            if (type.equalsIgnoreCase(suffix))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same case-insensitive scan as checkOpen, but over the office set, so "PPTX" gives true and
     * "pdf" gives false.
     */
    public static boolean checkOffice(String suffix)
    {
        Iterator<String> it = sOfficeTypeSet.iterator();
        while (it.hasNext())
        {
            String type = it.next();
            if (type.equalsIgnoreCase(suffix))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A null or empty name is rejected up front. The lookup flag also matches packages that were
     * removed with their data kept. A missing package throws NameNotFoundException, which is
     * swallowed, so the result stays false.
     */
    public static boolean checkInstall(Context context, String packageName)
    {
        if (packageName == null || "".equals(packageName))
        {
            throw new IllegalArgumentException("Package name cannot be null or empty !");
        }
        
        boolean ret = false;
        try
        {
            ApplicationInfo info =
                context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null)
            {
                // Package Name exsit or not.
                ret = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            
        }
        return ret;
        
    }
    
    /**
     * Builds a view intent with only a MIME type and no data, so it answers whether any activity
     * is registered for that type, not for a particular file.
     */
    public static boolean isIntentAvailable(Context context, String tye)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(tye);
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
            PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }
    
    /**
     * Treats savePath as a local file path and views it with the given MIME type; any failure,
     * including no matching activity, is printed and otherwise ignored.
     */
    public void startIntentByOther(String savePath, String newContenttype)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File destapkFile = new File(savePath);
            intent.setDataAndType(Uri.fromFile(destapkFile), newContenttype);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Checks for a handler before starting, so no exception path is needed. Without a handler, the
     * two Word MIME types get the recommand_wps message, and every other type, including null,
     * gets the generic no-app message.
     */
    public void startIntentByOther(Uri uri, String newType)
    {
        if (AttachOpenManager.isIntentAvailable(mContext, newType))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, newType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        }
        else
        {
            if (newType != null
                && (newType.equalsIgnoreCase("application/msword") || newType
                    .equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")))
            {
                UICommon.showShortToast(TipType.warn,
                    mContext.getString(R.string.recommand_wps),
                    0);
            }
            else
            {
                UICommon.showShortToast(TipType.warn,
                    mContext.getString(R.string.no_app_can_open_attachment),
                    0);
            }
        }
    }
    
    /**
     * Clears old temp images, writes a drawable out as a background image, and launches the
     * plug-in viewer through its custom action. The file path and name go in a bundle, and the
     * name also goes in as the title.
     */
    private void startIntentByDocumentViewer(String path, String name)
    {
        FileUtil.clearTempImageFile();
        Intent viewerIntent =
            new Intent("cn.evledex.thinkdoc.ACTION", Uri.parse("info://call other app Activity"));
        viewerIntent.putExtra("title", name);
        viewerIntent.putExtra("bgImagePath",
            FileUtil.saveResImgToSdcard(mContext, R.drawable.bg_actionbar));
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        bundle.putString("fileName", name);
        viewerIntent.putExtras(bundle);
        // Needed so the start works when mContext is not an Activity context.
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(viewerIntent);
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object. Listener callbacks from other threads are handled on that thread, where
     * the dialogs can be shown.
     */
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_HAVE_NEW_VERSION:
                    try
                    {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> versioninfos = (HashMap<String, String>)msg.obj;
                        String verName = versioninfos.get("name");
                        String verDesc = versioninfos.get("desc");
                        // upgradeLevel arrives as the decimal string of an int; "2" makes the
                        // dialog non-cancelable, and any other level leaves it cancelable.
                        boolean cancelable = Integer.valueOf(versioninfos.get("upgradeLevel")) != 2;
                        String title = mContext.getString(R.string.upgradeversion);
                        title += verName;
                        CustomContentDialog2 ccd =
                            new CustomContentDialog2(
                                mContext,
                                new View.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(View arg0)
                                    {
                                        // The first button opens the attachment in the viewer
                                        // already installed, without upgrading.
                                        startIntentByDocumentViewer(attachFilePath, attachFileName);
                                    }
                                },
                                new View.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(View arg0)
                                    {
                                        // The second button requests the plug-in download by
                                        // broadcast, carrying the package name, app name, icon,
                                        // the upgradeUrl saved by onFindNewVersion and a callback
                                        // object.
                                        Intent it =
                                            new Intent(
                                                BaseConfig.getPlusInUpgradeBoardcast(PLUSIN_TYPE_ENUM.PLUSIN_TYPE_DOCVIEW));
                                        it.putExtra(
                                            "packageName",
                                            BaseConfig
                                                .getPlusInPackageName(PLUSIN_TYPE_ENUM.PLUSIN_TYPE_DOCVIEW));
                                        it.putExtra(
                                            "appName",
                                            BaseConfig
                                                .getPlusInName(PLUSIN_TYPE_ENUM.PLUSIN_TYPE_DOCVIEW));
                                        it.putExtra(
                                            "tickText",
                                            BaseConfig
                                                .getPlusInName(PLUSIN_TYPE_ENUM.PLUSIN_TYPE_DOCVIEW));
                                        it.putExtra("res_icon", R.drawable.icon);
                                        
                                        it.putExtra("downloadUrl", upgradeUrl);
                                        it.putExtra(
                                            "cn.evledex.framework.appupdate.ActivityCallBack",
                                            new ActivityCallBack());
                                        mContext.sendBroadcast(it);
                                        
                                    }
                                },
                                String.format(
                                    mContext.getString(R.string.upgrade_have_new_version),
                                    verDesc), title,
                                mContext.getString(R.string.upgrade_ask_later),
                                mContext.getString(R.string.upgrade_now), cancelable);
                        ccd.show();
                    }
                    catch (Exception e)
                    {
                        
                        Debug.printStackTrace(e);
                        
                    }
                    break;
                // Both no new version and, through default, a failed check open the attachment in
                // the current viewer.
                case MSG_NO_NEW_VERSION:
                default:
                    try
                    {
                        startIntentByDocumentViewer(attachFilePath, attachFileName);
                    }
                    catch (Exception e)
                    {
                        
                        Debug.printStackTrace(e);
                        
                    }
                    break;
            }
        }
    };
    
    private IUpgradeCheckListener upgradeCheckListener = new IUpgradeCheckListener()
    {
        
        @Override
        public void onFindNewVersion(String newVersionName, String newVersionDesc,
            String newVersionUrl, int upgradeLevel)
        {
            // Stored before the message is posted, so the dialog's upgrade button reads this
            // check's URL.
            upgradeUrl = newVersionUrl;
            // upgradeLevel 为 2 时提醒框不可关闭
            HashMap<String, String> versioninfos = new HashMap<String, String>();
            versioninfos.put("name", newVersionName);
            versioninfos.put("desc", newVersionDesc);
            versioninfos.put("upgradeLevel", String.valueOf(upgradeLevel));
            // Message.obj carries a single object, so the values are packed as strings into one
            // map, which the handler reads back by the same keys.
            Message msg = new Message();
            msg.obj = versioninfos;
            msg.what = MSG_HAVE_NEW_VERSION;
            updateHandler.sendMessage(msg);
        }
        
        @Override
        public void onUnFindNewVersion()
        {
            upgradeUrl = null;
            updateHandler.sendEmptyMessage(MSG_NO_NEW_VERSION);
        }
        
        @Override
        public void onCheckFail(String errorMsg)
        {
            upgradeUrl = null;
            updateHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
        }
    };
    
    /**
     * Queues a system download of the viewer from BaseConfig's URI into the app-specific external
     * downloads folder, and returns the DownloadManager id that identifies this download in later
     * queries.
     */
    @SuppressLint("NewApi")
    public static long downloadDocumentViewerApk(Context context)
    {
        DownloadManager downloadManager =
            (DownloadManager)ThinkMailSDKManager.instance.getApplication().getSystemService(
                Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(BaseConfig.DOWNLOAD_DOCUMENTVIEWER_URI);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                DOWNLOAD_DOCUMENTVIEWER_NAME)));
        request.setTitle(ThinkMailSDKManager.instance.getApplication().getString(
            R.string.download_documentviewer_app));
        return downloadManager.enqueue(request);
    }
    
}
