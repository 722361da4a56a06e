/*
 * Holds shared constants for the push client: timing values, the eight-byte header length used as
 * the body offset, and a key and a fallback reply for long-poll results.
 */
package cn.evledex.pns.sdk.util;

/**
 * @description:常量定义
 */
public class PushConts {
	
public static int msgSqn=0;
	
	public static final int HEART_TIME  = 160;
	public static final int RECONNECT_TIME = 30;//重连时间间隔
	
	public static final int MSG_HEAD_LEN= 8;//每条协议消息头长度。
		
	//保存poll返回的消息
	public static final String PNS_POLL_OUTPUT_MSG_KEY = "PNS_OUTPUT_MSG";
	
	//pns长轮询返回消息为空时的返回数据
	public static final String PNS_POLL_NOTMSG_RESPONSE_JSON= "{c:0}";
	
}
