// Stand-in for the Renren SDK's HTTP helpers: Base64 of a string's UTF-8 bytes.
package com.renn.rennsdk.http;

public class HttpRequest {
	public static class Base64 {
		public static String encode(String s) {
			return s == null ? null : android.util.Base64.encodeToString(
					s.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
		}
	}
}
