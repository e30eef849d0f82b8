package com.telvitor.bodyguards.stack;

/**
 * Reads values out of a byte record, such as an advertisement's scan record.
 */
public class StackReader {

	/**
	 * The unsigned byte at offset, or -1 when the record is shorter. The position moves on by
	 * the one byte read.
	 */
	public static int ReadUint8(byte[] data, int offset, StackInteger position) {
		if (data == null || offset < 0 || offset >= data.length) {
			return -1;
		}
		position.value++;
		return data[offset] & 0xff;
	}
}
