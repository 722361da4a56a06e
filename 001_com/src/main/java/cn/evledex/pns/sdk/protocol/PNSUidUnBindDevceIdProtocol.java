/*
 * Encodes and decodes a request that unbinds a user id from this device. It uses the same layout
 * as the bind request: an eight-byte header, a 12-byte appId, a two-byte uid length, the uid bytes
 * and a four-byte version. Only the command code differs. asBinaryBody builds the frame from
 * appId, uid and the version. unBinaryBody reads it back and refuses frames whose length field
 * does not fit.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;

public class PNSUidUnBindDevceIdProtocol extends BinaryProtocol {

	/**
	 * 应用ID
	 */
	private String appId;

	/**
	 * 解绑对象
	 */
	private String uid;

	public PNSUidUnBindDevceIdProtocol() {
		super();
	}

	public PNSUidUnBindDevceIdProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}

	@Override
	public boolean asBinaryBody() {
		byte[] uidBts = uid.getBytes();
		int msgIdLen = uidBts.length;
		setCmd(Command.CMD_UNBIND_UID_DEVICEID_MESSSAGE);
		// 0xc is the 12-byte appId. For a 5-byte uid the frame is 8 + 12 + 2 + 5 + 4 = 31 bytes.
		this.len = (short) (8 + 0xc + 2 + msgIdLen + 4);
		this.data = new byte[this.len];
		// With a null appId this returns false, yet len and data have already been replaced by a
		// sized but empty buffer.
		if (this.appId != null) {
			int offset = MSG_HEAD_LEN;

			byte[] tmpData = ByteUtil.hexStringToBytes(this.appId);
			System.arraycopy(tmpData, 0, this.data, offset, 12);
			offset += 12;

			tmpData = ByteUtil.short2bytes((short) uidBts.length);
			System.arraycopy(tmpData, 0, this.data, offset, 2);
			offset += 2;
			System.arraycopy(uidBts, 0, this.data, offset, uidBts.length);
			offset += uidBts.length;

			System.arraycopy(ByteUtil.int2bytes(getVer()), 0, this.data,
					offset, 4);

			return true;
		}
		return false;
	}

	@Override
	public boolean unBinaryBody() {
		int offset = MSG_HEAD_LEN;
		// At least 22 bytes are needed before the appId and the uid length can be read.
		if (this.data == null || this.data.length < offset + 12 + 2) {
			return false;
		}

		byte[] tmpBuf = new byte[12];
		System.arraycopy(this.data, offset, tmpBuf, 0, tmpBuf.length);
		this.appId = ByteUtil.bytesToHexString(tmpBuf);
		offset += 12;

		tmpBuf = new byte[2];
		System.arraycopy(this.data, offset, tmpBuf, 0, tmpBuf.length);
		int uidLen = ByteUtil.bytes2short(tmpBuf);
		offset += tmpBuf.length;
		// Rejects a negative length and any length that would leave fewer than four bytes for the
		// version. In a 31-byte frame uidLen may be at most 31 - 22 - 4 = 5.
		if (uidLen < 0 || uidLen > this.data.length - offset - 4) {
			return false;
		}

		tmpBuf = new byte[uidLen];
		System.arraycopy(this.data, offset, tmpBuf, 0, tmpBuf.length);
		this.uid = new String(tmpBuf);
		offset += tmpBuf.length;

		tmpBuf = new byte[4];
		System.arraycopy(this.data, offset, tmpBuf, 0, 4);
		setVer(ByteUtil.bytes2int(tmpBuf));

		return true;
	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
