/*
 * Maps the app type reported by AppTypeManager to upgrade settings for that app variant: folders
 * on external storage, a product ID, an upgrade-check URL and a broadcast action. It gives the
 * same kinds of values for the document-viewer plug-in, keyed by PLUSIN_TYPE_ENUM. Every method is
 * static and keeps no state, and each one asks AppTypeManager for the type again on every call.
 * The two upgrade-URL methods pass their default URL, together with the saved "upgrade_server"
 * preference, to UMCAndMiddleWareLoginUtils.resolveAddressUrl to get the final address. App types
 * with no branch of their own fall to the last branch, and plug-in types with no case get an empty
 * string.
 */
package com.evledex.thinkmail.ui.upgrade;

import android.os.Environment;

import com.evledex.thinkmail.lib.apptype.AppBaseType;
import com.evledex.thinkmail.lib.apptype.AppJiangSuCIQMailType;
import com.evledex.thinkmail.lib.apptype.AppOAMailType;
import com.evledex.thinkmail.lib.apptype.AppRichMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingWorkMailType;
import com.evledex.thinkmail.lib.apptype.AppThinkMailType;
import com.evledex.thinkmail.lib.apptype.AppTianAnMailType;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager.PLUSIN_TYPE_ENUM;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;

public class BaseConfig {
    /**
     * This field is public and not final, so other code can reassign it. Its productId value, 11,
     * is the same as the id that getPlusInId returns for PLUSIN_TYPE_DOCVIEW.
     */
    public static String DOWNLOAD_DOCUMENTVIEWER_URI = "http://upgrade.example/AppClientUpgrade/download.do?productId=11";

	/**
     * 获取软件安装路径
     */
    public static String getAppRootDir() {
    	// The checks run top to bottom and the first match wins. Each branch adds a folder name to
    	// the external storage root. For example, with a root of /storage/emulated/0 the first
    	// branch gives /storage/emulated/0/ThinkMail.
    	AppBaseType appTypn = AppTypeManager.getAppType();
    	
    	if (appTypn instanceof AppThinkMailType) {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ThinkMail";
    	} else if (appTypn instanceof AppRichMailType) {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RichMail";
    	} else if (appTypn instanceof AppOAMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/OAMail";
		} else if (appTypn instanceof AppSuNingMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingMail";
		} else if (appTypn instanceof AppSuNingWorkMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingWorkMail";
		} else if (appTypn instanceof AppTianAnMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/TianAnMail";
		} else if (appTypn instanceof AppJiangSuCIQMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JSciqMail";
		} else {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CernetMail";
    	}
    }

    /**
     * 获取升级保存文件路径
     */
    public static String getUpgradeDir() {
    	// For each type, the result is the getAppRootDir folder plus "/upgrade", but the path is
    	// built separately here. When a type is added, both chains have to be changed in step, or
    	// the upgrade folder will sit outside the app's root folder.
    	AppBaseType appTypn = AppTypeManager.getAppType();
    	
    	if (appTypn instanceof AppThinkMailType) {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ThinkMail/upgrade";
    	} else if (appTypn instanceof AppRichMailType) {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RichMail/upgrade";
    	} else if (appTypn instanceof AppOAMailType) {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/OAMail/upgrade";
    	} else if (appTypn instanceof AppSuNingMailType) {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingMail/upgrade";
		} else if (appTypn instanceof AppSuNingWorkMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingWorkMail/upgrade";
		} else if (appTypn instanceof AppTianAnMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/TianAnMail/upgrade";
		} else if (appTypn instanceof AppJiangSuCIQMailType) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JSciqMail/upgrade";
		} else {
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CernetMail/upgrade";
    	}
    }
    
    /**
     * 手机厂商号
     */
    public static String getManufacturerNo() {
		AppBaseType appTypn = AppTypeManager.getAppType();
		
		if (appTypn instanceof AppThinkMailType || appTypn instanceof AppRichMailType) {
			return "";
		}
		
		return "";
    }
    
    /**
     * 渠道号
     */
    public static String getChannelName() {
		// The channel is passed straight through from AppTypeManager, with no mapping by app type
		// here.
		return AppTypeManager.getAppChannel();
	}
    
    /**
     * 产品ID
     */
    public static String getProductId() {
        
        AppBaseType appTypn = AppTypeManager.getAppType();
        
        // Each app type has its own product ID. A type that matches none of the checks, or a null
        // type, gets the ID in the last branch, because instanceof is false for null.
        if (appTypn instanceof AppThinkMailType) {
            return "ADRTMLRIC01";
        } else if (appTypn instanceof AppRichMailType) {
            return "ADRRMLRIC01";
        } else if (appTypn instanceof AppOAMailType) {
        	return "ADROMLRIC01";
        } else if (appTypn instanceof AppSuNingMailType) {
        	return "ADRTMLSUN01";
		} else if (appTypn instanceof AppSuNingWorkMailType) {
			return "ADRTMLSUN02";
		} else if (appTypn instanceof AppTianAnMailType) {
			return "ADRTDRTAN01";
		} else if (appTypn instanceof AppJiangSuCIQMailType) {
			return "ADRTMLCIQ01";
		} else {
            return "ADRCMLRIC01";
        }
    }

    /**
     * Only PLUSIN_TYPE_DOCVIEW is mapped, so any other constant returns "". A null argument throws
     * NullPointerException, because switching on a null enum does.
     */
    public static String getPlusInId(PLUSIN_TYPE_ENUM plusinType) {
    	String ret = "";
    	switch (plusinType) {
	    	case PLUSIN_TYPE_DOCVIEW: {
				ret = "11";
			}
				break;

			default:
				break;
    	}
    	
    	return ret;
    }
    
    /**
     * This has the same shape as getPlusInId: "thinkdoc" for the document viewer, and "" for any
     * other constant.
     */
    public static String getPlusInName(PLUSIN_TYPE_ENUM plusinType) {
    	String ret = "";
    	switch (plusinType) {
	    	case PLUSIN_TYPE_DOCVIEW: {
				ret = "thinkdoc";
			}
				break;

			default:
				break;
    	}
    	
    	return ret;
    }
    
    /**
     * This returns the document viewer's package name, or "" for any other plug-in type.
     */
    public static String getPlusInPackageName(PLUSIN_TYPE_ENUM plusinType) {
    	String ret = "";
    	switch (plusinType) {
	    	case PLUSIN_TYPE_DOCVIEW: {
				ret = "cn.evledex.thinkdoc";
			}
	    		break;

    		default:
    			break;
    	}
    	
    	return ret;
    }
    
    /**
     * For any plug-in other than the document viewer, url stays "". The resolve call below still
     * runs, with that empty default.
     */
    public static String getPlusInUpgradeBaseUrl(PLUSIN_TYPE_ENUM plusinType) {
    	String url = "";
    	switch (plusinType) {
	    	case PLUSIN_TYPE_DOCVIEW: {
				url = UPGRADE_CHECK_URL;
			}
				break;

			default:
				break;
    	}
    	
    	// The saved upgrade_server value is read fresh on each call, with
    	// ThinkMailSDKManager.instance passed as the first argument to the preferences getter.
    	return UMCAndMiddleWareLoginUtils.resolveAddressUrl(
                Mail139SharedPreferences.getInstance().get(ThinkMailSDKManager.instance, UPGRADE_SERVER_KEY), url);
    }
    
    /**
     * This is the shared default upgrade-check endpoint, used by the document-viewer plug-in and
     * by most app types. It is used above the line that declares it, which is legal because it is
     * a static final compile-time constant.
     */
    private static final String UPGRADE_CHECK_URL = "http://upgrade.example/AppClientUpgrade/upgradeCheck.do";
    
    public static String getUpgradeBaseUrl() {
        String url = "";
        
        AppBaseType appTypn = AppTypeManager.getAppType();
        
        // Only two app types point at their own hosts. Every other type, including unmatched ones,
        // uses UPGRADE_CHECK_URL.
        if (appTypn instanceof AppThinkMailType) {
            url = UPGRADE_CHECK_URL;
        } else if (appTypn instanceof AppRichMailType) {
            url = UPGRADE_CHECK_URL;
        } else if (appTypn instanceof AppOAMailType) {
            url = UPGRADE_CHECK_URL;
        } else if (appTypn instanceof AppSuNingMailType) {
            url = "http://mail-a.example/AppClientUpgrade/upgradeCheck.do";
		} else if (appTypn instanceof AppSuNingWorkMailType) {
			url = "http://mail-b.example/AppClientUpgrade/upgradeCheck.do";
		} else if (appTypn instanceof AppTianAnMailType) {
			url = UPGRADE_CHECK_URL;
		} else if (appTypn instanceof AppJiangSuCIQMailType) {
			url = UPGRADE_CHECK_URL;
		} else {
            url = UPGRADE_CHECK_URL;
        }
        
        // As with the plug-in URL, the chosen default is combined with the stored upgrade_server
        // preference, so a saved value can change where the upgrade check goes.
        return UMCAndMiddleWareLoginUtils.resolveAddressUrl(
                Mail139SharedPreferences.getInstance().get(ThinkMailSDKManager.instance, UPGRADE_SERVER_KEY), url);
    }

    /** The setting that replaces the upgrade server's address, such as http://127.0.0.1:8080. */
    public static final String UPGRADE_SERVER_KEY = "upgrade_server";

    /**
     * This picks the broadcast action string for the current app type. Types with no branch of
     * their own get the last action.
     */
    public static String getUpgradeBoardcast() {
        String action = "";
        
        AppBaseType appTypn = AppTypeManager.getAppType();
        
        if (appTypn instanceof AppThinkMailType) {
            action = "com.evledex.thinkmail.broadcast.upgrade";
        } else if (appTypn instanceof AppRichMailType) {
            action = "com.evledex.richmail.broadcast.upgrade";
        } else if (appTypn instanceof AppOAMailType) {
            action = "com.evledex.oamail.broadcast.upgrade";
        } else if (appTypn instanceof AppSuNingMailType) {
            action = "com.evledex.SNEmail.broadcast.upgrade";
		} else if (appTypn instanceof AppSuNingWorkMailType) {
			action = "com.evledex.SNWEmail.broadcast.upgrade";
		} else if (appTypn instanceof AppTianAnMailType) {
			action = "com.evledex.TianAnEmail.broadcast.upgrade";
		} else if (appTypn instanceof AppJiangSuCIQMailType) {
			action = "com.evledex.JSciqEmail.broadcast.upgrade";
		} else {
            action = "com.evledex.cernetmail.broadcast.upgrade";
        }
        
        return action;
    }
    
    /**
     * Only the document viewer has an action. Other constants return "", and a null argument
     * throws NullPointerException at the switch.
     */
    public static String getPlusInUpgradeBoardcast(PLUSIN_TYPE_ENUM plusinTypeEnum) {
    	String action = "";
    	switch (plusinTypeEnum) {
	    	case PLUSIN_TYPE_DOCVIEW: {
	    		action = "com.evledex.thinkmail.broadcast.thinkdocupgrade";
	    	}
	    		break;

			default:
				break;
    	}
    	
    	return action;
    }
}
