/*
 * Base type for messages from the server, with a factory that picks the concrete type from an
 * integer field of the JSON. Only type 4 is parsed, by Session.parse; any other value raises a
 * ConfigException. Failures, including JSON errors, propagate unwrapped through sneakyThrow, so
 * callers see the original exception without a checked declaration.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public abstract class ServerMessage {
	private static final String[] messages;

	static {
		String[] decoded = new String[2];
		decoded[0] = decode("");
		decoded[1] = decode("");
		messages = decoded;
	}

	// Strings are stored XOR-obfuscated with a five-value key cycle.
	private static String decode(String encoded) {
		if (encoded.length() == 0) return "";
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 90;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 94;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public static ServerMessage fromJson(JSONObject json, ApptimizeContext context) {
		try {
			if (json.getInt(messages[1]) == 4) {
				return Session.parse(json, context);
			}
			throw new ConfigException(messages[0]);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public abstract int getType ();

	protected abstract JSONObject toJson ();

	public abstract List<ChildExperiment> getActions ();
	
	public abstract List<String> getTags ();

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
