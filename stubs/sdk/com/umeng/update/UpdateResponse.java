package com.umeng.update;

/** Stand-in for the Umeng update response (not served by any registry): the new version and its change log. */
public class UpdateResponse {
	public String version;
	public String updateLog;
}
