/*
 * Event parameter map holding the view's class name, passed through StringEncoder.encode, under a
 * fixed key. The extra key and value are added only when the value is not null. If the extra key
 * equals the class-name key, put replaces the class name with the value.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewEventParams extends HashMap<String, Object> {
	final Class viewClass;
	final Integer extraValue;
	final String extraKey;

	private static final String viewClassKey = decode("");

	ViewEventParams(Class viewClass, Integer extraValue, String extraKey) {
		this.viewClass = viewClass;
		this.extraValue = extraValue;
		this.extraKey = extraKey;
		put(viewClassKey, StringEncoder.encode(this.viewClass.getName()));
		if (this.extraValue != null){
			this.put(this.extraKey, this.extraValue);
		}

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
				key = 124;
				break;
			case 1:
				key = 90;
				break;
			case 2:
				key = 82;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 38;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
