/*
 * Turns JSON text from the scan service into response objects with Gson, returning null instead of
 * throwing when the text cannot be mapped.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.utils;

import com.brivanix.antivitus.antivitusapplication.antivirus.entity.PostFileResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.Scans;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.VirusResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Iterator;
import java.util.Set;

public class ParseResponseForGson {
	/**
	 * Parses the scan response and prints every entry of its scans.
	 *
	 * @param responseString
	 * @return the parsed response, or null if it could not be parsed
	 */
	public static VirusResponse parseVirusResponseForGson(String responseString) {
		Gson gson = new Gson();
		VirusResponse ret=null;
		try {
			// Gson returns null for null input, which the check below turns into a null result.
			ret = gson.fromJson(responseString, VirusResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
		if (ret == null) {
			return null;
		}
		// Each scan key and its Scans entry is printed to standard output; the loop only logs and
		// does not change ret.
		Set<String> set = ret.getScans().keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String keyOfSets = iterator.next();
			System.out.println("key:" + keyOfSets);
			Scans md5Scans = ret.getScans().get(keyOfSets);
			System.out.println(md5Scans.toString());
		}

		return ret;
	}
	
	public static PostFileResponse parsePostFileResponseForGson(String responseString) {
		Gson gson = new Gson();
		try {
			// Unlike the scan parser, any exception here, not only a syntax error, is logged and
			// falls through to the null return.
			return gson.fromJson(responseString, PostFileResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
}
