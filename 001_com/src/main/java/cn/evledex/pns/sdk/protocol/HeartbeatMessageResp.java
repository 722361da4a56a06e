/*
 * Wraps a received heartbeat reply by passing its raw buffer to the base constructor.
 */
package cn.evledex.pns.sdk.protocol;

public class HeartbeatMessageResp extends BinaryProtocol {
	public HeartbeatMessageResp(byte[] buf) {
		super(buf);
	}
}
