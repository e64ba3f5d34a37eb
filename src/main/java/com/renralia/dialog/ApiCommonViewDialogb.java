/*
 * Declares one static native method that takes an int and returns an int, bound through JNI.
 */
package com.renralia.dialog;

public class ApiCommonViewDialogb
{
	public static native int a(int paramInt);
}
