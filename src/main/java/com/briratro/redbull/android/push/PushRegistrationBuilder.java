/*
 * Builds a push-registration XML message from a push token. The token's UTF-8 bytes are
 * hex-encoded by toHex and placed in a pushreg element with the current driver's last status code,
 * the device identifier and a fixed device type. An empty string is returned when the token is
 * null or empty, or when building throws.
 */
package com.briratro.redbull.android.push;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.util.logging.AppLogger;

/**
 * The builder for push registion as Xml
 */
public final class PushRegistrationBuilder{
	
	public static String buildRegistrationXml(String pushToken, Context context){
		StringBuilder xmlMsgPushReg = new StringBuilder("");
		
		DataManager dataManager = DataManager.getInstance(context);
		DeviceInfoManager.getInstance(context);
		
		if (pushToken != null && pushToken.length() > 0){
			try{
				// Convert pushToken to its hex value.
				byte[] pushTokenByteArray = pushToken.getBytes("UTF8");
				pushToken = toHex(pushTokenByteArray);
				
				xmlMsgPushReg.append("<pushreg xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
				xmlMsgPushReg.append("<biscuit>" + dataManager.getCurrentDriver().getLastStatusCode() + "</biscuit>");
				xmlMsgPushReg.append("<pushtoken>" + pushToken + "</pushtoken>");
				xmlMsgPushReg.append("<serialnum>" + DeviceInfoManager.getDeviceIdentifier() + "</serialnum>");
				xmlMsgPushReg.append("<devtype>1</devtype>");
				xmlMsgPushReg.append("</pushreg>");
				
				return xmlMsgPushReg.toString();
				
			}catch(Exception e){
				AppLogger.getInstance(context);
				AppLogger.errorWithThrowable("Exception caught", e); 
				// Discards any partly appended XML so a failure yields an empty string.
				xmlMsgPushReg.setLength(0);
			}
		} 
		return xmlMsgPushReg.toString();
	}
	
	/**
	 * Writes each byte as two uppercase hex digits, high nibble first; for example, 0x3A gives
	 * "3A".
	 */
	private static String toHex(byte [] in){
		StringBuffer hex = new StringBuffer();
		
		for (int i = 0 ; i < in.length; ++i)
		{
			// Masking after the shift drops the sign-extended bits, so byte -1 gives 15 ('F').
			int twoNibbles = (in[i] >>> 4) & 0xf;
			int place = 0;
			while (true)
			{
				if (twoNibbles >= 0 && twoNibbles <= 9)
					hex.append ((char) ('0' + twoNibbles));
				else
					hex.append ((char) ('A' + twoNibbles - 10));
				
				// The loop runs twice per byte, for the high nibble and then the low nibble.
				if (place > 0)
					break;
				
				twoNibbles = in[i] & 0xf;
				++place;
			} 
		}
		return hex.toString();
	}

}
