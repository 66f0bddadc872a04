/*
 * Carries a list of points behind a count byte and a 2-byte mode, each point holding byte x and y,
 * float amplitude and phase, and a 2-byte duration. decodeBody allocates fresh arrays sized by
 * count and fills them. encodeBody reads count entries from arrays the caller sets, so all five
 * arrays must hold at least count elements. The no-argument constructor tags it with command 2049.
 */
package com.dortenia.remotecontrol.request;

import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.util.ByteUtils;

public class PointArrayRequest extends BaseRequest {
	private int count,mode;
	private int[] xs, ys, durations;
	private float[] amplitudes, phases;

	public PointArrayRequest() {
		setCommandId(2049);
	}

	public PointArrayRequest(Packet p) {
		super(p);
	}

	@Override
	protected void decodeBody(byte[] data) {
		// Count is one unsigned byte, 0 to 255.
		count = data[0] & 0xFF;
		// Mode takes bytes 1-2, and the points start at byte 3.
		mode = ByteUtils.bytesToUnsignedInt(data, 1, 2);
		xs = new int[count];
		ys = new int[count];
		amplitudes = new float[count];
		phases = new float[count];
		durations = new int[count];
		// Point i takes 12 bytes from 3 + 12*i: x, y, amplitude in 4 bytes, phase in 4 and
		// duration in 2; for i = 1 these sit at 15, 16, 17-20, 21-24 and 25-26.
		for (int i = 0; i < count; i++) {
			// x and y are read as signed bytes, so only -128 to 127 come back unchanged from
			// encodeBody; 200 is written as (byte) 200 and read back as -56.
			xs[i] = data[i * 12 + 3];
			ys[i] = data[i * 12 + 4];
			byte[] amplitude = readBytes(data, i * 12 + 5, i * 12 + 8);
			amplitudes[i] = ByteUtils.bytesToFloat(amplitude);

			byte[] phase = readBytes(data, i * 12 + 9, i * 12 + 12);
			phases[i] = ByteUtils.bytesToFloat(phase);
			durations[i] = ByteUtils.bytesToUnsignedInt(data, i * 12 + 13, i * 12 + 14);
		}
	}

	/**
	 * 设置amplitudes数组
	 */
	public void setAmplitudes(float[] amplitudes) {
		this.amplitudes = amplitudes;
	}
	/**
	 * 设置x坐标数组
	 */
	public void setXs(int[] xs) {
		this.xs = xs;
	}
	/**
	 * pointArray 转换 byte[]流
	 */
	@Override
	protected byte[] encodeBody() {
		// For count 2 the body is 3 + 24 = 27 bytes, and the last duration ends at index 26.
		byte[] buffer = new byte[3 + count * 12];
		buffer[0] = (byte) count;
		writeBytes(buffer, ByteUtils.intToBytes(mode, 2), 1, 2);
		for (int i = 0; i < count; i++) {
			buffer[i * 12 + 3] = (byte) xs[i];
			buffer[i * 12 + 4] = (byte) ys[i];
			writeBytes(buffer, ByteUtils.floatToBytes(amplitudes[i]), i * 12 + 5, i * 12 + 8);
			writeBytes(buffer, ByteUtils.floatToBytes(phases[i]), i * 12 + 9, i * 12 + 12);
			writeBytes(buffer, ByteUtils.intToBytes(durations[i], 2), i * 12 + 13, i * 12 + 14);
		}
		return buffer;
	}
	/**
	 * 设置phases数组
	 */
	public void setPhases(float[] phases) {
		this.phases = phases;
	}
	/**
	 * 设置y坐标数组
	 */
	public void setYs(int[] ys) {
		this.ys = ys;
	}
	/**
	 * 设置durations数组
	 */
	public void setDurations(int[] durations) {
		this.durations = durations;
	}
	/**
	 * 设置点的数量
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * 设置mode值
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * 获取点的数量
	 */
	public int getCount() {
		return count;
	}
	/**
	 * 获取X坐标数组
	 */
	public int[] getXs() {
		return xs;
	}
	/**
	 * 获取Y坐标数组
	 */
	public int[] getYs() {
		return ys;
	}
	/**
	 * 获取mode值
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * 获取amplitudes数组
	 */
	public float[] getAmplitudes() {
		return amplitudes;
	}
	/**
	 * 获取phases数组
	 */
	public float[] getPhases() {
		return phases;
	}
	/**
	 * 获取durations数组
	 */
	public int[] getDurations() {
		return durations;
	}

}
