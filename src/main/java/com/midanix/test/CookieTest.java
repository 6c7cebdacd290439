/*
 * Sends one POST with a JSON body to a fixed HTTPS URL, prints each Set-Cookie header split into
 * its name, value and attributes, prints the other response headers with their values joined by
 * commas, then prints the response body. When the URL is HTTPS and bypass is set, main first
 * installs a JVM-wide default socket factory and hostname verifier built from the static fields
 * below. Those fields wrap the JVM's original trust manager and hostname verifier, captured before
 * main runs, so certificate and host checks still go to the defaults.
 */
package com.midanix.test;

import com.midanix.Functions;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CookieTest {

	public static void main(String[] args) throws Exception {
		
		String urlS = "";
		String method = "";
		boolean bypass = false;
		
		// Each assignment replaces the previous one, so only the last URL is requested.
		urlS = "https://dummy.restapiexample.com/api/v1/employee/1";
		urlS = "https://gorest.co.in/public/v1/users";
		urlS = "https://jsonplaceholder.typicode.com/todos/3";
		urlS = "https://reqres.in/api/users/2";
		
		// POST
		method = "POST";
		bypass = true;
		
		URL url = new URL(urlS);
		
		String body = "{\"user_name\":\"\", \"password\":\"\"}";
		
		if (url.toString().startsWith("https") && bypass){
	    	try {
	    		// Install a trust manager that validates certificate chains against the default trust store
	    		SSLContext sc = SSLContext.getInstance("TLS");
	    		sc.init(null, trustAllCerts, new SecureRandom());
	    		// These defaults apply JVM-wide to every HttpsURLConnection created afterwards, so
	    		// they must be set before openConnection below; if an exception is caught here,
	    		// the request goes ahead with the defaults already in place.
	    		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	    		HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
	    	} catch (NoSuchAlgorithmException e) {
	    		String message = "NoSuchAlgorithmException while installing TrustManager: " + e.getMessage();
	    		System.out.println(message);
	    	} catch (KeyManagementException e) {
	    		String message = "KeyManagementException while installing TrustManager: " + e.getMessage();
	    		System.out.println(message);
	    	}
		}
		
		URLConnection conn = url.openConnection();
		((HttpURLConnection) conn).setRequestMethod(method);
		
		// POST
		((HttpURLConnection) conn).addRequestProperty("Content-Type", "application/json");
		((HttpURLConnection) conn).setDoOutput(true);
		((HttpURLConnection) conn).setDoInput(true);
			
		// This needs setDoOutput(true) above, and the body is encoded as UTF-8 to match the JSON
		// content type.
		OutputStream os = conn.getOutputStream();
		byte[] array = body.getBytes(StandardCharsets.UTF_8);
		os.write(array);
			
		// Reading the header fields completes the request and waits for the response;
		// HttpURLConnection lists the status line under a null key, and a null key never matches
		// Set-Cookie.
		Map<String, List<String>> headerMap = conn.getHeaderFields();
		for (String headerKey : headerMap.keySet()) {

			List<String> headerValueList = headerMap.get(headerKey);
			if ("Set-Cookie".equalsIgnoreCase(headerKey)) {
			
		    	for (String headerValue : headerValueList) {
		    		
		    		System.out.println("Cookie Found...");
		    		
		    		System.out.println(headerValue);
			    	// split drops trailing empty strings, so "id=1;" yields one field, while an
			    	// empty segment inside, as in "id=1; ;x", is later printed as "Cookie-id-"
			    	// with value true.
			    	String[] fields = headerValue.split(";");
			    	
			    	// Cookie Name by Response Field
			    	String cookieValue = fields[0].trim();
			    	// The name is everything before the first '=' and the value everything after
			    	// it, so "a=b=c" gives name "a" and value "b=c"; with no '=', indexOf returns
			    	// -1 and substring throws StringIndexOutOfBoundsException.
			    	String cookieName = cookieValue.substring(0, cookieValue.indexOf("="));
			    	cookieValue = cookieValue.substring(cookieValue.indexOf("=")+1);
			    	String element = "Cookie-" + cookieName;
			    	
			    	System.out.println(element + " | " + cookieValue);
			    	
			    	// Cookie Name by other fields
			    	// Example:
			    	// 	Set-Cookie: laravel_session=<session-value>; expires=Wed, 02-May-2018 15:43:48 GMT; Max-Age=7200; path=/; secure; HttpOnly
			    	// 	CookieName: laravel_session
			    	// 	Cookie-Value: <session-value>
			    	// 	Cookie-Expires: Wed, 02-May-2018 15:43:48 GMT
			    	// 	Cookie-Max-Age: 7200
			    	// 	Cookie-Path: /
			    	// 	Cookie-Secure: true
			    	// 	Cookie-HttpOnly: true
			    	for(int j = 1; j < fields.length; j++){
			    		
			    		String v = fields[j].trim();
			    		if(v.contains("=")){
			    			
			    			// key=value
			    			String s = element + "-" + v.substring(0, v.indexOf("="));
			    			String sv = v.substring(v.indexOf("=")+1);
			    			System.out.println(s + " | " + sv);
			    			
			    		}else{
			    			
			    			// key
			    			String s = element + "-" + v;
			    			String sv = "true";
			    			System.out.println(s + " | " + sv);
			    			
			    		}
			    		
			    	}
			    	System.out.println("*****************************************");
			    		
		    	}
		    
			}else{
					
				StringBuilder sb = new StringBuilder();
				if(headerValueList != null){

					for(String headerValue : headerValueList){
						
						// A comma is added only once the builder holds text, so values ["a","b"]
						// give "a,b"; if the first value is empty, the second is appended without
						// a comma.
						if(sb.toString().isEmpty()){
							sb.append(headerValue);
						}else{
							sb.append(",");
							sb.append(headerValue);
						}
						
					}
					
				}
				
				String headerValues = sb.toString();
				// This skips the null-keyed status line and any header whose joined value is
				// empty.
				if(headerKey != null && !headerKey.isEmpty() && headerValues != null && !headerValues.isEmpty())
					System.out.println("HeaderKey|Value: " + headerKey + "|" + headerValues);
					
			}
		    	
		}
		    
		// For error status codes, HttpURLConnection's getInputStream throws IOException, which
		// ends main after the headers were printed.
		byte[] bytes = Functions.processInputStream(null, conn.getInputStream());
		String output = new String(bytes).trim();
			
		System.out.println(output);
		    
	}
	
	/**
	 * Captured during class initialization, before main installs allHostsValid as the default, so
	 * this still refers to the JVM's original verifier and allHostsValid never calls itself.
	 */
	private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	private static final HostnameVerifier allHostsValid = new HostnameVerifier() {
		
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return defaultHostnameVerifier.verify(hostname, session);
		}
		
	};
	
	/**
	 * Static fields initialize in textual order before main runs; an IllegalStateException from
	 * the loader surfaces as ExceptionInInitializerError.
	 */
	private static final X509TrustManager defaultTrustManager = loadDefaultTrustManager();
	
	private static X509TrustManager loadDefaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM's default trust store; the first
			// X509TrustManager returned is kept.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}
	
	/**
	 * Each method forwards to defaultTrustManager, so chains are accepted or rejected as the JVM
	 * default would, and a rejected server chain fails the handshake.
	 */
	private static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(certs, authType);
        }

    } };
		
}
