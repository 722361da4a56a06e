package cn.evledex.pns.sdk.protocol;

/**
 * 本类为心跳协议类
 * 
 */
public class BinaryHeartbeat extends BinaryProtocol {

	public BinaryHeartbeat() {
		data = new byte[MSG_HEARTBEAT_LEN];
		cmd = 2;
		len = MSG_HEARTBEAT_LEN;
	}

	public BinaryHeartbeat(int cmd, byte[] data) {
		super(cmd, data);
	}
}
