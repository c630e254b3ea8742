/*
 * Status, headers and body of one request; the body stays null unless the code was 200.
 */
package com.peldera.stgm.utils.http;

import java.util.List;
import java.util.Map;

public class Response {
	public int responseCode = 200;
	public Map<String, List<String>> responseHeader = null;
	public byte[] responseContent = null;
}
