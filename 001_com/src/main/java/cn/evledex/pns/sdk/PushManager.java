/*
 * Entry point of the push SDK: a singleton whose methods pass work to PushService, to files
 * handled through DDS and to broadcasts sent by BroadcastTransceiver. initialize reads the app's
 * manifest meta-data and starts the service with a register intent unless silent hours are active.
 * The bind and unbind calls keep a space-separated uid list in a local file and broadcast each
 * change. changeDNS stores an address and broadcasts it only when the save succeeds.
 */
package cn.evledex.pns.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.data.PNSSetting;
import cn.evledex.pns.sdk.util.PNSLoger;
import cn.evledex.pns.sdk.util.PnsEvtLogUtil;
import cn.evledex.pns.sdk.util.Utils;
import cn.evledex.pns.service.PushService;

/**
 * 
 * 推送SDK
 * 
 */
public class PushManager {

	private static PushManager pushManager = null;
	static public boolean isDebug = false;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (pushManager == null) {
			pushManager = new PushManager();
		}
		return pushManager;
	}

	/**
	 * 推送初始化函数
	 * @param context
	 */
	public void initialize(Context context) {
		
		/*
		 * 初始化模式管理
		 */
		PNSSetting.getInstance().init(context) ;
		
		// Assigned before the silent-time check, so it is set even when initialize returns early.
		PnsEvtLogUtil.context = context ;

		// Inside the configured silent window no register intent is sent and the service is not
		// started.
		if(PNSSetting.getInstance().isInSlientTime(context)) {
			
			PNSLoger.i("PNS_SDK", "in Slient time ") ;
			return ; 
		}
		
		try {
			String packageName = context.getApplicationContext().getPackageName();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// With no meta-data, nothing is sent. A missing pnsid gives a null appid extra. pnskey
			// is read through toString, so a non-string value, such as a numeric key, still
			// becomes text.
			if (info.metaData != null) {
				String appid = info.metaData.getString("pnsid");
				String appKey = null;
				if (info.metaData.get("pnskey") != null) {
					appKey = info.metaData.get("pnskey").toString();
				}
				Intent badMsg = new Intent(context.getApplicationContext(), PushService.class);
				badMsg.setAction("cn.evledex.pns.intent.REGISTER");
				badMsg.putExtra("appid", appid);
				badMsg.putExtra("appkey", appKey);
				badMsg.putExtra("packageName", packageName);
				context.getApplicationContext().startService(badMsg);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得Sdk的版本号
	 * 
	 * @return sdk版本号
	 */
	public String getVersion(Context context) {
		return "1.0.8";
	}

	/**
	 * 设置是否为debug模式，默认不是
	 * 
	 * @param debug
	 */
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}
	
	/**
	 * 设置夜间静默时段
	 * @param context 上下文
	 * @param beginTime 一天内哪个时间点开始，24小时制  例如10 从10点开始 22 从22点开始
	 * @param interval 持续的小时数，例如8，以十点为开始点8小时就是十点到第二天早上6点
	 * 
	 * */
	public boolean setSilentTime(Context context, int beginTime, int interval) {
		
		boolean isSuccess = false ;
		
		if(context != null) {
			
			// No range check is made on beginTime or interval; for example, 22 and 8 mean 22:00 to
			// 06:00. Once the file is written, the settings reload it and apply it at once.
			DDS dds = new DDS(context, "/files/slienttime.lock") ;
			dds.saveSlientTime(beginTime, interval) ;
			
			PNSSetting.getInstance().initSlient(context) ;
			PNSSetting.getInstance().slientTimeProcess(context) ;
			
			isSuccess = true ;
			
		}
		
		return isSuccess ;
	}
	
	/**
	 * 设置心跳间隔
	 *  目前无作用
	 * */
	public boolean setHeartbeatInterval(Context context, int time) {
		
		
		// The time argument is ignored and the result is always false.
		return false ;		
	}
	
	
	/**
	 * 停止推送服务。
	 */
	public void stopService(Context context) {
		// Stops PushService through the application context, the same context initialize uses to
		// start it.
		Intent stop = new Intent(context.getApplicationContext(),PushService.class);
		context.getApplicationContext().stopService(stop);
	}
	
	
	/**
	 * 绑定个推模块的UID
	 * 
	 * @param context
	 * @param uid 个推模块的真实UID
	 *            
	 * */
	public boolean bindUid(Context context, String uid) {
		
		boolean isResult = false ;
		
		if(context != null && uid != null && uid.length() > 0) {
			DDS dds = new DDS(context, "/files/puid.lock") ;
			
			// The broadcast carries the stored list plus the new uid. For example, a stored " a"
			// and uid b give " a b"; with nothing stored the result is " b".
			BroadcastTransceiver.sendBindAction(context, (dds.readUid() != null ? dds.readUid() : "") + " " + uid) ;			
			
			PNSLoger.v("PNS_SDK", "bind " + " uid:" + dds.readUid() + " " + uid);
			
			// Appends with a leading space so the file stays space-separated. No duplicate check
			// is made, so binding the same uid twice stores it twice.
			dds.saveUid(" " + uid, true); // 追加
			
			isResult = true ;
		}
		
		return isResult ;
	}
	
	/**
	 * 绑定个推模块的UID
	 * 
	 * @param context
	 * @param uid 批量的uid, 例如： uid1 uid2 uid3  ...
	 *            
	 * */
	public boolean bindUid(Context context, String... uid) {
		
		boolean isResult = false ;
		
		if(context != null && uid != null && uid.length > 0) {
			
			// Same flow as the single-uid bind, but the joined text from Utils.concatUid takes the
			// place of one uid.
			String uidText = Utils.concatUid(uid);
					
			DDS dds = new DDS(context, "/files/puid.lock") ;
			
			BroadcastTransceiver.sendBindAction(context, (dds.readUid() != null ? dds.readUid() : "") + " " + uidText) ;			
			
			PNSLoger.v("PNS_SDK", "bind more" + " uid:" + dds.readUid() + " " + uidText);
			
			dds.saveUid(" " + uidText, true); // 追加
			
			isResult = true ;
		}
		
		return isResult;
		
	}
	
	
	/**
	 * 解绑定
	 * 
	 * @param context
	 * @param uid 批量的uid, 例如： uid1 uid2 uid3  ...
	 * */
	public boolean unBindUid(Context context, String... uid) {
		
		boolean isResult = false ;
		
		if(context != null && uid != null && uid.length > 0) {
			
			DDS dds = new DDS(context, "/files/puid.lock") ;
			
			String availUid = Utils.concatUid(uid) ; 
			
			PNSLoger.i("PNS_SDK", "unbind more" + " uid:" + availUid) ;
			
			
			// Unlike the single-uid unbind, the broadcast goes out before the stored list is
			// trimmed.
			BroadcastTransceiver.senUnBindAction(context, availUid);
			
			// The stored list is trimmed by the given uids, and the result is persisted through
			// saveOrDelUid.
			String newUid = Utils.clearAvailUid(dds.readUid(), uid);
			
			Utils.saveOrDelUid(dds, newUid);
			
			isResult = true ;
						
		}
		
		return isResult ;
	}
	
	/**
	 * 解绑定
	 * 
	 * @param context
	 * @param uid  个推模块的真实UID
	 * */
	public boolean unBindUid(Context context, String uid) {
		
		boolean isResult = false ;
		
		// TextUtils.isEmpty rejects both a null uid and an empty one.
		if(context != null && !TextUtils.isEmpty(uid)) {
			
			DDS dds = new DDS(context, "/files/puid.lock") ;
	
			String unbindSingleUid = Utils.clearAvailUid(dds.readUid(), uid) ;
			
			PNSLoger.i("PNS_SDK", "unbind single:" + unbindSingleUid);
			
			
			Utils.saveOrDelUid(dds, unbindSingleUid);
			
			BroadcastTransceiver.senUnBindAction(context, uid);
			
			isResult = true ;
						
		}
		
		return isResult ;
	}
	
	
	/**
	 * 将个推地址（DNS）保存在文件中，保存成功后广播地址变更。
	 * 
	 * @param context
	 * @param dns
	 *            地址。
	 * @return 保存的结果， true：保存（或覆盖）成功，false：保存（或覆盖）失败。
	 * */
	public boolean changeDNS(Context context, String dns) {

		boolean isResult = false;
		
		if (context!=null && !TextUtils.isEmpty(dns)) {
			
			DDS dds = new DDS(context, "/files/pdns.lock");

			// The broadcast depends on the save result, and the method returns that same result.
			isResult = dds.saveDns(dns);
			
			if(isResult) {
				BroadcastTransceiver.sendChangeDnsAction(context, dns);
			}
			

		}
		
		return isResult;
	}

	public static void main(String[] args) {
		
	}
}
