/*
 * Base for data objects that turn themselves into a string via ToolBase64 and back; serialize
 * returns an empty string if encoding throws.
 */
package com.braneren.toolkit;

import java.io.Serializable;

public class SerializableData implements Serializable, Cloneable
{
	private static final long serialVersionUID = 4609904750114139701L;

	public String serialize()
	{
		String result = "";
		
		try {
			result = ToolBase64.encodeObject(this);
		} catch(Exception e) {
		}
		
		return result;
	}

	public static Object deserialize(String source) throws Exception
	{
		return ToolBase64.decodeToObject(source);
	}
}
