/*
 * Carries two ints in a fixed 8-byte body, the first in bytes 0-3 and the second in bytes 4-7, and
 * encodeBody and decodeBody use the same slots. The no-argument constructor tags it with command
 * 770.
 */
package com.dortenia.remotecontrol.request;

import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class IntPairRequest extends BaseRequest {
	private int first, second;

	public IntPairRequest() {
		setCommandId(770);
	}

	public IntPairRequest(Packet p) {
		super(p);
	}

	@Override
	protected void decodeBody(byte[] data) {
		// decodeBody expects at least 8 bytes, and the base class gets the same array only after
		// both fields are filled.
		first = ByteUtils.bytesToUnsignedInt(data, 0, 3);
		second = ByteUtils.bytesToUnsignedInt(data, 4, 7);
		super.decodeBody(data);
	}

	@Override
	protected byte[] encodeBody() {
		byte[] data = new byte[8];
		writeBytes(data, ByteUtils.intToBytes(first), 0, 3);
		writeBytes(data, ByteUtils.intToBytes(second), 4, 7);
		return data;
	}

	/**
	 * 设置第一个值
	 */
	public void setFirst(int first) {
		this.first = first;
	}
	/**
	 * 设置第二个值
	 */
	public void setSecond(int second) {
		this.second = second;
	}
	/**
	 * 获取第一个值
	 */
	public int getFirst() {
		return first;
	}
	/**
	 * 获取第二个值
	 */
	public int getSecond() {
		return second;
	}

}
