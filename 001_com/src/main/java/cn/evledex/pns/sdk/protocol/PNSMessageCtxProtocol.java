/*
 * Carries a pushed message. After the header come a push-mode byte, a 12-byte app id and a message
 * id with a 1-byte length. For version 2 and above, a uid with a 1-byte length and a reserved
 * string with a 2-byte length follow. Then come a topic with a 2-byte length, an unprefixed
 * context string and a 4-byte version. Parsing reads the version first, from the end, because it
 * decides whether uid and reserved are present, and inBody checks every length against the space
 * before the version. Packing writes only the fields without uid or reserved.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;
import cn.evledex.pns.sdk.util.Utils;

/**
 * @brief 推送消息协议
 * 
 */

public class PNSMessageCtxProtocol extends BinaryProtocol {

	public PNSMessageCtxProtocol() {
		super();
	}

	public PNSMessageCtxProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}

	private byte pushMode;
	private String topic;
	/**
	 * Packed through toString; after parsing it always holds a String.
	 */
	private Object ctx;
	private String msgId;
	private String appId;
	private String uid;
	private String reserved;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Object getCtx() {
		return ctx;
	}

	public void setCtx(Object ctx) {
		this.ctx = ctx;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public byte getPushMode() {
		return pushMode;
	}

	public void setPushMode(byte pushMode) {
		this.pushMode = pushMode;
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

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	@Override
	public String toString() {
		return "PNSMessageCtxProtocol [topic=" + topic + ", ctx=" + ctx + ", pushMode=" + pushMode + ", msgId=" + msgId + "]";
	}

	@Override
	public boolean asBinaryBody() {
		int tmpLen = MSG_HEAD_LEN;

		// msgIdLen
		int msgIdLen = 0;
		byte[] tmpData;
		byte[] msgIdBts;
		byte topicsBts[] = new byte[0];
		byte[] ctxBts = new byte[0];
		boolean ret = false;
		msgIdBts = Utils.string2Bytes(msgId);
		msgIdLen = msgIdBts.length;

		setCmd(Command.CMD_PUSH_MESSSAGE);

		if (topic != null) {
			topicsBts = Utils.string2Bytes(topic);
			// msgIdLen is reused to total the message id, topic and context bytes.
			msgIdLen += topicsBts.length;
		}
		if (ctx != null) {
			ctxBts = Utils.string2Bytes(ctx.toString());
			msgIdLen += ctxBts.length;
		}
		// 21 = 8 header + 1 push mode + 12 app id; then come 1 message-id length byte, 2
		// topic-length bytes and 4 version bytes. Example: a 5-byte msgId, 4-byte topic and
		// 10-byte ctx give len 47.
		this.len = msgIdLen + 21 + 1 + 2 + 4;
		data = new byte[this.len];

		// A null appId leaves the buffer zeroed and returns false, so asBinary skips the header.
		if (this.appId != null) {
			// pushMode: 1字节长
			tmpData = new byte[1];
			tmpData[0] = pushMode;
			System.arraycopy(tmpData, 0, data, tmpLen, 1);
			tmpLen++;

			tmpData = ByteUtil.hexStringToBytes(this.appId);
			System.arraycopy(tmpData, 0, data, tmpLen, 12);
			tmpLen += 12;

			// msgId length：1字节
			tmpData = new byte[1];
			// Stored in a single byte; the parser reads it back as a signed value.
			tmpData[0] = (byte) msgIdBts.length;
			System.arraycopy(tmpData, 0, data, tmpLen, 1);
			tmpLen += 1;
			// msgId
			System.arraycopy(msgIdBts, 0, data, tmpLen, msgIdBts.length);
			tmpLen += msgIdBts.length;

			// topics length
			tmpData = ByteUtil.short2bytes((short) topicsBts.length);
			System.arraycopy(tmpData, 0, data, tmpLen, 2);
			tmpLen += 2;

			// topics
			System.arraycopy(topicsBts, 0, data, tmpLen, topicsBts.length);
			tmpLen += topicsBts.length;
			// ctx
			System.arraycopy(ctxBts, 0, data, tmpLen, ctxBts.length);
			tmpLen += ctxBts.length;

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
		// 14 = push mode + app id + message-id length byte, all of which must sit before the
		// version.
		if (len > data.length || len < MSG_HEAD_LEN + 4 || !inBody(tmpLen, 14)) {
			return false;
		}
		// ver
		byte[] tmpData = new byte[4];
		// Read before the other fields because protoHasUid and protoHasReserved depend on it.
		System.arraycopy(data, len - 4, tmpData, 0, 4);
		setVer(ByteUtil.bytes2int(tmpData));
		// pushMode
		byte[] tmpBuf = new byte[1];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 1);
		this.pushMode = tmpBuf[0];
		tmpLen++;
		// appId
		tmpBuf = new byte[12];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 12);
		this.appId = ByteUtil.bytesToHexString(tmpBuf);

		tmpLen += 12;

		// msgIdLength
		tmpBuf = new byte[1];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 1);
		tmpLen++;
		// Taken as a signed byte; inBody rejects a negative value.
		int msgIdLen = tmpBuf[0];
		if (!inBody(tmpLen, msgIdLen)) {
			return false;
		}

		// msgId
		tmpBuf = new byte[msgIdLen];
		System.arraycopy(data, tmpLen, tmpBuf, 0, msgIdLen);
		tmpLen += msgIdLen;
		this.msgId = Utils.bytesToString(tmpBuf);

		// uid & reserved 加在msgId与topic之间, ver > 1的包才有
		if (this.protoHasUid()) {
			if (!inBody(tmpLen, 1)) {
				return false;
			}
			// uidLength
			tmpBuf = new byte[1];
			System.arraycopy(data, tmpLen, tmpBuf, 0, 1);
			tmpLen += 1;
			int uidLenth = tmpBuf[0];
			if (!inBody(tmpLen, uidLenth)) {
				return false;
			}

			// uid
			tmpBuf = new byte[uidLenth];
			System.arraycopy(data, tmpLen, tmpBuf, 0, uidLenth);
			tmpLen += uidLenth;
			this.uid = Utils.bytesToString(tmpBuf);
		}
		if (protoHasReserved()) {
			if (!inBody(tmpLen, 2)) {
				return false;
			}
			tmpBuf = new byte[2];
			System.arraycopy(data, tmpLen, tmpBuf, 0, 2);
			tmpLen += 2;
			int reservedLenth = ByteUtil.bytes2short(tmpBuf);
			// A zero or negative reserved length leaves reserved unchanged and reads nothing more.
			if (reservedLenth > 0) {
				if (!inBody(tmpLen, reservedLenth)) {
					return false;
				}
				tmpBuf = new byte[reservedLenth];
				System.arraycopy(data, tmpLen, tmpBuf, 0, reservedLenth);
				tmpLen += reservedLenth;
				this.reserved = Utils.bytesToString(tmpBuf);
			}
		}

		// topicLen
		if (!inBody(tmpLen, 2)) {
			return false;
		}
		tmpBuf = new byte[2];
		System.arraycopy(data, tmpLen, tmpBuf, 0, 2);
		tmpLen += 2;
		int topicLen = ByteUtil.bytes2short(tmpBuf);
		if (!inBody(tmpLen, topicLen)) {
			return false;
		}
		// topics
		tmpBuf = new byte[topicLen];
		System.arraycopy(data, tmpLen, tmpBuf, 0, topicLen);
		tmpLen += topicLen;
		this.topic = Utils.bytesToString(tmpBuf);
		// ctx
		int cxtLen = this.len - tmpLen - 4;
		byte[] ctxBts = new byte[cxtLen];
		System.arraycopy(data, tmpLen, ctxBts, 0, cxtLen);
		tmpLen += cxtLen;
		this.ctx = Utils.bytesToString(ctxBts);

		return true;
	}

	/**
	 * 判断从offset开始的length个字节是否位于ver字段之前
	 */
	private boolean inBody(int offset, int length)
	{
		// Example: len 47, offset 29, length 4 passes, since 29 ≤ 47-4-4 = 39; a negative offset
		// or length fails.
		return length >= 0 && offset >= 0 && offset <= len - 4 - length;
	}

	/**
	 * 协议版本2开始支持reserved, 并在msgId字段之后
	 */
	private boolean protoHasReserved()
	{
		// Uses the same test as protoHasUid, so uid and reserved are either both read or both
		// skipped, with uid first.
		return this.getVer() > 1;
	}

	/**
	 * 协议版本2开始支持Uid填充, 并在msgId字段之后
	 */
	private boolean protoHasUid()
	{
		return this.getVer() > 1;
	}
}
