/*
 * Provides HTTP helpers that work on strings and maps. One rewrites a URL string into an
 * ASCII-escaped form, another flattens a response header map into single string values with each
 * cookie split into its own entries, and a third pulls the charset parameter out of a Content-Type
 * value. The helpers share no state; only the header method logs, and only when debug is set.
 */
package com.midanix;

import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	static String encodeURL(String urlString) throws URISyntaxException, MalformedURLException {
		URL url = new URL(urlString);
		// The multi-argument URI constructor quotes characters that are illegal in each component,
		// and toASCIIString escapes non-ASCII ones, so a space in the path becomes %20. A missing
		// port is -1 and is left out of the result.
		URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
		return uri.toASCIIString();

	}

	static Map<String, String> generateHeaderElements(Map<String, List<String>> headerMap, ARPluginContext context, boolean debug) {
		if (debug) {
			Functions.logMessage(context, 0, "Processing returned headers");
		}
		Map<String, String> returnMap = new HashMap<>();
		if (headerMap != null) {
			// A null key does not match Set-Cookie, so it falls to the else branch and is dropped
			// there.
			for (String headerKey : headerMap.keySet()) {
				List<String> headerValueList = headerMap.get(headerKey);
				if ("Set-Cookie".equalsIgnoreCase(headerKey)) {
					// each cookie becomes Cookie-<name>, its attributes Cookie-<name>-<attribute>
					for (String headerValue : headerValueList) {
						// "sid=abc; Path=/; HttpOnly" gives Cookie-sid=abc, Cookie-sid-Path=/ and
						// Cookie-sid-HttpOnly=true. The split is at the first '=', so "a=b=c"
						// gives value "b=c", and a later cookie with the same name overwrites the
						// earlier one.
						String[] fields = headerValue.split(";");
						String cookieValue = fields[0].trim();
						// a cookie without '=' is ignored, as the cookie rules (RFC 6265) say
						if (!cookieValue.contains("=")) {
							continue;
						}
						String cookieName = cookieValue.substring(0, cookieValue.indexOf("="));
						cookieValue = cookieValue.substring(cookieValue.indexOf("=") + 1);
						String element = "Cookie-" + cookieName;
						returnMap.put(element, cookieValue);
						for (int j = 1; j < fields.length; j++) {
							String v = fields[j].trim();
							if (v.contains("=")) {
								returnMap.put((element + "-" + v.substring(0, v.indexOf("="))), v.substring(v.indexOf("=") + 1));
							} else {
								returnMap.put(element + "-" + v, "true");
							}
						}
					}
				} else {
					// Repeated headers are joined with commas, and an empty key or an empty joined
					// value is dropped.
					String headerValues = headerValueList != null ? String.join(",", headerValueList) : "";
					if (headerKey != null && !headerKey.isEmpty() && !headerValues.isEmpty()) {
						returnMap.put(headerKey, headerValues);
					}
				}
			}
		}
		return returnMap;
	}

	static String getCharacterSet(String contentType) {
		if (contentType != null) {
			// "text/html; charset=UTF-8" gives "UTF-8". The prefix check ignores case, but the
			// value comes back as written, quotes included, and null is returned when there is no
			// charset parameter.
			String[] values = contentType.split(";");
			for (String value : values) {
				value = value.trim();
				if (value.toLowerCase().startsWith("charset=")) {
					return value.substring("charset=".length());
				}
			}
		}
		return null;
	}

}
