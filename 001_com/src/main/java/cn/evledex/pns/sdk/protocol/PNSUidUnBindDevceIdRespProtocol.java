/*
 * Encodes and decodes the reply to a uid unbind request: an eight-byte header, a 12-byte appId,
 * one result byte and a four-byte version, 25 bytes in all. asBinaryBody sets the unbind reply
 * command and writes the fields in that order. unBinaryBody reads the same offsets back.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;

public class PNSUidUnBindDevceIdRespProtocol extends BinaryProtocol {

	/**
	 * 应用ID
	 */
	private String appId;

	/**
	 * 解绑结果
	 */
	private byte result;

	public PNSUidUnBindDevceIdRespProtocol() {
		super();
	}

	public PNSUidUnBindDevceIdRespProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}

	@Override
	public boolean asBinaryBody() {
		setCmd(Command.CMD_UNBIND_UID_DEVICEID_MESSSAGE_RESP);
		// 8 header + 12 appId + 1 result + 4 version = 25.
		this.len = 25;
		this.data = new byte[this.len];
		int offset = MSG_HEAD_LEN;
		// The appId must decode to at least 12 bytes, and only the first 12 are sent.
		byte[] tmpData = ByteUtil.hexStringToBytes(this.appId);
		System.arraycopy(tmpData, 0, this.data, offset, 12);
		offset += 12;

		tmpData = new byte[] { this.result };
		System.arraycopy(tmpData, 0, this.data, offset, tmpData.length);
		offset += tmpData.length;

		tmpData = ByteUtil.int2bytes(this.ver);
		System.arraycopy(tmpData, 0, this.data, offset, 4);
		offset += 4;
		return true;
	}

	@Override
	public boolean unBinaryBody() {
		int offset = MSG_HEAD_LEN;

		byte[] tmpBuf = new byte[12];
		// Nothing checks the length, so data must hold at least 25 bytes or arraycopy throws.
		System.arraycopy(this.data, offset, tmpBuf, 0, tmpBuf.length);
		this.appId = ByteUtil.bytesToHexString(tmpBuf);
		offset += tmpBuf.length;

		byte[] tmpData = new byte[1];
		System.arraycopy(this.data, offset, tmpData, 0, tmpData.length);
		this.result = tmpData[0];
		offset += tmpData.length;

		tmpData = new byte[4];
		System.arraycopy(this.data, offset, tmpData, 0, tmpData.length);
		setVer(ByteUtil.bytes2int(tmpData));
		offset += tmpData.length;
		return true;
	}

	public byte getResult() {
		return this.result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
