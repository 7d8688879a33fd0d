/*
 * Callback base: success delivers a parsed JSON object, failure carries no details.
 */
package com.veltanor.babypass.HttpHandler;

import org.json.JSONObject;

public abstract class HttpEventHandler {
	
	public abstract void httpSuccessHandler(JSONObject result);
	public abstract void httpFailHandler();
}
