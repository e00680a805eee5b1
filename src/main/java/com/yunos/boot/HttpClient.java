/*
 * Sends HTTP GET or form-encoded POST requests to a configurable server base URL, reads the reply
 * body as UTF-8 text, and can wrap that text as a JSON object whose "status" field is checked.
 * request picks a connection builder by method and hands the connection to readResponse, which
 * requires HTTP 200, keeps any Set-Cookie header in a static field, and disconnects. Every later
 * connection sends that cookie back, so calls share session state. Most failures are logged and
 * turned into a null return; requestSellerServer also lets RemoteServerException through.
 */
package com.yunos.boot;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	private static final String UTF_8 = "UTF-8";
	private static final String SERVER_URL = "http://10.125.196.88/mphone/";
	/**
	 * Shared by every connection built after it is set; replaced whenever a 200 response carries a
	 * Set-Cookie header.
	 */
	private static String cookie = null;
	public static enum HttpMethod {
		Post,
		Get
	}
	/**
	 * 调用后台服务（请求服务器地址加接口名称,返回值做为json解析进行返回）
	 * @param api 接口名称
	 * @param method 请求方式
	 * @param params 参数
	 * @return 返回商家服务器返回的json数据，失败时返回null
	 * @throws RemoteServerException 返回码以5开始或数据解析错误时
	 */
	public static ResponseData requestSellerServer(String api, HttpMethod method, Map<String, String> params) throws RemoteServerException{

		// A RemoteServerException from the status check is rethrown; any other failure, including
		// a body that is not valid JSON, falls to the catch below and yields null.
		try {
			return new ResponseData(request(getUrl(api), method, params));
			
		} catch (RemoteServerException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String httpGet(String api, Map<String, String> params){
		return request(getUrl(api), HttpMethod.Get, params);
	}

	public static ResponseData httpGetData(String api, Map<String, String> params){
		try {
			// The RemoteServerException is swallowed here, so a caller sees null both for a
			// server-reported error and for a network failure.
			return requestSellerServer(api, HttpMethod.Get, params);
		} catch (RemoteServerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class RemoteServerException extends Exception  {

		private int mStatus ;
		private String mMessage;


		public int getStatus(){
			return mStatus;
		}
		public RemoteServerException(int status, String message){
			mStatus = status;
			mMessage = message;
		}
	}

	public static class ResponseData extends JSONObject{

		public int mStatus;
		public String mMessage;

		public int getStatus() {
			return mStatus;
		}

		public String getMessage() {
			return mMessage;
		}

		/**
		 * The whole body must be a JSON object; status must be readable as an int, while a missing
		 * message becomes an empty string.
		 */
		public ResponseData(String responseText) throws JSONException, RemoteServerException {
			super(responseText);
			try{
				mStatus = this.getInt("status");
				mMessage = this.optString("message");
				// Worked cases: 503 gives 5 and throws, 200 gives 2 and returns normally, and a
				// negative status such as -500 stays -500 and never throws.
				if ( getFirstNumber(mStatus) == 5 ){//返回码以5开始为错误信息
					throw new RemoteServerException(mStatus, mMessage);
				}
			}catch(JSONException e){
				e.printStackTrace();
				throw new RemoteServerException(-1, "数据解析错误");
			}

		}

	}

	public static class HttpRequestException extends Exception{

		public int mReponseCode;

		public int getResponseCode(){
			return mReponseCode;
		}

		public HttpRequestException(int responseCode){
			mReponseCode = responseCode;
		}
	}

	/**
	 * If either builder returns null, readResponse fails inside its own try and also returns null.
	 */
	public static String request(String urlString, HttpMethod method, Map<String, String> params){
		try {
			Log.i("boot", "http request start..." );
			HttpURLConnection conn = null;
            if(method == HttpMethod.Get){
                conn = getHttpGetConnection(urlString, method, params);
            } else {
                conn = getHttpPostConnection(urlString,method,params);
            }
            return readResponse(conn);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpURLConnection getHttpGetConnection(String urlString,
			HttpMethod method, Map<String, String> params) {

		try {
			StringBuffer urlbuff = new StringBuffer(urlString);
			// Example: "a?x=1" with {k: "v w"} becomes "a?x=1&k=v+w"; the final "&" is removed,
			// and a null value sends "k=".
			if(params != null && params.size() > 0){
				if(urlString.indexOf("?") >= 0){
					urlbuff.append("&");
				}else{
					urlbuff.append("?");
				}
				Set<String> keySet = params.keySet();
				Iterator<String> it = keySet.iterator();
				while(it.hasNext()){
					String key = it.next();
					Log.i("boot", "params:" + key + "=" +  params.get(key));
					urlbuff.append(key).append("=").append(params.get(key) == null ? "" : URLEncoder.encode(params.get(key),UTF_8)).append("&");
				}
				urlbuff.deleteCharAt(urlbuff.length() - 1);
			}
			Log.i("boot", "url:" + urlbuff);
			URL url = new URL(urlbuff.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			// For GET the request is sent lazily, when readResponse calls getResponseCode.
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("contentType", UTF_8);
			if(cookie != null){
				conn.setRequestProperty("Cookie",cookie);
			}
			return conn;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static HttpURLConnection getHttpPostConnection(String urlString,
			HttpMethod method, Map<String, String> params) {

		try {
			Log.i("boot", "url:" + urlString);
			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			// Headers must all be set before connect, because a connection cannot change them once
			// it is open.
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			if(cookie != null){
				conn.setRequestProperty("Cookie",cookie);
			}
			conn.setRequestProperty("contentType",UTF_8);
			conn.connect();

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			// params must be non-null here, otherwise the exception is caught and null is
			// returned; unlike GET, the trailing "&" stays in the body.
			Set<String> keySet = params.keySet();
			for(String key : keySet){
				content.append(key).append("=").append(params.get(key) == null ? "" : URLEncoder.encode(params.get(key),UTF_8)).append("&");
				Log.i("boot", "params:" + key + "=" +  params.get(key));
			}
			out.write(content.toString().getBytes(UTF_8));
			out.flush();
			out.close();

			return conn;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static String readResponse(HttpURLConnection conn) throws HttpRequestException {
		InputStreamReader is = null;
		try{
			Log.i("boot", "http connect..." );
			int statusCode = conn.getResponseCode();
			Log.i("boot", "statusCode:"+ statusCode );
			// Any status other than 200 is thrown and then caught below, so the caller only sees
			// null.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new HttpRequestException(statusCode);
			}
			// The cookie is stored only after the status check, so error responses never change
			// it.
			if (conn.getHeaderField("Set-Cookie")!=null){
				cookie = conn.getHeaderField("Set-Cookie");
			}

			is = new InputStreamReader(conn.getInputStream(),UTF_8);

			StringBuilder b = new StringBuilder();
			int ch;

			// Reads one char at a time until the stream ends; the body is not limited in length.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			Log.i("boot", "reponseText:" + b.toString());

			return b.toString();

		}catch(Exception e){
			Log.e("boot", "", e.getCause());
			e.printStackTrace();
		}finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = null;
			}
			if (conn != null){
				// The connection is disconnected in every case, so each one is used for a single
				// request.
				conn.disconnect();
			}
		}
		return null;
	}
	
	public static String getUrl(String api){
		// The system property "boot.server" overrides the default base; api is appended with no
		// separator, so the base must end with "/".
		return System.getProperty("boot.server", SERVER_URL) + api;
	}
	
	/**
	 * 得到一个整数最高位数字
	 */
	public static int getFirstNumber(int number){
		// Example: 503 becomes 50, then 5; single digits and negative numbers are returned
		// unchanged.
		while(number >= 10){
			 number = number/10;
		}
		return number;
	}
}
