/*
 * Turns error keys from the server into localized messages and shows error toasts. HttpDataConn
 * calls getErrorInfo with the whole body of a failed response, and getErrorInfo looks that text up
 * among the key constants and returns the matching string resource, or an empty string when
 * nothing matches. httpErrorToast shows a short toast with a message's text and falls back to a
 * given resource when that text is missing.
 */
package com.gm.ultraspeed.httpUtil;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.gm.ultraspeed.R;

public class HttpErrorParser {
	
	/**
	 * Each key must equal the server's response text exactly. The same names serve as the switch
	 * labels below and name the string resources read for them.
	 */
	public static final String UNAVAIL_UID="unavail_uid";
	public static final String UNAVAIL_UDID="unavail_udid";
	public static final String UNAVAIL_SERVER_ID="unavail_server_id";
	public static final String UNAVAIL_SERVER_PORT="unavail_server_port";
	public static final String UNAVAIL_SERVER_PASS="unavail_server_pass";
	public static final String UNAVAIL_DEVICE_TYPE="unavail_device_type";
	public static final String UNAVAIL_CHANNEL="unavail_channel";
	public static final String USER_NOT_REGISTER="user_not_register";
	public static final String DEVICE_NOT_REGISTER="device_not_register";
	public static final String USER_REGISTER_FAILED="user_register_failed";
	public static final String DEVICE_REGISTER_FAILED="device_register_failed";
	public static final String AVAILABLE_SERVER_EMPTY="available_server_empty";
	public static final String USER_EXPIRED="user_expired";
	public static final String VERIFY_CODE_ERROR="verify_code_error";
	public static final String INVALID_PASSWORD_OLD="invalid_password_old";
	public static final String UNAVAIL_USER="unavail_user";
	public static final String USER_BANNED="user_banned";
	public static final String INVALID_PASSWORD="invalid_password";
	public static final String EMAIL_NOT_EXIST="email_not_exist";
	public static final String EMAIL_EXIST="email_exist";
	public static final String INVALID_DEVICE="invalid_device";

	/**
	 * The match is exact and case-sensitive on the whole string, because a String switch compares
	 * with equals, so any JSON, quotes or whitespace around the key sends it to the default case.
	 * Example: a body of user_banned returns R.string.user_banned in the context's locale, while
	 * {"error":"user_banned"} returns an empty string.
	 */
	public static String getErrorInfo(Context context, String response) {
		String errorInfo="";
		switch (response) {
		case UNAVAIL_UID:
			errorInfo=context.getString(R.string.unavail_uid);
			break;
			
		case UNAVAIL_UDID:
			errorInfo=context.getString(R.string.unavail_udid);
			break;
			
		case UNAVAIL_SERVER_ID:
			errorInfo=context.getString(R.string.unavail_server_id);
			break;
			
		case UNAVAIL_SERVER_PORT:
			errorInfo=context.getString(R.string.unavail_server_port);
			break;
			
		case UNAVAIL_SERVER_PASS:
			errorInfo=context.getString(R.string.unavail_server_pass);
			break;
			
		case UNAVAIL_DEVICE_TYPE:
			errorInfo=context.getString(R.string.unavail_device_type);
			break;
			
		case UNAVAIL_CHANNEL:
			errorInfo=context.getString(R.string.unavail_channel);
			break;
			
		case USER_NOT_REGISTER:
			errorInfo=context.getString(R.string.user_not_register);
			break;
			
		case DEVICE_NOT_REGISTER:
			errorInfo=context.getString(R.string.device_not_register);
			break;
			
		case USER_REGISTER_FAILED:
			errorInfo=context.getString(R.string.user_register_failed);
			break;
			
		case DEVICE_REGISTER_FAILED:
			errorInfo=context.getString(R.string.device_register_failed);
			break;
			
		case AVAILABLE_SERVER_EMPTY:
			errorInfo=context.getString(R.string.available_server_empty);
			break;
			
		case USER_EXPIRED:
			errorInfo=context.getString(R.string.user_expired);
			break;
			
		case VERIFY_CODE_ERROR:
			errorInfo=context.getString(R.string.verify_code_error);
			break;
			
		case INVALID_PASSWORD_OLD:
			errorInfo=context.getString(R.string.invalid_password_old);
			break;
			
		case UNAVAIL_USER:
			errorInfo=context.getString(R.string.unavail_user);
			break;
			
		case USER_BANNED:
			errorInfo=context.getString(R.string.user_banned);
			break;
			
		case INVALID_PASSWORD:
			errorInfo=context.getString(R.string.invalid_password);
			break;
			
		case EMAIL_NOT_EXIST:
			errorInfo=context.getString(R.string.email_not_exist);
			break;
			
		case EMAIL_EXIST:
			errorInfo=context.getString(R.string.email_exist);
			break;
			
		case INVALID_DEVICE:
			errorInfo=context.getString(R.string.invalid_device);
			break;
			
		// An unknown key leaves errorInfo empty, so HttpDataConn then sends an empty
		// error_description.
		default:
			break;

		}
		return errorInfo;
	}
	
	/**
	 * msg.obj must hold a String or null, since it is cast directly, and a null or empty text
	 * shows errStringId instead. Toast.makeText needs a thread with a Looper, which is normally
	 * the main thread.
	 */
	public static void httpErrorToast(Context context, Message msg, int errStringId) {
		String errorInfo=(String) msg.obj;
		if(errorInfo==null||errorInfo.length()<=0) {
			errorInfo=context.getResources().getString(errStringId);
		}
		Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
	}

}
