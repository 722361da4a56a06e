/*
 * Asks a remote upgrade service whether a newer build exists, either for the host app or for a
 * plug-in package picked by type, and keeps the installed version on storage so old files can be
 * wiped after an upgrade. Each check fills an UpgradeCheckReq with product identity, the installed
 * versionCode, device and telephony details and the last saved location, wraps it in a BaseEntity
 * with the service URL and sends it. The decoded reply comes back to an anonymous
 * IReceiverListener, which compares the reported latest version number with the installed
 * versionCode and calls one of onFindNewVersion, onUnFindNewVersion or onCheckFail on the caller's
 * listener. initUpgradeData reads and rewrites a versionInfo file under the app root directory,
 * and wipes that directory on first run or when moving up from version 1.
 */
package com.evledex.thinkmail.ui.upgrade.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import cn.evledex.library.util.PackageUtil;
import com.evledex.thinkmail.ui.upgrade.interfaces.IUpgradeCheckListener;
import com.evledex.thinkmail.ui.upgrade.interfaces.IUpgradeManager;
import com.evledex.thinkmail.ui.upgrade.net.AEntity;
import com.evledex.thinkmail.ui.upgrade.net.BaseEntity;
import com.evledex.thinkmail.ui.upgrade.net.IReceiverListener;
import com.evledex.thinkmail.ui.upgrade.request.model.Location;
import com.evledex.thinkmail.ui.upgrade.request.model.UpgradeCheckReq;
import com.evledex.thinkmail.ui.upgrade.request.model.UpgradeCheckRsp;
import com.suning.SNEmail.R;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class UpgradeManager implements IUpgradeManager{

	/**
	 * Checks the plug-in of the given type, whose id, name, package and service URL all come from
	 * BaseConfig. All request filling sits in one try block, so the first exception leaves every
	 * later field unset, yet the partly filled request is still sent. For example, a
	 * NameNotFoundException when the plug-in is not installed has this effect.
	 */
	@Override
	public void upgradePlusInCheck(final Context context, final IUpgradeCheckListener upgradeCheckListener, final AppTypeManager.PLUSIN_TYPE_ENUM type ) {
		final UpgradeCheckReq upgradeCheckReq = new UpgradeCheckReq();
		try {
			final Build bd = new Build();
			final TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
			final String phoneModel = Build.MODEL;
			final String strAndroiId = Settings.System.getString(context.getContentResolver(), "android_id");
			upgradeCheckReq.setProductId(BaseConfig.getPlusInId(type));
			upgradeCheckReq.setOSType(1);
			upgradeCheckReq.setProductName(BaseConfig.getPlusInName(type));
			PackageManager  packageManager = context.getPackageManager();
			// Reads the plug-in's own versionCode, not the host app's.
			PackageInfo packInfo = packageManager.getPackageInfo(BaseConfig.getPlusInPackageName(type),0);
			upgradeCheckReq.setVersionNo(packInfo.versionCode);
			upgradeCheckReq.setDeviceId(strAndroiId);
			// Each telephony call has its own try. An exception such as a permission denial then
			// only leaves that one field empty instead of skipping the rest of the request.
			try {
				upgradeCheckReq.setIMEI(tm.getDeviceId());
			} catch (final Exception e) {
			}
			upgradeCheckReq.setPhoneModel(phoneModel);
			// Plug-in checks send an empty manufacturer number, while upgradeCheck takes it from
			// BaseConfig.
			upgradeCheckReq.setManufacturerNo("");
			try {
				upgradeCheckReq.setPhoneNum(tm.getLine1Number());
			} catch (final Exception e) {
			}
			try {
				upgradeCheckReq.setOSVersion(tm.getDeviceSoftwareVersion());
			} catch (final Exception e) {
			}
			// Coordinates are stored as strings. A missing key falls back to "0.0", so the request
			// carries (0.0, 0.0). A non-numeric stored value throws NumberFormatException into the
			// outer catch and leaves the location unset.
			SharedPreferences userInfo=context.getSharedPreferences("currentlocation", Context.MODE_PRIVATE);
			final Location location = new Location();
			String strLatitude = userInfo.getString("latitude", "0.0");
			String strLongitude = userInfo.getString("longitude", "0.0");
			double dLatitude = Double.parseDouble(strLatitude);
			double dLongitude = Double.parseDouble(strLongitude);
			location.setLatitude(dLatitude);
			location.setLongitude(dLongitude);
			upgradeCheckReq.setLocation(location);
		} catch (final Exception e) {
		}

		final BaseEntity entity = new BaseEntity(BaseConfig.getPlusInUpgradeBaseUrl(type), false,
				new IReceiverListener() {

					@Override
					public void onReceive(final AEntity entity) {
						// responseObj is what BaseEntity decoded into UpgradeCheckRsp. It is null
						// when the reply had no success code or could not be parsed.
						BaseEntity es = (BaseEntity) entity;
						UpgradeCheckRsp checkRsp = (UpgradeCheckRsp) es
								.getResponseObj();
						int curVersionCode = 0;
						// The installed version is read again when the reply arrives. If the
						// package is gone it stays 0, so any positive latest version counts as
						// new.
						try {
							PackageManager  packageManager = context.getPackageManager();
							PackageInfo packInfo = packageManager.getPackageInfo(BaseConfig.getPlusInPackageName(type),0);
							curVersionCode = packInfo.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							
						}
						// Only a missing response counts as a failure; a response without var or
						// without a URL means no new version. With latest 12 and installed 11
						// onFindNewVersion fires; with latest 11 and installed 11
						// onUnFindNewVersion fires.
						if (null != checkRsp) {
							if (checkRsp.getVar() != null) {
								if (checkRsp.getVar().getUrl() != null) {
									if (checkRsp.getVar().getLatestVersionNo() > curVersionCode) {
										upgradeCheckListener
												.onFindNewVersion(
														checkRsp.getVar()
																.getLatestVersionName(),
														checkRsp.getVar()
																.getDesc(),
														checkRsp.getVar()
																.getUrl(),
														checkRsp.getVar()
																.getUpgradeLevel());
									} else {
										upgradeCheckListener.onUnFindNewVersion();
									}
								} else {
									upgradeCheckListener.onUnFindNewVersion();
								}
							} else {
								upgradeCheckListener.onUnFindNewVersion();
							}
						} else {
							upgradeCheckListener.onCheckFail(context.getString(R.string.upgradecheckfail));
						}
					}

				}, upgradeCheckReq, UpgradeCheckRsp.class);

		entity.sendRequest(context);

	}
	/**
	 * Same flow as upgradePlusInCheck, applied to the host app. Product id, channel and
	 * manufacturer number come from BaseConfig, the name from the app_name string and the version
	 * from the app's own package.
	 */
	@Override
	public void upgradeCheck(final Context context, final IUpgradeCheckListener upgradeCheckListener) {
		final UpgradeCheckReq upgradeCheckReq = new UpgradeCheckReq();
		try {
			final Build bd = new Build();
			final TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
			final String phoneModel = Build.MODEL;
			final String strAndroiId = Settings.System.getString(context.getContentResolver(), "android_id");
			upgradeCheckReq.setProductId(BaseConfig.getProductId());
			upgradeCheckReq.setChannelName(BaseConfig.getChannelName());
			upgradeCheckReq.setOSType(1);
			upgradeCheckReq.setProductName(context.getString(com.evledex.thinkmail.R.string.app_name));
			PackageManager  packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			upgradeCheckReq.setVersionNo(packInfo.versionCode);
			upgradeCheckReq.setDeviceId(strAndroiId);
			try {
				upgradeCheckReq.setIMEI(tm.getDeviceId());
			} catch (final Exception e) {
			}
			upgradeCheckReq.setPhoneModel(phoneModel);
			upgradeCheckReq.setManufacturerNo(BaseConfig.getManufacturerNo());
			try {
				upgradeCheckReq.setPhoneNum(tm.getLine1Number());
			} catch (final Exception e) {
			}
			try {
				upgradeCheckReq.setOSVersion(tm.getDeviceSoftwareVersion());
			} catch (final Exception e) {
			}
			SharedPreferences userInfo=context.getSharedPreferences("currentlocation", Context.MODE_PRIVATE);
			final Location location = new Location();
			String strLatitude = userInfo.getString("latitude", "0.0");
			String strLongitude = userInfo.getString("longitude", "0.0");
			double dLatitude = Double.parseDouble(strLatitude);
			double dLongitude = Double.parseDouble(strLongitude);
			location.setLatitude(dLatitude);
			location.setLongitude(dLongitude);
			upgradeCheckReq.setLocation(location);
		} catch (final Exception e) {
		}

		final BaseEntity entity = new BaseEntity(BaseConfig.getUpgradeBaseUrl(), false,
				new IReceiverListener() {
					private String downloadUrl = null;
					@Override
					public void onReceive(final AEntity entity) {
						BaseEntity es = (BaseEntity) entity;
						UpgradeCheckRsp checkRsp = (UpgradeCheckRsp) es
								.getResponseObj();
						int curVersionCode = 0;
						try {
							// If PackageUtil throws NameNotFoundException, the installed version
							// stays 0.
							curVersionCode = PackageUtil.getVersionCode(context);
						} catch (PackageManager.NameNotFoundException e) {
						}
						if (null != checkRsp) {
							if (checkRsp.getVar() != null) {
								if (checkRsp.getVar().getUrl() != null) {
									if (checkRsp.getVar().getLatestVersionNo() > curVersionCode) {
										try {
											// 如果下载的路径中有“&clear=true”的标志，就删除原来的缓存，从新下载，不走断点了
											downloadUrl = checkRsp.getVar().getUrl();									
											if (downloadUrl.contains("&clear=true")) {
											    // Everything directly inside the folder that
											    // AppUpdate maps this URL to is deleted, but
											    // File.delete does not remove non-empty subfolders.
											    // Any exception here is swallowed, so the listener
											    // is still told about the new version.
											    String filePathName = AppUpdate.getFileNamePath(downloadUrl);
											    File file = new File(filePathName);
											    String fileParentPath = null;
											    if (file.getParentFile().exists()) {
											        File[] fileList = file.getParentFile().listFiles();
											        for(File tempFile : fileList) {
											            tempFile.delete();
											        }
											    }
											    fileParentPath = file.getParent();
											    File fileDir = new File(fileParentPath);
											    // The folder is recreated so the fresh download has
											    // somewhere to be written.
											    fileDir.mkdirs();
											}
										} catch (Exception e) {
										}
										upgradeCheckListener
												.onFindNewVersion(
														checkRsp.getVar()
																.getLatestVersionName(),
														checkRsp.getVar()
																.getDesc(),
														checkRsp.getVar()
																.getUrl(),
														checkRsp.getVar()
																.getUpgradeLevel());
									} else {
										upgradeCheckListener.onUnFindNewVersion();
									}
								} else {
									upgradeCheckListener.onUnFindNewVersion();
								}
							} else {
								upgradeCheckListener.onUnFindNewVersion();
							}
						} else {
							upgradeCheckListener.onCheckFail(context.getString(R.string.upgradecheckfail));
						}
					}

				}, upgradeCheckReq, UpgradeCheckRsp.class);

		entity.sendRequest(context);
	}
	
	/**
	 * Returns the hardware address of the first network interface that reports a non-empty one, as
	 * colon-separated upper-case hex pairs. Returns an empty string when none is found or
	 * enumeration throws.
	 */
	@SuppressLint("NewApi")
	public String getMac(Context mContext) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();  

			while (interfaces.hasMoreElements()) {
				final NetworkInterface networkInterface = interfaces.nextElement();
				final byte[] mac = networkInterface.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						if (i > 0) {
							sb.append(':');
						}
						// %02X prints a byte as unsigned, so the byte -1 becomes "FF" and 10
						// becomes "0A".
						sb.append(String.format("%02X", mac[i]));
					}
					return sb.toString();
				}
			}
		} catch (final Exception e) {
		}
		return "";
	}
	/**
	 * 清理老的文件
	 */
	private void removeOldFiles(){
		// Deletes the whole app root directory recursively, including the versionInfo file that
		// initUpgradeData writes back afterwards.
		File file = new File(BaseConfig.getAppRootDir());
		if(file != null) {
			FileUtil.deleteDirRecursive(file);
		}
	}	
	/**
	 * Compares the installed versionCode with the one saved in versionInfo. When the read yields
	 * null or an empty string, the root is wiped and the saved version counts as the current one;
	 * a saved 1 below the installed version also wipes it. Saved "1" with installed 5 removes old
	 * files and writes "5", while saved "3" with installed 5 only writes "5". A saved value that
	 * is not an integer makes Integer.parseInt throw before anything is written.
	 */
	@Override
	/**
	 * 用于处理版本号，以便应用更新后的初始化
	 * @param content
	 */
	public void initUpgradeData(Context content) {
		PackageInfo packInfo = PackageUtil.getPackageInfoByPackageName(content, content.getPackageName());
		if(packInfo == null) {
			return;
		}	
		String pver = FileUtil.readSDCardFile(BaseConfig.getAppRootDir()+"/versionInfo");
		int curVer = packInfo.versionCode;
		int oldVer;
		if(pver == null || "".equals(pver)) {
			//说明这是第一次使用或者是程序数据被清理了，这时清理一次老文件
			removeOldFiles();			
			oldVer = curVer;
		} else {
			oldVer = Integer.parseInt(pver);
		}
		
		if(curVer > oldVer) {
			//针对版本1的数据，一律先清除，再说
			if(oldVer == 1) {
				//清理文件，一劳永逸。
				removeOldFiles();
				oldVer = oldVer + 1;
			}
		}
		// Written last because removeOldFiles deletes the earlier copy along with the root
		// directory.
		FileUtil.writeToSDCard(BaseConfig.getAppRootDir()+"/", "versionInfo",String.valueOf(curVer));
	}	
	
}
