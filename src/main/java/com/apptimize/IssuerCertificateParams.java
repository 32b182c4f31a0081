/*
 * Parameter map built from an X.509 certificate. It holds the issuer's distinguished name under a
 * fixed key, in the RFC 2253 form that X500Principal.getName returns. The entry is set once in the
 * constructor, and the certificate is kept in a field.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

final class IssuerCertificateParams extends HashMap<String, Object> {
	final X509Certificate cert;

	private static final String issuerKey = decode("");

	IssuerCertificateParams(X509Certificate cert) {
		this.cert = cert;
		this.put(issuerKey, this.cert.getIssuerX500Principal().getName());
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
				key = 111;
				break;
			case 1:
				key = 120;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 13;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
