/*
 * Acknowledges receipt of a pushed message. After the header come a 12-byte app id, the message id
 * bytes with no length prefix, and a 4-byte version, so on parsing the message id's length is
 * derived from len.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;

/**
 * 确认收到消息协议
 */
public class PNSConfirmReceiveProtocol extends BinaryProtocol {
	public String msgId;
	public String appId;

	public PNSConfirmReceiveProtocol() {
		super();
	}

	public PNSConfirmReceiveProtocol(short cmd, byte[] data) {
		super();
		super.cmd = cmd;
		super.data = data;
	}

	@Override
	public boolean asBinaryBody() {
		int tmpLen = MSG_HEAD_LEN;

		// msgIdLen
		int msgIdLen = 0;
		byte[] tmpData;
		boolean ret = false;
		byte[] msgIdBts = this.msgId.getBytes();
		msgIdLen = msgIdBts.length;

		setCmd(Command.CMD_PUSH_MESSSAGE_RESP);

		// 20 = 8 header + 12 app id, plus 4 for the version. Example: a 10-byte msgId gives len
		// 34.
		this.len = (short) ((msgIdLen + 20 + 4));
		data = new byte[this.len];

		// Without an appId the buffer stays zeroed and false is returned, so asBinary never writes
		// the header.
		if (this.appId != null) {

			tmpData = ByteUtil.hexStringToBytes(this.appId);
			System.arraycopy(tmpData, 0, data, tmpLen, 12);
			tmpLen += 12;

			// msgId
			System.arraycopy(msgIdBts, 0, data, tmpLen, msgIdBts.length);
			tmpLen += msgIdBts.length;

			// ver
			tmpData = ByteUtil.int2bytes(this.getVer());
			System.arraycopy(tmpData, 0, data, tmpLen, 4);
			ret = true;
		}

		return ret;
	}

	@Override
	public boolean unBinaryBody() {
		int tmpLen = MSG_HEAD_LEN;
		if (len > data.length || len < 20 + 4) {
			return false;
		}

		// appId
		byte[] tmpBuf = new byte[12];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 12);
		this.appId = ByteUtil.bytesToHexString(tmpBuf);

		tmpLen += 12;

		// msgId
		int msgIdLen = len - 20 - 4;
		byte[] msgIdBts = new byte[msgIdLen];
		System.arraycopy(data, tmpLen, msgIdBts, 0, msgIdLen);
		msgId = new String(msgIdBts);

		tmpLen += msgIdLen;

		// ver
		byte[] tmpData = new byte[4];
		System.arraycopy(data, tmpLen, tmpData, 0, 4);
		setVer(ByteUtil.bytes2int(tmpData));

		return true;
	}
}
