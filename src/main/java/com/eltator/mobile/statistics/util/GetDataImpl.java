/*
 * Fetches text responses from HTTP endpoints for the statistics code. The GET path builds a query
 * string with a seconds timestamp, may record an activation flag on success, and returns the body
 * stream. The POST path sends a raw string body with one retry. activateGame and uploadPayInfo
 * pair these senders with readJsonMy, which drains and closes the stream into one string; both
 * return null when no 200 response arrives. A single shared instance keeps the Context from the
 * first getInstance call, and the senders use it for the HTTP client and the User-Agent.
 */
package com.eltator.mobile.statistics.util;

import android.content.Context;

import com.eltator.mobile.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class GetDataImpl {
	@SuppressWarnings("unused")
    private Context context;
	/**
	 * Created lazily. Once it is set, later getInstance calls return it and ignore their own
	 * Context argument.
	 */
	private static GetDataImpl mDataImpl;
	
	private GetDataImpl(Context context){
		this.context=context;
	
	}
	
	public static GetDataImpl getInstance(Context context)
	{
		if (mDataImpl == null)
		{
			mDataImpl = new GetDataImpl(context);
		}
		return mDataImpl;

	}
	/**
	 * 原样返回json字符串
	 * @param json
	 * @return
	 */
	private String getJson(String json) {
		String result = json;
		return result;
	}
	
	/**
	 * 读取输入流中的全部文本（按行拼接，不保留换行符）
	 * @param is
	 * @return
	 */
	public static String readJsonMy(InputStream is) {
		if (is == null) {
			return null;
		}
		StringBuilder sbBuf = new StringBuilder();
		String readLine = null;
		// 通过BufferedReader进行读取
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
		
	        // 循环读取每一行，读取出错时保留已读到的内容
	        try {
	            // Lines are joined without separators, so a body "a\nb" yields "ab". An
	            // IOException mid-read keeps what was read so far, while a failure building the
	            // reader returns null.
	            while ((readLine = reader.readLine()) != null) {
	            	sbBuf.append(readLine);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
		} catch (Exception e)
		{
			return null;// 创建读取器失败，直接返回失败
		} finally {
			// Both the reader and the stream are closed here, so the caller's stream cannot be
			// read again after this method returns.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sbBuf.toString();
	}

	/**
	 * 发送Post请求
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	@SuppressWarnings("deprecation")
    private InputStream sendPostRequest(String url, String param) {
		
		// When NetworkImpl gives no client, no request is made, and the caller sees the same null
		// as for a failed request.
		HttpClient httpClient = NetworkImpl.getHttpClient(context);
		if (httpClient == null)
		{
			return null;
		}
		HttpPost httpPost = new HttpPost(url);
		

		httpPost.setHeader("content-type","text/html");
		// The body is the param string's bytes in the platform default charset. A null param sends
		// the POST with no entity.
		if (param != null) {
			try {
				// 设置到请求体中
				httpPost.setEntity(new ByteArrayEntity(param.getBytes()));
			} catch (Exception e)
			{
				e.printStackTrace();
			} 
		}

		HttpResponse httpResponse;
		boolean hasRequestSucc = false;// 成功获取json
		// There are at most two attempts. A non-200 status or an IOException is followed by a
		// 2-second pause, even after the second attempt, so a full failure takes about four
		// seconds before null is returned.
		int retryCount = 0;
		InputStream is = null;

		// 请求2次
		while (retryCount < 2 && !hasRequestSucc) {
			try {
				
				httpResponse = httpClient.execute(httpPost);
				
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					hasRequestSucc = true;
					// 获取数据流
					is = httpResponse.getEntity().getContent();
					// Returns on the first 200 with the unread entity stream; the caller must read
					// and close it, as readJsonMy does.
					return is;
				}
			} catch (IOException e) {
			}
			retryCount++;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ignore) {
			}
		}

		return null;
	}
	
	

	/**
	 * 获取激活请求json数据（GET请求）
	 * 
	 *
	 * @param url
	 * @param param
	 * @return
	 */
	public String activateGame(String url, Map<String, String> param,boolean flagSave) {
	
		// Gives the whole response body as one string, or null when sendGETRequest returns no
		// stream; flagSave is passed through unchanged.
		InputStream inputStream = sendGETRequest(url, param,flagSave);
		if (inputStream == null) // 获取数据失败
		{
			Log.i("feng", "获取数据失败...");
			return null;
		}
		String json = readJsonMy(inputStream);
		
		return json;
	}
	
	public void online(String url)
	{
		
	}


	/**
	 * 发送GET请求
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	@SuppressWarnings("null")
    public InputStream sendGETRequest(String url, Map<String, String> param,boolean flagSave) {
		  HttpURLConnection conn = null;
		  InputStream is = null;
	
		try {
		  StringBuilder urlBuilder = new StringBuilder(url).append("?");// 以?连接url
		
		  String t=System.currentTimeMillis()+"";
		  // The first ten digits of the 13-digit millisecond clock give whole seconds; for
		  // example, 1234567890123 becomes 1234567890.
		  urlBuilder.append("t=" + t.substring(0,10) + "&");
		   
          // 循环加入参数
		  for (Map.Entry<String, String> entry : param.entrySet())
          {
            // Keys are appended unencoded. Only values pass through URLEncoder, which turns spaces
            // into '+'.
            urlBuilder.append(entry.getKey()).append("=");
  
            // 以utf-8编码发送
            urlBuilder.append(URLEncoder.encode(entry.getValue()));
            urlBuilder.append("&");
          }
          urlBuilder.deleteCharAt(urlBuilder.length() - 1);// 去除最后一个&符号

          URL postUrl = new URL(urlBuilder.toString());
            
          conn = (HttpURLConnection) postUrl.openConnection();
          conn.setRequestProperty("User-Agent", android.webkit.WebSettings.getDefaultUserAgent(context)+"; JXTW");//在GET请求头中加入描述符“ JXTW”
          conn.setConnectTimeout(5000);
          conn.setRequestMethod("GET");
          // The first getResponseCode call sends the request, and the second call below reuses the
          // cached code instead of sending again.
          Log.i("feng","ResponseCode:"+conn.getResponseCode());
          if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
  		    Log.i("feng","请求成功ResponseCode=200");
            // The activation flag is stored only when the server answers 200 and the caller asked
            // for it; statisticsPay passes false.
            if(flagSave)//保存激活标记
            {
              Util.setActivateFlag("yes", context);
              Log.i("feng","保存到本地....200");
            }
            else
            {
              Log.i("feng","不保存到本地....200");
            }
            is = conn.getInputStream();
          }
	    } catch (Exception ignore) {
		  }

		// Any exception is swallowed, including a null param map or an unreachable host. So null
		// means either a non-200 status or a failure before a response.
		return is;
	}

	

	/**
	 * 上传充值信息
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	public String uploadPayInfo(String url, String param) {
	
		// Unlike activateGame, this goes through the POST sender, so null comes back only after
		// both attempts have failed.
		InputStream inputStream = sendPostRequest(url, param);
		if (inputStream == null) // 获取数据失败
		{
			Log.i("feng","获取数据失败...");
			return null;
		}
		String json = readJsonMy(inputStream);
		
		return json;

	}
}
