/*
 * Encodes and decodes the reply to a uid bind request: an eight-byte header, a 12-byte appId, one
 * result byte and a four-byte version, 25 bytes in all. asBinaryBody sets the bind reply command
 * and writes these fields at fixed offsets. unBinaryBody reads them back from the same offsets.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;

public class PNSUidBindDevceIdRespProtocol extends BinaryProtocol {

	/**
	 *应用ID
	 */
	private String appId;
	
	/**
	 *绑定结果
	 */
	private byte result;
	
	public PNSUidBindDevceIdRespProtocol(){
		super();
	}
	
	/**
	 * Assigns cmd and data straight to the inherited fields, so a received frame can then be
	 * parsed with unBinaryBody.
	 */
	public PNSUidBindDevceIdRespProtocol(int cmd, byte[] data) {
		super();
		this.cmd = cmd;
		this.data = data;
	}

	@Override
	public boolean asBinaryBody() {
		setCmd(Command.CMD_BIND_UID_DEVICEID_MESSSAGE_RESP);
		// 8 header + 12 appId + 1 result + 4 version = 25.
		len = 25;
		data = new byte[len];
		int offset = MSG_HEAD_LEN;//包头为8个字节
		byte[] tmpData;
		//写入appId
		tmpData = ByteUtil.hexStringToBytes(appId);
		System.arraycopy(tmpData,0,data,offset,12);
		offset += 12;
		
		//写入结果
		tmpData = new byte[]{result};
		System.arraycopy(tmpData,0,data,offset,tmpData.length);
		offset += tmpData.length;
		
		//写入协议版本号
		tmpData = ByteUtil.int2bytes(this.ver);
		System.arraycopy(tmpData, 0, data, offset, 4);
		offset += 4;
		return true;
	}

	@Override
	public boolean unBinaryBody() {
		int offset = MSG_HEAD_LEN;//包头为8个字节
		//读取appId
		byte[] tmpBuf = new byte[12];
		// No length check comes first, so data must hold at least 25 bytes before this runs.
		System.arraycopy(data, offset,tmpBuf,0,tmpBuf.length);
		appId = ByteUtil.bytesToHexString(tmpBuf);
		offset += tmpBuf.length;
		
		//读取结果
		byte[] tmpData = new byte[1];
		System.arraycopy(data, offset,tmpData,0,tmpData.length);
		result = tmpData[0];
		offset += tmpData.length;
		
		//读取协议版本号
		tmpData = new byte[4];		
		System.arraycopy(data, offset, tmpData,0,tmpData.length);
		setVer(ByteUtil.bytes2int(tmpData));
		offset += tmpData.length;
		return true;
	}

	
	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
