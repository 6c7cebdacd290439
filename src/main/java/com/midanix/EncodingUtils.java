/*
 * Converts data between strings, bytes and Entry objects. An Entry is written with Java
 * serialization and Base64-encoded, and read back through a stream that rejects any class outside
 * a fixed set of packages. The stream helpers turn a string into bytes with a chosen charset, or
 * drain a stream into a byte array. Read failures are logged through Functions.logMessage at level
 * 2, and the method returns null or the bytes read so far.
 */
package com.midanix;

import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncodingUtils {

	/**
	 * Always encodes the UTF-8 bytes, whatever the platform default charset is.
	 */
	public static String base64EncodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static Entry deserializeEntryObject(ARPluginContext context, String serializedEntry) {
		Entry entry = null;
		ObjectInputStream si;
		ByteArrayInputStream bi;
		try {
			byte[] b = Base64.getDecoder().decode(serializedEntry);
			bi = new ByteArrayInputStream(b);
			si = new ObjectInputStream(bi) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// resolveClass runs for every class descriptor in the stream, including the
					// types of nested fields, so a single disallowed class stops the whole read.
					if (!isEntryClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in serialized Entry");
					}
					return super.resolveClass(desc);
				}
			};
			entry = (Entry) si.readObject();
		} catch (Exception e) {
			// Bad Base64, a rejected class or a failed cast all end here and give null, so callers
			// must check for null.
			Functions.logMessage(context, 2, "Error converting String to Entry Object CacheEntry: " + e.getMessage());
			return null;
		}
		return entry;
	}

	private static boolean isEntryClass(String name) {
		String n = name;
		// Strips array markers. For example, "[[Ljava.util.List;" becomes "Ljava.util.List;" and
		// then "java.util.List", which is accepted, while "[I" leaves the one-letter primitive
		// code "I".
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("java.lang.")) {
			// Only classes directly in java.lang pass. java.lang.String passes, but
			// java.lang.reflect.Method fails because a dot follows the prefix.
			return n.indexOf('.', "java.lang.".length()) < 0;
		}
		return n.startsWith("com.zaldetra.arsys.api.") || n.startsWith("java.util.") || n.startsWith("java.math.");
	}

	static String serializeEntryObject(Entry entry) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream so = new ObjectOutputStream(bo);
		so.writeObject(entry);
		// The flush moves the buffered object data into bo before its bytes are read; the stream
		// is never closed.
		so.flush();
		return Base64.getEncoder().encodeToString(bo.toByteArray());

	}

	static InputStream toInputStream(String s, String encoding) {
		InputStream is;
		// A null or empty encoding, or a name the JVM does not support, falls back to the platform
		// default charset.
		if (encoding == null || encoding.isEmpty()) {
			is = new ByteArrayInputStream(s.getBytes());
		} else {
			try {
				is = new ByteArrayInputStream(s.getBytes(encoding));
			} catch (UnsupportedEncodingException e) {
				is = new ByteArrayInputStream(s.getBytes());
			}
		}
		return is;
	}

	public static byte[] processInputStream(ARPluginContext context, InputStream is) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		// Reads in 4096-byte chunks until read returns -1. The stream is not closed here, so the
		// caller still owns it.
		byte[] data = new byte[4096];
		try {
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.flush();
		} catch (IOException e) {
			Functions.logMessage(context, 2, "Error reading InputStream: " + e.getMessage());
		}
		return buffer.toByteArray();
	}

}
