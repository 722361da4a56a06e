/*
 * Singleton front end for update checks: it starts a check through UpgradeManager, receives the
 * outcome on UpgradeCheckListener and posts it to a main-looper Handler. The handler passes each
 * result to every registered IVersionCheckListener and keeps a static has-new-version flag in step
 * with them. A listener of type 1 (checkVerUpdate) stays quiet when no update is found or the
 * check fails, while type 0 (checkVerUpdateDirect) reports both; a found version is always
 * reported. The dialog, update-now and update-later helpers are called by the UI afterwards and
 * also set the flag.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog2;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.evledex.thinkmail.ui.upgrade.interfaces.IUpgradeCheckListener;
import com.evledex.thinkmail.ui.upgrade.manager.ActivityCallBack;
import com.evledex.thinkmail.ui.upgrade.manager.UpgradeManager;
import com.suning.SNEmail.R;

import java.util.HashSet;

public final class VersionUpdateManager {
    private static final int MESSAGE_HAVE_NEW_VERSION = 0x01;
    private static final int MESSAGE_NO_NEW_VERSION = 0x02;
    private static final int MESSAGE_CHECK_FAIL = 0x03;
    private static VersionUpdateManager mInstance;
    private static boolean mHasNewVersion = false;
    private static UpgradeManager mUpgradeManager;
    private static SharedPreferences mPreferences;
    /**
     * Lazily creates the single instance. The constructor also sets the static upgrade manager and
     * preferences, so those exist only after the first call.
     */
    public static VersionUpdateManager getIntance()
    {
        if(mInstance == null)
        {
            mInstance = new VersionUpdateManager();
        }
        return mInstance;
    }
    private VersionUpdateManager()
    {
        mUpgradeManager = new UpgradeManager();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(ThinkMailSDKManager.instance.getApplication());
    }

    private static Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 holds the listener type: 1 for quiet checks, 0 for direct ones.
            int t = msg.arg1;
            switch(msg.what){
                case MESSAGE_HAVE_NEW_VERSION:
                    VersionInfoItem item = (VersionInfoItem) msg.obj;
                    // A found version goes to every listener regardless of type, and then the flag
                    // is set to true.
                    for(IVersionCheckListener listener : mCheckListeners){
                        listener.showNewVerionDialog(item.versionName,item.versionDesc,item.versionUrl,item.upgradeLevel);
                    }
                    changeHasNewVersionState(true);
                    break;
                case MESSAGE_NO_NEW_VERSION:
                    // Both types clear the flag; only a direct check (type 0) also tells listeners
                    // to show the up-to-date toast.
                    if(t > 0){
                        changeHasNewVersionState(false);
                    }
                    else{
                        for(IVersionCheckListener listener : mCheckListeners){
                            listener.showUnFindNewVersionToast();
                        }
                        changeHasNewVersionState(false);
                    }
                    break;
                case MESSAGE_CHECK_FAIL:
                    String errorMsg = (String) msg.obj;
                    // A failure leaves the flag unchanged and is reported only for direct checks.
                    if (t <= 0) {
                        for(IVersionCheckListener listener : mCheckListeners){
                            listener.showCheckFailToast(errorMsg);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Stores the flag and mirrors it to every listener, so hasNewVersion and the listeners agree.
     */
    private static void changeHasNewVersionState(boolean isNewVersion){
        mHasNewVersion = isNewVersion;
        for(IVersionCheckListener listener : mCheckListeners){
            listener.changeVersionState(isNewVersion);
        }
    }

    public boolean hasNewVersion(){
        return mHasNewVersion;
    }


    /**
     * Static set shared by all callers. Adding the same listener twice keeps one entry, and a
     * listener stays registered until removeUpgradeCheckListener is called.
     */
    private static HashSet<IVersionCheckListener> mCheckListeners = new HashSet<IVersionCheckListener>();
    public static interface IVersionCheckListener{
        /* 显示新版本下载对话框 */
        public void showNewVerionDialog(String newVersionName, String newVersionDesc, String newVersionUrl, int upgradeLevel);
        /* 提示已经是最新版本 */
        public void showUnFindNewVersionToast();
        /* 显示检查更新失败信息 */
        public void showCheckFailToast(String errorMessage);
        /* 更改是否有新版本状态 */
        public void changeVersionState(boolean isNewVersion);
    }

    public void addUpgradeCheckListener(IVersionCheckListener listener){
        mCheckListeners.add(listener);
    }

    public void removeUpgradeCheckListener(IVersionCheckListener listener){
        mCheckListeners.remove(listener);
    }

    public void checkVerUpdate()
    {
        // Type 1 is the quiet check: no toast when up to date or on failure.
        mUpgradeManager.upgradeCheck(ThinkMailSDKManager.instance.getApplication(), new UpgradeCheckListener(1));
    }
    public void checkVerUpdateDirect()
    {
        mUpgradeManager.upgradeCheck(ThinkMailSDKManager.instance.getApplication(), new UpgradeCheckListener(0));
    }

    public void showForceUpdateDialog(Context context, String newVersionName, String newVersionDesc
            , View.OnClickListener rightListener, int upgradeLevel){
        // An upgradeLevel of 2 makes the dialog non-cancelable, and any other level allows
        // cancelling. Unlike showUpdateDialog, no left listener or label is passed. The
        // description is inserted into the upgrade_have_new_version format string.
        boolean isCanCancelable = (upgradeLevel != 2 ? true : false);
        String tempVersionName = context.getString(R.string.upgradeversion);
        tempVersionName += newVersionName;
        CustomContentDialog2 ccd = new CustomContentDialog2(context, null
                , rightListener,String.format(context.getString(R.string.upgrade_have_new_version), newVersionDesc)
                , tempVersionName, null, context.getString(R.string.upgrade_now), isCanCancelable);
        ccd.show();
    }

    public void showUpdateDialog(Context context, String newVersionName, String newVersionDesc
            , View.OnClickListener leftListener, View.OnClickListener rightListener, int upgradeLevel){
        boolean isCanCancelable = (upgradeLevel != 2 ? true : false);
        String tempVersionName = context.getString(R.string.upgradeversion);
        tempVersionName += newVersionName;
        // Same as showForceUpdateDialog but with an ask-later label bound to leftListener.
        CustomContentDialog2 ccd = new CustomContentDialog2(context, leftListener
                , rightListener,String.format(context.getString(R.string.upgrade_have_new_version), newVersionDesc)
                , tempVersionName, context.getString(R.string.upgrade_ask_later)
                , context.getString(R.string.upgrade_now), isCanCancelable);
        ccd.show();
    }

    public void updateNow(Context context, String upgradeUrl){
        // Clears the flag before handing off, then broadcasts to the action from BaseConfig. The
        // package name, app name, icon resource and download URL are sent as extras for the
        // receiving component.
        changeHasNewVersionState(false);
        Intent intent = new Intent(BaseConfig.getUpgradeBoardcast());
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("appName", AppTypeManager.getAppName());
        intent.putExtra("tickText", AppTypeManager.getAppName());
        intent.putExtra("res_icon", R.drawable.icon);
        intent.putExtra("downloadUrl", upgradeUrl);
        intent.putExtra("cn.evledex.framework.appupdate.ActivityCallBack", new ActivityCallBack());
        context.sendBroadcast(intent);
    }

    public void updateLater(){
        // Keeps the flag true, so listeners go on showing that an update is pending.
        changeHasNewVersionState(true);
    }

    public void showUnFindNewVersionToast(){
        // Margin 0 makes UICommon place the toast below the action bar.
        UICommon.showShortToast(TipType.info, R.string.checkversiontip, 0);
    }

    public void showCheckFailToast(String errorMessage){
        // Always shows the fixed network-failure string as a warning.
        UICommon.showShortToast(TipType.warn, R.string.networkconnectfail, 0);
    }

    /**
     * Forwards UpgradeManager callbacks to mHandler so listeners run on the main thread, tagging
     * each message with the check type in arg1.
     */
    private static class UpgradeCheckListener implements IUpgradeCheckListener{
        private int mType = 0;

        public UpgradeCheckListener(int type){
            mType = type;
        }

        @Override
        public void onFindNewVersion(String newVersionName
                , String newVersionDesc, String newVersionUrl, int upgradeLevel) {
            VersionInfoItem item = new VersionInfoItem(newVersionName,newVersionDesc,newVersionUrl,upgradeLevel);
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HAVE_NEW_VERSION, mType, 0, item));
        }

        @Override
        public void onUnFindNewVersion() {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_NO_NEW_VERSION, mType, 0, null));
        }

        @Override
        public void onCheckFail(String errorMsg) {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CHECK_FAIL, mType, 0, errorMsg));
        }
    }

    /**
     * Bundles the four values of a found version into one message object.
     */
    private static class VersionInfoItem{
        String versionName;
        String versionDesc;
        String versionUrl;
        int upgradeLevel = 0;

        public VersionInfoItem(String name,String desc,String url,int level){
            versionName = name;
            versionDesc = desc;
            versionUrl = url;
            upgradeLevel = level;
        }
    }

}
