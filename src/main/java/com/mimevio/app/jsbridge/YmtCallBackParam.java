/*
 * Payload that YmtCallBack serializes to JSON for the page's callback; the nested classes hold
 * event type and ID codes.
 */
package com.mimevio.app.jsbridge;

public class YmtCallBackParam {
	
	public int type;
	public int id;
	public int status;
	public String message;	
	public String data;
	public String param1;
	public String param2;
	
	public class EventType {
		public final static int App = 1;
	};
	
	public class EventID {
		public final static int APP_ALBUM = 1;
	}
}
