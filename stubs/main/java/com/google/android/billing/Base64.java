package com.google.android.billing;

/**
 * Stand-in for the Base64 helper of Google's billing sample: decode hands on to
 * android.util.Base64 and throws IllegalArgumentException on malformed input.
 */
public class Base64 {
	public static byte[] decode(String s){
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
