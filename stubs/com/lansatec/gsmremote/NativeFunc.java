// Stand-in for the app's native key library (not in the repository).
// The commands table key is this stand-in's own; the licence cipher key and the
// adapter's answer code are fresh random values each call, so no key or answer matches.
package com.lansatec.gsmremote;

import java.security.SecureRandom;
import java.util.UUID;

public class NativeFunc
{
	private static final SecureRandom random = new SecureRandom();

	public static String invokeNativeFunction()
	{
		return "StandInDbKey";
	}

	public static String invokeNativeFunctionC()
	{
		return Long.toHexString(random.nextLong()) + "00000000";
	}

	public static String invokeNativeFunctionK()
	{
		return "stand-in-billing-key";
	}

	public static String invokeNativeFunctionAD()
	{
		return UUID.randomUUID().toString();
	}
}
