package com.google.android.billing;

/**
 * Stand-in for the Base64 helper of Google's billing sample: decode hands on to
 * android.util.Base64, and throws IllegalArgumentException on a character outside the alphabet,
 * which android.util.Base64 skips.
 */
public class Base64 {
	public static byte[] decode(String s){
		if(!s.matches("[A-Za-z0-9+/=\\s]*"))throw new IllegalArgumentException("bad base-64");
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
