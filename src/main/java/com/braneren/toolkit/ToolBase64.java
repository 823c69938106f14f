/*
 * Converts between bytes and standard Base64 text using java.util.Base64. It also converts between
 * Serializable objects and that text by running Java serialization through in-memory streams.
 */
package com.braneren.toolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

public class ToolBase64
{
	public static String encodeBytes(byte[] source)
	{
		return Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String source)
	{
		// Throws IllegalArgumentException when the text is not valid Base64.
		return Base64.getDecoder().decode(source);
	}

	public static String encodeObject(Serializable object) throws IOException
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		// The object stream is closed before toByteArray so that its buffered data is flushed into
		// byteStream.
		try(ObjectOutputStream outputStream = new ObjectOutputStream(byteStream)) {
			outputStream.writeObject(object);
		}
		
		return encodeBytes(byteStream.toByteArray());
	}

	public static Object decodeToObject(String source) throws IOException, ClassNotFoundException
	{
		byte[] objectData = decode(source);
		
		try(ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(objectData))) {
			return inputStream.readObject();
		}
	}
}
