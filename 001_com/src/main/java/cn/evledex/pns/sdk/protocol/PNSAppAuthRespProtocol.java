/*
 * Encodes and decodes the authentication reply body: a result byte, a 12-byte app id, a 12-byte
 * device id, and a 4-byte version. The device id is present only when result is 1, and both
 * directions branch on result the same way, so it is written and read consistently.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;

/**
 * 应用鉴权应答协议
 */
public class PNSAppAuthRespProtocol extends BinaryProtocol {

	public byte result;
	public String appId;
	public String deviceId;

	public PNSAppAuthRespProtocol() {
		super();
	}

	public PNSAppAuthRespProtocol(int commandId, byte[] data) {
		super();
		super.cmd = commandId;
		super.data = data;
	}

	@Override
	public boolean asBinaryBody() {
		// [result][appId][devId][ver]
		int tmpLen = MSG_HEAD_LEN;
		this.setCmd(Command.CMD_AUTH_MESSSAGE_RESP);

		byte[] tmpData;
		// 包头 + result + appId + ver
		int msgLen = 25;

		if (result == 1) {
			msgLen += 12;
		}

		this.len = msgLen;

		data = new byte[msgLen];

		tmpData = new byte[1];
		tmpData[0] = this.result;
		System.arraycopy(tmpData, 0, data, tmpLen, 1);
		tmpLen++;

		// appId
		tmpData = ByteUtil.hexStringToBytes(this.appId);
		System.arraycopy(tmpData, 0, data, tmpLen, 12);
		tmpLen += 12;

		if (this.result == 1) {
			// devId
			tmpData = ByteUtil.hexStringToBytes(this.deviceId);
			System.arraycopy(tmpData, 0, data, tmpLen, 12);
			tmpLen += 12;
		}
		tmpData = ByteUtil.int2bytes(ver);
		System.arraycopy(tmpData, 0, data, tmpLen, 4);
		tmpLen += 4;

		return true;
	}

	@Override
	public boolean unBinaryBody() {
		// Reads without comparing len to the buffer size; a short buffer raises an exception,
		// which unBinary logs and turns into false.
		int tmpLen = MSG_HEAD_LEN;
		byte[] tmpBuf = new byte[1];
		byte[] tmpData;

		// result
		System.arraycopy(data, tmpLen, tmpBuf, 0, 1);
		this.result = tmpBuf[0];
		tmpLen++;

		// appId
		tmpData = new byte[12];
		System.arraycopy(data, tmpLen, tmpData, 0, 12);
		this.appId = ByteUtil.bytesToHexString(tmpData);
		tmpLen += 12;

		if (this.result == 1) {// devId
			tmpData = new byte[12];
			System.arraycopy(data, tmpLen, tmpData, 0, 12);
			this.deviceId = ByteUtil.bytesToHexString(tmpData);
			tmpLen += 12;
		}

		tmpData = new byte[4];
		// The version is read at len - 4, relying on the header's length rather than the running
		// offset.
		System.arraycopy(data, len - 4, tmpData, 0, 4);
		this.setVer(ByteUtil.bytes2int(tmpData));
		return true;
	}
}
