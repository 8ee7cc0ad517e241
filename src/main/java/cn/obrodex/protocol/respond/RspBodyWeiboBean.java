/*
 * Reads the site server's JSON reply to a bind request into a result code and a message.
 */
package cn.obrodex.protocol.respond;

import org.json.JSONObject;

/**
 * The site server's answer to a binding: result 1 when it took the binding.
 */
public class RspBodyWeiboBean {

	private int result;
	private String message;

	public RspBodyWeiboBean() {
	}

	public RspBodyWeiboBean(JSONObject reply) {
		// optInt and optString fall back to 0 and an empty string when a key is missing, so a
		// reply without result counts as refused.
		result = reply.optInt("result");
		message = reply.optString("message");
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
