/*
 * Encodes a 6-byte switch event: byte 0 is 1 when enabled and 0 otherwise, bytes 1-4 carry the
 * code, and byte 5 is 1 when pressed and 0 otherwise. The no-argument constructor tags it with
 * command 769.
 */
package com.dortenia.remotecontrol.request;

import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class SwitchRequest extends BaseRequest {
	private boolean enabled, pressed;
	private int code;

	public SwitchRequest() {
		setCommandId(769);
	}

	public SwitchRequest(Packet p) {
		super(p);
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	@Override
	protected byte[] encodeBody() {
		byte[] b = new byte[6];
		b[0] = (byte) (enabled ? 1 : 0);
		writeBytes(b, ByteUtils.intToBytes(code), 1, 4);
		b[5] = (byte) (pressed ? 1 : 0);
		return b;
	}

	public void setPressed(boolean b) {
		this.pressed = b;
	}

	public void setCode(int c) {
		this.code = c;
	}

	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * 获取code码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 是否按下
	 */
	public boolean getPressed() {
		return pressed;
	}

}
