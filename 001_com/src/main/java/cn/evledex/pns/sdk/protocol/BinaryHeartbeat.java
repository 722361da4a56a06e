/*
 * Builds heartbeat messages, either blank by default or from a given command and payload.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.Command;

/**
 * 本类为心跳协议类
 * 
 */
public class BinaryHeartbeat extends BinaryProtocol {

	public BinaryHeartbeat() {
		// The new array is zero-filled, and len matches its length.
		data = new byte[MSG_HEARTBEAT_LEN];
		cmd = Command.CMD_HEARTBEAT_MESSSAGE;
		len = MSG_HEARTBEAT_LEN;
	}

	public BinaryHeartbeat(int cmd, byte[] data) {
		super(cmd, data);
	}
}
