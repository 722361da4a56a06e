/*
 * Defines the command codes carried in protocol frames. Requests use 2 to 7, and each reply uses
 * 0x7000 plus its request's code.
 */
package cn.evledex.pns.sdk.util;

/**
 * @description:命令定义接口
 */
public interface Command {

	/**
	 *心跳请求 
	 */
	public static final short CMD_HEARTBEAT_MESSSAGE = 2;
	/**
	 * Heartbeat request 2 is answered by 0x7002. Every reply code stays below 0x7FFF, so it fits
	 * in a positive short.
	 */
	public static final short CMD_HEARTBEAT_MESSSAGE_RESP = (short) 0x7002;
	/**
	 *消息推送消息 
	 */
	public static final short CMD_PUSH_MESSSAGE = 3;
	public static final short CMD_PUSH_MESSSAGE_RESP = (short) 0x7003;
	
	/**
	 * 鉴权
	 */
	public static final short CMD_AUTH_MESSSAGE = 4;
	public static final short CMD_AUTH_MESSSAGE_RESP = (short) 0x7004;
	
	/**
	 * 链接打点
	 */
	public static final short CMD_PUSH_OPEN_MESSSAGE = 5;
	public static final short CMD_PUSH_OPEN_MESSSAGE_RESP = (short) 0x7005;
	
	/**
	 * uid与device_id绑定
	 */
	public static final short CMD_BIND_UID_DEVICEID_MESSSAGE = 6;
	public static final short CMD_BIND_UID_DEVICEID_MESSSAGE_RESP = (short) 0x7006;
	
	/**
	 * uid与device_id解绑
	 */
	public static final short CMD_UNBIND_UID_DEVICEID_MESSSAGE = 7;
	public static final short CMD_UNBIND_UID_DEVICEID_MESSSAGE_RESP = (short) 0x7007;
	
}
