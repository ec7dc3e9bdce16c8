/*
 * Posts a URL-encoded form message to one of two fixed HTTPS endpoints and reports whether the
 * reply counts as success. sendToServer builds the body from a device field, a language code, the
 * server choice and the message, then hands it to postForm. Any exception, including a network
 * failure, ends as false.
 */
package com.valrezo.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

public class ServerRequester {

	/**
	 * 
	 * @param message - the message content
	 * @return - the status of the transaction
	 */
	public static boolean sendToServer(String message, boolean primaryServer) {
		
		boolean success = false;
		
		try{
			String deviceIdentifier = "1";
			String lc = getLanguageCode();
			
			// Construct data
			String data = URLEncoder.encode("mn", "UTF-8") + "=" + URLEncoder.encode(deviceIdentifier, "UTF-8");
			  		  
			data += "&" + URLEncoder.encode("lc", "UTF-8") + "=" + URLEncoder.encode(lc, "UTF-8");

			data += "&" + URLEncoder.encode("pd", "UTF-8") + "=" + URLEncoder.encode((primaryServer?"true":"false"), "UTF-8");
			
			data += "&" + URLEncoder.encode("ga", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");
	
			success = postForm(data, primaryServer);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return success;
		
	}
	
	/**
	 * Maps the default locale's language to one of eight codes by prefix. Any other language, such
	 * as "it", falls back to "en".
	 */
	private static String getLanguageCode()
	{
		String language = Locale.getDefault().getLanguage();
		// get the language code
		String lc = "en";
		if(language.startsWith("ja"))
			lc = "ja";
		else if(language.startsWith("fr"))
			lc = "fr";
		else if(language.startsWith("es"))
			lc = "es";
		else if(language.startsWith("de"))
			lc = "de";
		else if(language.startsWith("ko"))
			lc = "ko";
		else if(language.startsWith("pt"))
			lc = "pt";
		else if(language.startsWith("ru"))
			lc = "ru";
		return lc;
	}
	
	@SuppressWarnings("deprecation")
	private static boolean postForm(String data, boolean primaryServer) throws IOException
	{

		// Send data
		URL url = new URL("https://app-server.example/serveremailclient");
		
		// use backup url
		if(!primaryServer)
		{
			url = new URL("https://backup-server.example/serveremailclient");
		}
			
		URLConnection conn = url.openConnection();
		// Must be set before getOutputStream, and for an HTTP URL it makes the request a POST.
		conn.setDoOutput(true);
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		try
		{
			wr.write( data );
			wr.flush();
		}
		finally
		{
			wr.close();
		}  

		// Get the response
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		String ret = "";
		try
		{
			while ((line = rd.readLine()) != null) {
				ret += line;
			}
		}
		finally
		{
			rd.close();
		}  
		// Success means a non-empty body other than "#fail". readLine drops line breaks, so a body
		// of "#fail" followed by a newline still counts as failure.
		return (ret != null && ret.length() > 0 && !ret.equals("#fail"));

	}
	
}
