package com.dortenia.remotecontrol.request;

import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import java.nio.charset.Charset;

public class StringPairRequest extends BaseRequest {
	private String name, value;

	public StringPairRequest() {
		setCommandId(1793);
	}

	public StringPairRequest(Packet p) {
		super(p);
	}

	/**
	 * name和value以"@#@"分隔
	 */
	@Override
	protected void decodeBody(byte[] data) {
		// Decoding uses the platform default charset, so both ends must share it for non-ASCII
		// names and values.
		String s = new String(data, Charset.defaultCharset());
		String[] values = s.split("@#@", -1);
		// A body that does not split into exactly two parts, such as one holding the separator
		// inside a value, leaves name and value unchanged; an empty value is kept.
		if (values != null && values.length == 2) {
			this.name = values[0];
			this.value = values[1];
		}
	}

	@Override
	protected byte[] encodeBody() {
		// String.valueOf turns a null name into "null"; a null value is appended as "null" too.
		String s = new StringBuilder(String.valueOf(name)).append("@#@")
				.append(value).toString();
		return s.getBytes(Charset.defaultCharset());
	}
	
	/**
	 * 设置name区的字符串
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 设置value区的字符串
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * 获取name区的字符串
	 */
	public String getName() {
		return name;
	}
	/**
	 * 获取value区的字符串
	 */
	public String getValue() {
		return value;
	}

}
