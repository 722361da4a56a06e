/*
 * Sticky background service that keeps the push connection alive. On creation it resolves the
 * server host and port, wires a ServiceManage and a ConnectManage to each other, marks itself
 * running in ServiceListener and obtains the PushAlarm. Each start intent is dispatched by action
 * to registration, server address changes, uid binding, service commands or alarm ticks, and most
 * of these paths cancel the heartbeat and reconnect alarms before reconnecting. onDestroy clears
 * the running flag and closes the socket.
 */
package cn.evledex.pns.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.sdk.connect.ConnectManage;
import cn.evledex.pns.sdk.connect.ServiceManage;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.util.PNSLoger;
import cn.evledex.pns.sdk.util.Utils;

public class PushService extends Service {
	private ConnectManage connectManage;// 网络数据连接管理
	private ServiceManage serviceManage;// 服务交互管理
	private String ip;// 服务器ip
	/**
	 * Zero means no port has been found yet; initParams treats zero as unset and falls back to its
	 * defaults.
	 */
	private int prot = 0;// 服务器端口
	private PushAlarm pushAlarm;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters: init passes ip and prot to the ConnectManage constructor, so they must be
		// resolved first.
		initParams();
		init();
		ServiceListener.getInstance().setRunning(true);
		// Assigned last, which is why cancelAllAlarm checks it for null.
		pushAlarm = PushAlarm.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android delivers a null intent when it restarts a START_STICKY service, so there is
		// nothing to dispatch in that case.
		if (intent != null) {
			processIntent(intent);
		}
		return Service.START_STICKY;
	}

	private void processIntent(Intent intent) {
		String action = intent.getAction();
		// PNS注册
		if ("cn.evledex.pns.intent.REGISTER".equals(action)) {
			registerProcess();
		} else if ("cn.evledex.pns.intent.CHANGE_DNS".equals(action)) {
			// 更新DNS服务
			DNSProcess(intent.getExtras().getString("action"));
		} else if ("cn.evledex.pns.intent.REPORT".equals(action)) {
			// 设备与uid绑定
			reportProcess(intent);
		} else if ("cn.evledex.pns.intent.PushService".equals(action)) {
			// The sub-command for this action and the next is carried in the "action" extra of the
			// intent.
			serviceProcess(intent.getExtras().getString("action"));
		} else if ("cn.evledex.pns.intent.PUSH_TIME".equals(action)) {
			alarmProcess(intent.getExtras().getString("action"));
		}
	}

	@Override
	public void onDestroy() {
		PNSLoger.v("PNS_SDK", "stop service...");
		super.onDestroy();
		ServiceListener.getInstance().setRunning(false);
		// stop cancels the pending alarms and closes the socket held by connectManage.
		stop();
	}

	public void init() {
		serviceManage = new ServiceManage(this);
		PNSLoger.v("PNS_SDK", "ip:" + ip + "Prot:" + prot);
		// The connection and the service manager reference each other: ConnectManage receives
		// serviceManage, and serviceManage is given the connection before either init runs.
		connectManage = new ConnectManage(ip, prot, serviceManage);
		serviceManage.setConnectManage(connectManage);
		connectManage.init();
		serviceManage.init();
	}

	public void stop() {
		cancelAllAlarm();
		if (connectManage != null) {
			connectManage.closesocket();
		}
	}

	public void initParams() {
		// The stored host:port from the lock file wins, then the pnssocket manifest meta-data in
		// host,port form, then built-in defaults. E.g. a stored "host:9000" splits into two parts
		// and returns at once.
		String dnsString = new DDS(this, "/files/pdns.lock").readDns();
		if (!TextUtils.isEmpty(dnsString)) {
			String[] params = dnsString.split(":");
			// Only exactly one colon is accepted; any other stored value falls through to the
			// meta-data lookup.
			if (params != null && params.length == 2) {
				ip = params[0];
				prot = Integer.valueOf(params[1]);
				return;
			}
		}

		try {
			String packageName = getApplicationContext().getPackageName();
			ApplicationInfo info = getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				String pnssocket = info.metaData.getString("pnssocket");
				if (!TextUtils.isEmpty(pnssocket)) {
					// Meta-data uses a comma as separator, unlike the colon in the stored value.
					String[] values = pnssocket.split(",");
					ip = values[0];
					prot = Integer.valueOf(values[1]);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			PNSLoger.e("PNS_SDK", "pns socket in meta-data is error");
		}

		// Applies when neither source supplied both a host and a nonzero port.
		if (TextUtils.isEmpty(ip) || prot == 0) {
			ip = "push-server.example";
			prot = 7711;
		}
	}

	/**
	 * REGISTER 注册处理
	 */
	private void registerProcess() {
		// Reconnects only while the running flag is set, and clears the pending heartbeat and
		// reconnect alarms first so they do not fire against the new connection.
		if (ServiceListener.getInstance().isRunning()) {
			cancelAllAlarm();
			connectManage.reConnect();
			PNSLoger.v("PNS_SDK", "init start for pns sdk service...");
		}
	}

	/**
	 * alarm 动作处理
	 *
	 * @param action
	 */
	private void alarmProcess(String action) {
		if (action.equals("heartbeat")) {// 发起心跳
			serviceManage.sendHeartbeat();
		} else if (action.equals("reconnect")) {// 重新连接pns
			serviceManage.reConnect();
		} else if (action.equals("slient_start")) {// 进开始静默时间段
			stop();
		} else if (action.equals("slient_end")) {// 静默时间结束
			serviceManage.reConnect();
		}
	}

	/**
	 * SERVICE 处理
	 *
	 * @param action
	 */
	private void serviceProcess(String action) {
		if (action.equals("stopConnect")) {// 关闭连接
			stop();
			PNSLoger.v("PNS_SDK", "Stop connection for no netWork...");
		} else if (action.equals("netChanged")) {// 网络变化
			if (Utils.ckIsNetAvailable(PushService.this)) {
				// An existing or pending connection is left alone, which also skips the trailing
				// log line.
				if (connectManage.isConnectedOrConnecting()) {
					PNSLoger.v("PNS_SDK", "connection for netWork No Options");
					return;
				}
				// Reconnects only when ServiceManage reports that it is not connected to the push
				// server; alarms are cleared first, as in registerProcess.
				if (!serviceManage.getIsConnectPns()) {
					cancelAllAlarm();
					serviceManage.reConnect();
					PNSLoger.v("PNS_SDK", "connection for netWork changed...reconnect");
				}
			} else {
				PNSLoger.v("PNS_SDK", "connection for no netWork..."
						+ serviceManage.getIsConnectPns());
			}
			PNSLoger.v("PNS_SDK", "connection for netChanged...");
		}
	}

	/**
	 * 取消所有闹铃
	 */
	private void cancelAllAlarm() {
		if (pushAlarm != null) {
			pushAlarm.cancelAlarm("cn.evledex.pns.intent.heartbeat");
			pushAlarm.cancelAlarm("cn.evledex.pns.intent.reconnect");
		}
	}

	/**
	 * 修改DNS服务
	 *
	 * @param dns 服务器DNS格式：ip:prot
	 */
	private void DNSProcess(String dns) {
		// The new address has the form host:port. An empty or malformed value keeps the current ip
		// and prot but still forces a reconnect.
		cancelAllAlarm();
		if (!TextUtils.isEmpty(dns)) {
			String[] params = dns.split(":");
			if (params != null && params.length == 2) {
				ip = params[0];
				prot = Integer.valueOf(params[1]);
			}
		}
		// An existing connection is closed and pointed at the new address in place. Otherwise a
		// new one is created and handed to serviceManage, as in init but without calling its init.
		if (connectManage != null) {
			connectManage.closesocket();
			connectManage.resetDns(ip, prot);
		} else {
			connectManage = new ConnectManage(ip, prot, serviceManage);
			serviceManage.setConnectManage(connectManage);
		}
		connectManage.reConnect();
	}

	/**
	 * 设备与uid绑定/解绑
	 *
	 * @param intent
	 */
	private void reportProcess(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The "action" extra selects bind or unbind, and "uid" names the user passed to
			// ServiceManage.
			if (bundle.getString("action").equals("bind")) {
				serviceManage.bindDeviceForUID(bundle.getString("uid"));
			} else if (bundle.getString("action").equals("unbind")) {
				serviceManage.unBindDeviceForUID(bundle.getString("uid"));
			}
		}
	}

}
