/*
 * Replies to an opened message with a fixed 25-byte packet: header, 12-byte app id, one result
 * byte, then a 4-byte version. Unlike the authentication reply, the app id comes before the
 * result.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;

/**
 * 打开消息应答协议
 */
public class PNSOpenMessageRespProtocol extends BinaryProtocol {
	
	private String appId;
    private byte result;

	
    public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}
    public PNSOpenMessageRespProtocol() {
        super();
    }
    public PNSOpenMessageRespProtocol(int cmd, byte[] data) {
        super(cmd, data);
    }

    @Override
    public boolean asBinaryBody() {

        int tmpLen = MSG_HEAD_LEN;
        byte[] tmpData;
        // 25 = 8 header + 12 app id + 1 result + 4 version.
        int msgLen = 25;

        this.setCmd(Command.CMD_PUSH_OPEN_MESSSAGE_RESP);

        this.len = msgLen;

        data = new byte[msgLen];

        // appId
        tmpData = ByteUtil.hexStringToBytes(this.appId);
        System.arraycopy(tmpData, 0, data, tmpLen, 12);
        tmpLen += 12;

        tmpData = new byte[1];
        tmpData[0] = this.result;
        System.arraycopy(tmpData, 0, data, tmpLen, tmpData.length);
        tmpLen += 1;

        // ver
        tmpData = ByteUtil.int2bytes(this.ver);
        System.arraycopy(tmpData, 0, data, tmpLen, 4);
        tmpLen += 4;

        return true;
    }

    @Override
    public boolean unBinaryBody() {

        // Reads at fixed offsets without checking len, so a short buffer throws and unBinary
        // returns false. The version comes from offset 21, not from len - 4.
        int tmpLen = MSG_HEAD_LEN;
        byte[] tmpBuf;

        // appId
        tmpBuf = new byte[12];
        System.arraycopy(data, tmpLen, tmpBuf, 0, 12);
        this.appId = ByteUtil.bytesToHexString(tmpBuf);
        tmpLen += 12;

        // result
        tmpBuf = new byte[1];
        System.arraycopy(data, tmpLen, tmpBuf, 0, tmpBuf.length);
        this.result = tmpBuf[0];
        tmpLen += tmpBuf.length;

        // ver
        tmpBuf = new byte[4];
        System.arraycopy(data, tmpLen, tmpBuf, 0, tmpBuf.length);
        this.setVer(ByteUtil.bytes2int(tmpBuf));
        tmpLen += tmpBuf.length;

        return true;
    }
}
