/*
 * Growable byte array: bytes are appended one at a time, and toByteArray returns a copy trimmed to
 * the bytes written.
 */
package com.fenrino.advertising;

public class MWByteArrayBuffer
	{
	byte[]	buffer;
	int	length;

	public MWByteArrayBuffer(int initLen)
		{
		buffer = new byte[initLen];
		length = 0;
		}

	public void append(byte b)
		{
		// Grows one slot early to length plus 512; a buffer of 0 becomes 512.
		if (length + 1 >= buffer.length)
			{
			byte[] temp = new byte[length + 512];
			System.arraycopy(buffer, 0, temp, 0, length);
			buffer = temp;
			}
		buffer[length] = b;
		++length;
		}

	public byte[] toByteArray()
		{
		byte[] result = new byte[length];
		if (length > 0)
			System.arraycopy(buffer, 0, result, 0, length);
		return(result);
		}

	}
