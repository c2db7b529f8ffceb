/*
 * Stand-in for the Java half of the JSON bridge to the native game; its native half is absent.
 * ReceiveCppMessage is where the native game hands a message in; messages back are written to
 * android.util.Log under the tag "AndroidNDKHelper".
 */
package com.easyndk.classes;

import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class AndroidNDKHelper {

	private final static String TAG = "AndroidNDKHelper";

	private static Object sReceiver = null;

	public static void SetNDKReciever(Object receiver) {
		sReceiver = receiver;
	}

	/**
	 * Calls the receiver's public method of that name that takes a JSONObject, as the native
	 * game does.
	 */
	public static void ReceiveCppMessage(String methodName, JSONObject params) {
		if (sReceiver == null) {
			Log.e(TAG, "no receiver for " + methodName);
			return;
		}
		try {
			Method method = sReceiver.getClass().getMethod(methodName, JSONObject.class);
			method.invoke(sReceiver, params);
		} catch (Exception e) {
			Log.e(TAG, "cannot call " + methodName, e);
		}
	}

	public static void SendMessageWithParameters(String methodName, JSONObject params) {
		Log.i(TAG, methodName + " " + params);
	}
}
