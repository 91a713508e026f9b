package com.talnotra.stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** One endpoint of the backend stand-in: gets the request's parameters as strings, returns the JSON reply. */
public interface Api {
	JsonObject call(Map<String, String> p) throws Exception;
}
