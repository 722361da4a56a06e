/*
 * Runs the push-service session on top of a ConnectManage: login, heartbeat accounting, uid
 * binding and handling of received messages. The receive thread calls putMessage, which appends to
 * recvMessageList under recvMessageLock and wakes ServiceThread; that thread takes messages one at
 * a time and routes them by command id in onMessage. After a connect, notifyConnect sends the auth
 * packet, and an auth response with result 1 or 2 moves the state to SERVICE_STATE_OK, which
 * sendMessage and sendHeartbeat require. setConnectManage must be called before reConnect or any
 * send, since connectManage starts out null.
 */
package cn.evledex.pns.sdk.connect;

import android.content.Context;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.DDS;
import cn.evledex.pns.sdk.data.PNSDataManager;
import cn.evledex.pns.sdk.protocol.BinaryHeartbeat;
import cn.evledex.pns.sdk.protocol.BinaryProtocol;
import cn.evledex.pns.sdk.protocol.PNSAppAuthRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSConfirmReceiveProtocol;
import cn.evledex.pns.sdk.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.sdk.protocol.PNSOpenMessageRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.util.CappedSet;
import cn.evledex.pns.sdk.util.Command;
import cn.evledex.pns.sdk.util.PNSLoger;

import java.util.LinkedList;

public class ServiceManage{

	/**is not login on*/
	private static final int SERVICE_STATE_INIT= 0;

	/**login on pns but not open*/
	private static final int SERVICE_STATE_LOGINING_PNS= 1;

	/**login pns && open succeed*/
	private static final int SERVICE_STATE_OK = 3;

	/**received messages waiting for the service thread*/
	public LinkedList<BinaryProtocol> recvMessageList = new LinkedList<BinaryProtocol>();
	public Object recvMessageLock = new Object();

	/** 消息处理线程 */
	private ServiceThread serviceThread;

    private Context mContext;

	/**
	 * Only SERVICE_STATE_OK lets sendMessage, sendHeartbeat and the heartbeat check in
	 * isNormalStatus take effect.
	 */
	int serviceState = SERVICE_STATE_INIT;
	/**
	 * Heartbeats sent since the last processed message; onMessage sets it back to 0.
	 */
	private int heartBeatTimes = 0;
	private Boolean isConnectPns = false;
	private ConnectManage connectManage = null;


	/**
	 * Ids of push messages already handled, checked in onPushMessageResp to drop repeats; created
	 * with 10.
	 */
	private CappedSet receiveMsgIds = new CappedSet(10);

	public ServiceManage(Context context) {
        mContext = context;
	}

	/**
	 * Starts a new ServiceThread on each call and clears the login state and heartbeat count.
	 */
	public boolean init() {
		boolean ret = false;
		try {
			serviceState = SERVICE_STATE_INIT;
			heartBeatTimes = 0;
			serviceThread = new ServiceThread();
			serviceThread.start();
			ret = true;
		} catch (Exception ex) {
			PNSLoger.e("PNS_SDK",
					"ServiceMng ServiceThread: ServiceMng init is fialed", ex);
		}
		return ret;
	}

	/**
	 *  reset status
	 */
	private void reset(){
		serviceState = SERVICE_STATE_INIT;
		// One above MAX_SHAKE_HAND_TIMES. notifyConnect overwrites it with 0, and while the state
		// is INIT isNormalStatus ignores it.
		heartBeatTimes = MAX_SHAKE_HAND_TIMES+1;
		isConnectPns = false;
		synchronized (recvMessageLock) {
			recvMessageList.clear();
		}
	}
	/**
	 * If disconnect from server
	 * notify service pendding this message
	 */
	public void notifyDisconnect() {
		// Drops queued messages and login state, then asks for a reconnect through a broadcast.
		reset();
		if(mContext != null){
			PNSLoger.e("PNS_SDK","This is Disconnect");
            BroadcastTransceiver.sendReconnBroadcast(mContext);
        }
	}

	/**
	 * If connect on server
	 * 
	 **/
	public void notifyConnect(){
		reset();
		heartBeatTimes = 0; /*维持链接 必须 否则会断线重连*/
		// Uses the private send, because sendMessage would refuse while the state is not yet OK.
		send(new PNSDataManager(mContext).getAuthData());
		serviceState = SERVICE_STATE_LOGINING_PNS; 
		PNSLoger.i("PNS_SDK","loging PNS!");
	}
	
	/***
	 * if receive a push message
	 * notify user
	 */
	public void notifyPushMessage(PNSMessageCtxProtocol m){
		
	}
	
	/**
	 * if receive a push message, it will be transport by broadcast
	 * transport
	 */
	public void transferPushMessage(PNSMessageCtxProtocol m){
		if(mContext != null){
			PNSDataManager pnsDataManager = new PNSDataManager(mContext);
			PNSLoger.i("PNS_SDK","receive a  message");
			pnsDataManager.sendPNSData(mContext,(String)m.getCtx(),m.getTopic(),m.getUid(),m.getReserved());
		}
	}
	
	/**
	 * Send a request to bind the device to the uid
	 */
	public void bindDeviceForUID(String uid) {

		if (uid != null && uid.length() > 0) {
			PNSUidBindDevceIdProtocol ptl = new PNSDataManager(mContext).getBindUIDData(uid);
			if (ptl != null) {
				sendMessage(ptl);
			}
		}
	}

	/**
	 * Send a request to unbind the device from the uid
	 */
	public void unBindDeviceForUID(String uid) {

		if (uid != null && uid.length() > 0) {
			PNSUidUnBindDevceIdProtocol ptl = new PNSDataManager(mContext).getUnBindUIDData(uid);
			if (ptl != null) {
				sendMessage(ptl);
			}
		}
	}

	/**
	 * The counter rises on every call, even when not logged in. Example: two calls with no message
	 * processed in between give 2, and isNormalStatus then returns false, so the receive thread
	 * reports a disconnect.
	 */
	public void sendHeartbeat() {
		try {
			heartBeatTimes++;
			if (SERVICE_STATE_OK == serviceState ) {
				BinaryHeartbeat m = new BinaryHeartbeat();
				sendMessage(m);
			}
		} catch (Exception ex) {
			PNSLoger.e(
					"PNS_SDK",
					"ServiceMng heartbeat:send heartbeat message is failed", ex);
		}
	}

	/**
	 * 重新连接socket
	 */
	public void reConnect(){
		reset();
		connectManage.reConnect();
	}

	public void putMessage(BinaryProtocol m) {
		try {
			synchronized (recvMessageLock) {
				recvMessageList.addLast(m);
				recvMessageLock.notifyAll();
			}
		} catch (Exception ex) {
			PNSLoger.e(
					"PNS_SDK",
					"ServiceMng putMessage: put message  for recvMessageList is fialed",
					ex);
		}
	}

	/**
	 * Send a message if the service is logged in
	 * 
	 * @param m
	 *            Message information
	 * @return If success to send
	 */
	public boolean sendMessage(BinaryProtocol m) {
		if (SERVICE_STATE_OK != serviceState  ){
			 return false;
		} 
        return send(m);
	}

	/**
	 * Returns true once the message is packed and handed to ConnectManage, whatever
	 * ConnectManage.send returns.
	 */
	private boolean send(BinaryProtocol m) {
		boolean ret = false;
		if (m != null ) {
			try {
				if (!m.asBinary()) {
					PNSLoger.e(
							"PNS_SDK",
							"ServiceMng sendMessage: message pack is failed");
				} else {
					connectManage.send(m);
					ret = true;
				}
			} catch (Exception ex) {
				PNSLoger
						.e("PNS_SDK",
								"ServiceMng sendMessage: message add for the sendMessageList is failed",
								ex);
			}
		}
		return ret;
	}


	private static final int MAX_SHAKE_HAND_TIMES = 2;

	/**
	 * Returns false only when logged in with heartBeatTimes at 2 or more; every other case counts
	 * as normal.
	 */
	public boolean isNormalStatus(){
		if(!(serviceState == SERVICE_STATE_OK &&  heartBeatTimes >= MAX_SHAKE_HAND_TIMES)) return true;

		PNSLoger.e("PNS_SDK", "heartBeatTimes is more than MAX_SHAKE_HAND_TIMES");

		return false;
	}
	/**
	 * ServiceThread thread
	 * 
	 */
	class ServiceThread extends BaseThread {

		public ServiceThread() {

		}

		@Override
		public void task() {
			// Takes at most one message per call and waits on the lock when the list is empty
			// until putMessage wakes it; onMessage runs outside the lock so the receive thread can
			// keep queueing.
			BinaryProtocol m = null;
			try {
				synchronized (recvMessageLock) {
					if (!recvMessageList.isEmpty()) {
						m = recvMessageList.remove();
					} else {
						recvMessageLock.wait();
					}
				}
				if (m != null) {
                    onMessage(m);
				}
			} catch (Exception ex) {
				PNSLoger.e("PNS_SDK",
						"ServiceMng ServiceThread:message process is fialed", ex);
			}

		}
	}
	
	/*
	 * Message process
	 * recive common protocol msg
	 */

	private void onMessage(BinaryProtocol m){
		// Any processed message counts as a sign of life and clears the heartbeat counter.
		heartBeatTimes = 0;

		int commandId = m.getCmd();

		System.out.println(commandId);
		switch (commandId){
		
		case Command.CMD_PUSH_MESSSAGE:
			onPushMessageResp(m);
			break;
		case Command.CMD_HEARTBEAT_MESSSAGE_RESP:
			 PNSLoger.v("PNS_SDK","receive heartBeat");
			break;
		case Command.CMD_AUTH_MESSSAGE_RESP:
			 onAuthMessageResp(m);
			break;
		case Command.CMD_PUSH_OPEN_MESSSAGE_RESP:
			 onOpenMessage(m);
		    break;
		case Command.CMD_BIND_UID_DEVICEID_MESSSAGE_RESP:
			onUidBindDevceIdMessage(m);
			break;
		case Command.CMD_UNBIND_UID_DEVICEID_MESSSAGE_RESP:
			onUidUnBindDevceIdMessage(m);
			break;
		default:
			PNSLoger.e("PNS_SDK", "ServiceManege onMessage: message commandId="+commandId+" is undefined");
			m.release();
			break;
		}
		return;
	}
	
	private static final int PUSH_MODE_CALL = 1;
	private static final int PUSH_MODE_BROADCAST = 2;
	/*
	 * push data from service
	 *
	 * */
	private void onPushMessageResp(BinaryProtocol m){
		
		// A non-empty uid must be known to PNSDataManager or the message is dropped without a
		// confirmation. The confirmation is sent before the duplicate check, so repeated pushes
		// are acknowledged too. Push mode 1 goes to notifyPushMessage and 2 to a broadcast; other
		// modes are ignored.
		PNSMessageCtxProtocol res =(PNSMessageCtxProtocol)m;
		//先判断uid是否存在
        String uid = res.getUid();
        if (mContext != null){
            PNSDataManager pnsDataManager = new PNSDataManager(mContext);
            if(uid != null && !"".equals(uid)){
                if (!pnsDataManager.isHasUid(uid)) {
                    PNSLoger.e("PNS_SDK", "pnsData has not uid="+ uid +", ignore this message!");
                    return;
                }
            }else {
                PNSLoger.i("PNS_SDK","uid is emtpy.this is a broadcast message!");
            }
        }

		/** reponse*/
		String msgId = res.getMsgId();
		PNSConfirmReceiveProtocol ptl = new PNSConfirmReceiveProtocol();
		ptl.msgId = res.getMsgId();
		ptl.appId = res.getAppId();
		sendMessage(ptl);
		
		/** 检测重复包*/
		if (receiveMsgIds.contains(msgId)){
			PNSLoger.e("PNS_SDK", "ServiceManage  onMessage :duplicated Message .dicard it. msgId="+msgId);
			return;
		}
		receiveMsgIds.put(msgId);
					
		if (res.getPushMode() == PUSH_MODE_CALL){
			this.notifyPushMessage(res);
		}
		else if (res.getPushMode() == PUSH_MODE_BROADCAST){
			this.transferPushMessage(res);
		}

		return ;
	
	}

	/**
	 *  authorization response
	 *
	 */
	private void onAuthMessageResp(BinaryProtocol m){
		PNSAppAuthRespProtocol conResp = (PNSAppAuthRespProtocol)m;
		// Result 1 also stores the returned device id; 1 and 2 then both log in and bind the
		// stored uid, and any other value resets and asks for a reconnect.
		if(conResp.result == 1){ // This is for first register
			serviceState = SERVICE_STATE_OK;
			setIsConnectPns(true);
			new DDS(mContext,"/files/deviceid.lock").saveDeviceId(conResp.deviceId);
			BroadcastTransceiver.sendHeartBroadcast(mContext);
			// The bind is sent after the state becomes OK because sendMessage requires it.
			bindDeviceForUID(new DDS(mContext, "/files/puid.lock").readUid());
			PNSLoger.v("PNS_SDK","Bind ID=" + new DDS(mContext, "/files/puid.lock").readUid());
			PNSLoger.v("PNS_SDK","Logining First PNS Succeed......");
		}else if(conResp.result == 2){ // This is for login again
			serviceState = SERVICE_STATE_OK;
			setIsConnectPns(true);
			BroadcastTransceiver.sendHeartBroadcast(mContext);
			bindDeviceForUID(new DDS(mContext, "/files/puid.lock").readUid());
			PNSLoger.v("PNS_SDK","Logining PNS Succeed......");
		}else {
			PNSLoger.e("PNS_SDK","Login PNS failed!");
			reset();
            BroadcastTransceiver.sendReconnBroadcast(mContext);
		}
		
	}

	private void onOpenMessage(BinaryProtocol m){
		PNSOpenMessageRespProtocol ptl =(PNSOpenMessageRespProtocol)m;
		
		if (ptl.getResult() == 1)
		{
		}
	}
	
	private void onUidBindDevceIdMessage(BinaryProtocol m){
		PNSUidBindDevceIdRespProtocol ptl =(PNSUidBindDevceIdRespProtocol)m;
		if (ptl.getResult() == 1)
		{PNSLoger.v("PNS_SDK","bind success");}
	}
	
	private void onUidUnBindDevceIdMessage(BinaryProtocol m){
		PNSUidUnBindDevceIdRespProtocol ptl =(PNSUidUnBindDevceIdRespProtocol)m;
		
		if (ptl.getResult() == 1)
		{PNSLoger.v("PNS_SDK","unbind success");}
	}

	public Boolean getIsConnectPns() {
		return isConnectPns;
	}

	public void setIsConnectPns(Boolean isConnectPns) {
		this.isConnectPns = isConnectPns;
	}

	public ConnectManage getConnectManage() {
		return connectManage;
	}

	public void setConnectManage(ConnectManage connectManage) {
		this.connectManage = connectManage;
	}
}
