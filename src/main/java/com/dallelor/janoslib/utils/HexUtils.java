/*
 * Formats bytes as uppercase hex, either as one unbroken string or as a dump with an offset, a hex
 * column and a text column.
 */
package com.dallelor.janoslib.utils;

public class HexUtils
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes)
	{
		return bytesToHex(bytes, 0, bytes.length);
	}

	/**
	 * offset plus length must stay within the array, or indexing throws; a length of 0 gives an
	 * empty string.
	 */
	public static String bytesToHex(byte[] bytes, int offset, int length)
	{
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++)
		{
			// Masking after the shift drops the sign bits: byte -1 (0xFF) shifted right by 4 stays
			// -1, and & 0x0F gives 15 both times, so the result is FF.
			sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** Sixteen bytes a line: the offset, the bytes in hex, then the printable ones as text */
	public static String hexDump(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (int offset = 0; offset < bytes.length; offset += 16)
		{
			int length = Math.min(16, bytes.length - offset);
			// The offset is shown as four hex digits, so the second line starts with 0010.
			sb.append(String.format("%04X  ", offset));
			for (int i = 0; i < 16; i++)
			{
				// A short last line is padded with three spaces for each missing byte, so its text
				// column lines up with the lines above.
				sb.append(i < length ? bytesToHex(bytes, offset + i, 1) + " " : "   ");
			}
			sb.append(' ');
			for (int i = offset; i < offset + length; i++)
			{
				// Only 0x20 to 0x7E print as text; bytes from 0x80 up are negative, fail the first
				// test and show as dots.
				sb.append((bytes[i] >= 0x20 && bytes[i] < 0x7F) ? (char) bytes[i] : '.');
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}
}
