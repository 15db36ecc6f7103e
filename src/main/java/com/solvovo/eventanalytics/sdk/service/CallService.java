package com.solvovo.eventanalytics.sdk.service;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Static helper that POSTs a JSON body and returns the response text.
 */
public class CallService {
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String HEADER_API_KEY = "apikey";
	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * send http request
	 * 
	 * @param jsonData
	 *            Data supposed to be included in the body of the url
	 * @param urlStr
	 *            url string
	 * @param hasTimeout
	 *            whether a connect timeout is applied
	 * @param timeoutValue
	 *            connect timeout value, used only if hasTimeout is "true"
	 * @param httpHeaders
	 *            Http headers forming HashMap
	 * @param compressMode
	 *            If jsonData should be compressed or not. 1 means compression
	 *            and 0 means no compression
	 * @throws IOException
	 */
	public static String sendRequest(String jsonData, String urlStr,
			boolean hasTimeout, int timeoutValue, HashMap httpHeaders,
			int compressMode) throws IOException {
		// A null body returns null without opening a connection.
		if (jsonData == null)
			return null;

		URL url = new URL(urlStr);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(METHOD_POST);
		con.setDoOutput(true);

		if ((httpHeaders != null) && (httpHeaders.size() > 0)) {
			Iterator headKeys = httpHeaders.entrySet().iterator();

			while (headKeys.hasNext()) {
				Map.Entry headerInfo = (Map.Entry) headKeys.next();
				String key = (String) headerInfo.getKey();
				String value = (String) headerInfo.getValue();
				// add header info one by one into request header
				con.setRequestProperty(key, value);
			}

		}
		// Set after the caller's headers, so it replaces any Content-Type they passed.
		con.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);

		// Below API 8, keep-alive is disabled as a system property, which affects every later
		// HttpURLConnection in the process.
		configureKeepAlive();

		// Only the connect timeout is set; reading the response has no timeout here.
		if (hasTimeout) {
			con.setConnectTimeout(timeoutValue);
		}

		// write data to stream
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		// Only the value 1 gzips the body. No Content-Encoding header is added here, so a caller
		// must pass one in httpHeaders.
		if (compressMode == 1) {
			wr.write(gzipCompress(jsonData));
		} else {
			wr.write(jsonData.getBytes("UTF-8"));
		}
		wr.flush();
		wr.close();

		// Any status other than 200, including other 2xx codes, returns null.
		if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

			// read response
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			// readLine drops line breaks, so a multi-line body comes back as one joined line.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			if (con != null) {
				con.disconnect();
			}

			return response.toString();
		} else {
			if (con != null) {
				con.disconnect();
			}
			return null;
		}
	}

	private static void configureKeepAlive() {
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * gzipCompress
	 * 
	 * @param uncompressedData
	 *            original data
	 * @return compressed data
	 * @throws IOException
	 */
	public static byte[] gzipCompress(String uncompressedData)
			throws IOException {
		byte[] result;
		ByteArrayOutputStream baos = null;

		// Input length is only the initial buffer size; the stream grows it when needed.
		baos = new ByteArrayOutputStream(uncompressedData.length());
		GZIPOutputStream gstream = new GZIPOutputStream(baos);
		gstream.write(uncompressedData.getBytes());
		// Closing writes the gzip trailer, so this must happen before toByteArray.
		gstream.close();
		result = baos.toByteArray();
		baos.close();

		return result;
	}
}
