package com.solvovo.eventanalytics.sdk.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/***
 * Serialize and Deserialize Wrapper
 * 
 */
public class ObjectCodec {
	
	/**
	 * Serialize the passed object and return it encoded as a String.
	 * @param object
	 * @return
	 * @throws IOException
	 */
	public static String serialize(Serializable object) throws IOException {
		// null becomes "", which deserialize turns back into null.
		if (object == null) {

			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput outputStream = new ObjectOutputStream(bos);
		outputStream.writeObject(object);
		// Closing flushes buffered object data before the bytes are read.
		outputStream.close();
		byte[] outputBytes = bos.toByteArray();
		return encodeBytes(outputBytes);
	}
	
	/**
	 * Encode Bytes to String, two letters 'a'..'p' per byte
	 * @param bytes
	 * @return
	 */
	public static String encodeBytes(byte[] bytes) {
		final StringBuffer ret = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {

			// Each byte becomes two letters, high nibble first: 0x3C gives "dm" and 0xFF gives
			// "pp". The output is twice the input length.
			ret.append((char) (((bytes[i] >> 4) & 0xf) + ((int) 'a')));
			ret.append((char) (((bytes[i]) & 0xf) + ((int) 'a')));
		}
		return ret.toString();
	}
	
	/**
	 * Decode a String produced by encodeBytes
	 * @param enc
	 * @return
	 */
	public static byte[] decodeBytes(String enc) {

		// Expects an even-length string of 'a'..'p', as encodeBytes writes it.
		byte[] bytes = new byte[enc.length() / 2];
		for (int i = 0; i < enc.length(); i += 2) {

			// Byte arithmetic wraps. For "pp", (byte)240 is -16, and adding 15 gives -1, which is
			// 0xFF.
			bytes[i / 2] = (byte) ((enc.charAt(i) - 'a') << 4);
			bytes[i / 2] += (enc.charAt(i + 1) - 'a');

		}
		return bytes;
	}

	
	/**
	 * Return a deserialized object from the body, please be aware this can
	 * throw an exception if classes have been recompiled.
	 * 
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserialize(String base64Object) throws IOException, ClassNotFoundException {
		// Null or empty input returns null without reading anything.
		if(base64Object == null || base64Object.length() == 0){
			return null;
		}
	        ByteArrayInputStream bis = new ByteArrayInputStream(decodeBytes(base64Object));
	        ObjectInput in = null;
	        in = new ObjectInputStream(bis);
	        // Fails with InvalidClassException when the stored class's serialVersionUID differs.
	        return in.readObject();
	}
}
