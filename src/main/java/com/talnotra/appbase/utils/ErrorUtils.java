/*
 * Maps an exception to one of the fixed message strings held in AppConfig, chosen by its runtime
 * class, with one fallback for unlisted exceptions that carry a message and another for those that
 * do not. The mapping is a first-match chain of instanceof tests, so a subclass must come before
 * its superclass to get its own message.
 */
package com.talnotra.appbase.utils;

import com.android.volley.VolleyError;
import com.talnotra.appbase.global.AppConfig;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class ErrorUtils {
	public static String getMessage(Exception exception) {
		// Starting value only; every branch below assigns returnString, so this value is never
		// returned.
		String returnString = "";
		// The test compares two string literals rather than a build setting, so the chosen branch
		// is fixed by the code: the first gives AppConfig messages, the else gives the exception's
		// own toString text.
		if (!StringUtils.equals("release", "debug")) {
			try{
				if (exception instanceof JSONException) {
					returnString = AppConfig.JSON_TRANSFORM_EXCEPTION;
				} else if (exception instanceof VolleyError) {
					returnString = AppConfig.CONNECT_EXCEPTION;
				} else if (exception instanceof HttpHostConnectException) {
					returnString = AppConfig.UNKNOWN_HOST_EXCEPTION;
				} else if (exception instanceof ConnectException) {
					returnString = AppConfig.CONNECT_EXCEPTION;
				} else if (exception instanceof ConnectTimeoutException) {
					returnString = AppConfig.CONNECT_EXCEPTION;
				} else if (exception instanceof UnknownHostException) {
					returnString = AppConfig.UNKNOWN_HOST_EXCEPTION;
				} else if (exception instanceof SocketException) {
					returnString = AppConfig.SOCKET_EXCEPTION;
				} else if (exception instanceof SocketTimeoutException) {
					returnString = AppConfig.SOCKET_TIMEOUT_EXCEPTION;
				} else if (exception instanceof NullPointerException) {
					returnString = AppConfig.NULL_POINTER_EXCEPTION;
				} else if (exception instanceof ClientProtocolException) {
					returnString = AppConfig.CLIENT_PROTOCOL_EXCEPTION;
				}else if (exception != null && !StringUtils.isEmpty(exception.getMessage())) {
					returnString = AppConfig.UNTREATED_EXCEPTION;
				} else {
					returnString = AppConfig.NULL_MESSAGE_EXCEPTION;
				}
			} catch (Exception e) {
				// A failure while classifying, such as an overridden getMessage throwing, falls
				// back to UNTREATED_EXCEPTION.
				returnString = AppConfig.UNTREATED_EXCEPTION;
			}
		} else {
			returnString = exception.toString();
		}
		return returnString;
	}

}
