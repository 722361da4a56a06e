/*
 * Encodes and decodes a request that binds a user id to this device. After an eight-byte header
 * the frame holds a 12-byte appId, a two-byte uid length, the uid bytes and a four-byte protocol
 * version. asBinaryBody sets the bind command and fills data from appId, uid and the version.
 * unBinaryBody reads the same offsets back into those fields, so any change to one method's layout
 * must be made in the other too.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;
import cn.evledex.pns.sdk.util.PushConts;

public class PNSUidBindDevceIdProtocol extends BinaryProtocol {

	/**
	 *应用ID
	 */
	private String appId;
	
	/**
	 *用户ID
	 */
	private String uid;
	
	public PNSUidBindDevceIdProtocol() {
		super();
	}

	public PNSUidBindDevceIdProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}

	@Override
	public boolean asBinaryBody() {
		byte[] uidBts = uid.getBytes();
		int msgIdLen = uidBts.length;
		setCmd(Command.CMD_BIND_UID_DEVICEID_MESSSAGE);
		// Total frame size. For a uid of "abc" (3 bytes) this is 8 + 12 + 2 + 3 + 4 = 29. uid must
		// be non-null, and its bytes come from the platform default charset.
		len = (short)( 8 + 12 + 2 + msgIdLen + 4 );//head + appid + uid len + uid + ver
		data = new byte[len];
		if(appId!=null){
			byte[] tmpData;
			int offset = PushConts.MSG_HEAD_LEN;//8;//包头为8个字节
			//写入appId
			tmpData = ByteUtil.hexStringToBytes(appId);
			// Only the first 12 decoded bytes are written, and arraycopy throws if appId decodes
			// to fewer than 12.
			System.arraycopy(tmpData, 0, data, offset, 12);
			
			offset += 12;
			
			//写入uid
			tmpData = ByteUtil.short2bytes((short)uidBts.length);
			System.arraycopy(tmpData,0, data,offset,2);
			offset += 2;	
			System.arraycopy(uidBts,0, data,offset,uidBts.length);
			offset += uidBts.length;			
			
			//写入协议版本号
			System.arraycopy(ByteUtil.int2bytes(getVer()), 0, data, offset, 4);
			
			return true;
		}
		return false;
	}

	@Override
	public boolean unBinaryBody() {
		int offset = MSG_HEAD_LEN;//包头为8个字节
		// 22 bytes is the least needed to read the appId and the uid length field.
		if (data == null || data.length < offset + 12 + 2) {
			return false;
		}
		
		byte[] tmpBuf ;
		//读取appId
		tmpBuf = new byte[12];
		System.arraycopy(data, offset, tmpBuf, 0, tmpBuf.length);			
		appId = ByteUtil.bytesToHexString(tmpBuf);
		offset += 12;
		
		//读取uid长度
		tmpBuf = new byte[2];
		System.arraycopy(data, offset, tmpBuf,0,tmpBuf.length);
		int uidLen = ByteUtil.bytes2short(tmpBuf);
		offset += tmpBuf.length;
		// The uid must leave four bytes for the version. With a 29-byte frame the offset here is
		// 22, so uidLen may be at most 29 - 22 - 4 = 3.
		if (uidLen < 0 || uidLen > data.length - offset - 4) {
			return false;
		}
		
		//读取uid
		tmpBuf = new byte[uidLen];
		System.arraycopy(data, offset,tmpBuf,0,tmpBuf.length);
		uid = new String(tmpBuf);
		offset += tmpBuf.length;
		
		//读取协议版本号
		tmpBuf = new byte[4];
		System.arraycopy(data, offset,tmpBuf,0,4);
		setVer(ByteUtil.bytes2int(tmpBuf));
		
		return true;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
