/*
 * Static helpers for the statistics code: screen size, dp/px conversion, app meta-data reads, a
 * device identifier, MD5 hashing, a SHA-256 certificate fingerprint check, click throttling and a
 * payment report. statisticsPay ties several of these together. It reads the app id through
 * getDataFormXML, checks the channel ids, signs a parameter map with an MD5 token and sends it as
 * a GET query through GetDataImpl. getDataFormXML caches each usable meta-data value in a file
 * under the app's external Documents directory, so a later call can read it back when the manifest
 * gives nothing. mLastClickTime is static state shared by every isFastDoubleClick caller.
 */
package com.eltator.mobile.statistics.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.utils.UtilCom;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Util {
	/**
	 * Time of the last click that isFastDoubleClick let through. It starts at 0, so the first call
	 * always passes.
	 */
	private static long mLastClickTime;  
	private static final long mIntervalTime=2000;
	private static final String TAG = "Util";
	
    /**
     * Each getter asks the default display anew on every call; nothing is cached.
     */
    public static class GetScreenParams{
	    @SuppressWarnings("deprecation")
		public static int getWidth(Context context) {
		    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
            return display.getWidth();
        }

        @SuppressWarnings("deprecation")
		public static int getHeight(Context context) {
    	  WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	  Display display = windowManager.getDefaultDisplay();
          return display.getHeight();
        }
    }
   
    public static class  DensityUtil {

	     /**
	      * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	      */
	     public static int dip2px(Context context, float dpValue) {
	         final float scale = context.getResources().getDisplayMetrics().density;
	         // Adding 0.5 before the int cast rounds positive results to the nearest value. At
	         // density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, so 21px.
	         return (int) (dpValue * scale + 0.5f);
	     }

	     /**
	      * 根据手机的分辨率从 px(像素) 的单位 转成为  dp 的单位
	      */
	     public static int px2dip(Context context, float pxValue) {
	         final float scale = context.getResources().getDisplayMetrics().density;
	         // Same rounding in the other direction: 33px at density 3.0 gives 11 + 0.5 = 11.5, so
	         // 11dp.
	         return (int) (pxValue / scale + 0.5f);
	     }
    }
    
    /**
	 * 从meta-data读取key对应的值并缓存到外部文件，读取不到时尝试从缓存文件读取
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getDataFormXML(Context context, String key)
	{
		PackageManager pManager = context.getPackageManager();
		String appInitData = null;
		Bundle mBundle = null;
		try {
			@SuppressWarnings("deprecation")
			ApplicationInfo appInfo = pManager.getApplicationInfo(  
					context.getPackageName(), PackageManager.GET_META_DATA);  
			mBundle = appInfo.metaData;
			if(mBundle!=null){
				// Bundle.getInt returns 0 when the key is missing or holds a non-int, so the text
				// "0" triggers a second read as a string. A string value then comes back as is,
				// while an int value of 0 yields null from getString.
				appInitData = mBundle.getInt(key)+"";
				if(appInitData.equals("0")){
					appInitData = mBundle.getString(key);
				}
			}
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}  
		
		// The cache file is named after the key itself, giving one file per key inside the app's
		// external Documents directory.
		String outFilepath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
				.getAbsolutePath() + "/" + key;
		// A usable manifest value (non-empty and not "0") overwrites the cache. Otherwise the
		// cached file, if present, supplies the result; if there is no file, the manifest result
		// (null, empty or "0") is returned.
		if (!TextUtils.isEmpty(appInitData) && !"0".equals(appInitData)) {
			try {
				FileOutputStream outStream = new FileOutputStream(outFilepath);
				outStream.write(appInitData.getBytes());
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			File readFile = new File(outFilepath);
			if(readFile.exists()){
				try {
					FileInputStream instream = new FileInputStream(readFile);
					// The buffer is sized from available(), the bytes remaining in the file, and
					// filled by one read before the bytes are decoded as UTF-8.
					byte[] buffer = new byte[instream.available()];
					instream.read(buffer);
					instream.close();
	
					appInitData = new String(buffer, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return appInitData;

	}

	/**
     * 获取设备标识
     * @param context
     * @return
     */
	@SuppressLint("HardwareIds")
	@SuppressWarnings("deprecation")
	public static String getDeviceParams(Context context){
		TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "";
		// The permission is checked against the activity held by UtilCom, not the passed context.
		// Without READ_PHONE_STATE the result is the empty string.
		if (ActivityCompat.checkSelfPermission(UtilCom.getInfo().getActivity(),
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			// The identifier is the ANDROID_ID setting and the telephony device id, joined by "-".
			tmDevice = 	Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
					"-" + 	TelephonyMgr.getDeviceId();
		}

 		return tmDevice;
 	}
    /**
     * 获取mateData值(整数类型)
     * @param context
     * @param key
     * @return
     */
	public static int getIntFromMateData(Context context, String key) {
		PackageManager pManager = context.getPackageManager();
		int value = 0;
		try {
			@SuppressWarnings("deprecation")
			ApplicationInfo appInfo = pManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, such as an app without meta-data or a missing key, leaves 0, so a
			// stored 0 cannot be told apart from absence.
			value = appInfo.metaData.getInt(key);
		} catch (Exception ignore) {

		}
		return value;
	}
	
	/**
	 * 方法说明: 检测网络连接
	 * @param context
	 * @return boolean
	 */
	@SuppressWarnings("static-access")
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager manager = 
				(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		return (info != null && info.isConnectedOrConnecting());
	}
	
	
    /**
     * MD5编码
     * 
     * @param info
     * @return
     */
	public static final String MD5Calc(String info) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(info.getBytes("utf-8"));
			byte messageDigest[] = algorithm.digest();
			StringBuffer hexString = new StringBuffer("");
			for (int i = 0; i < messageDigest.length; i++) {
				// Java bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values below 16 get
				// a leading zero (10 becomes "0a"), which keeps the result at 32 hex characters.
				int tempInt = (int) messageDigest[i];
				if (tempInt < 0) {
					tempInt = tempInt + 256;
				}
				if (tempInt < 16) {
					hexString.append("0");
				}
                hexString.append( Integer.toHexString(tempInt));
		    }
		    algorithm.reset();
		    return hexString.toString().toLowerCase();
	    } catch (NoSuchAlgorithmException ex) {
	    	ex.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
          // Reached only when MD5 or UTF-8 is unavailable. A null info throws before these catches
          // apply.
          return null;
      }
	
	/**
	 * 支付信息统计上报
	 * @param mcontext
	 * @param price
	 * @param orderId 订单号
	 * @param servername
	 * @param data
	 */
	public static void statisticsPay(Context mcontext, String price, String orderId, String servername, String data){
		String sourceId = CommonFunctionUtils.getPlaceId();//渠道来源编号
		String agentId = CommonFunctionUtils.getAgentId();
		String appid = getDataFormXML(mcontext, "TPLAY_APP_ID");
		// Seconds since the epoch. The same value feeds both the time field and the token.
		String timestmp = (System.currentTimeMillis()/1000)+"";
		// The app id, channel source id and agent id must each be non-null, non-empty and not "0".
		// The first one that fails is logged and no report is sent.
		if (null == appid || "0".equals(appid) || "".equals(appid)) {
			com.eltator.mobile.log.Log.i("feng", "不存在gid");
			return;
		}
		if (sourceId == null || "0".equals(sourceId) || "".equals(sourceId)) {
			com.eltator.mobile.log.Log.i("feng", "不存在sid");
			return;
		}
		if (agentId == null || "0".equals(agentId) || "".equals(agentId)) {
			com.eltator.mobile.log.Log.i("feng", "不存在uid");
			return;
		}

		// These pairs are sent as URL query values by activateGame's GET path, after its own t
		// parameter, and each value is URL-encoded there.
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("os", "2");
		postParams.put("orderid", orderId);
		postParams.put("device_id", getDeviceParams(mcontext));
		postParams.put("money", price + "");
		postParams.put("game_id", appid);
		postParams.put("server_id", servername);
		postParams.put("agent_id", agentId);
		postParams.put("site_id", sourceId);
		postParams.put("data", data);
		postParams.put("time", timestmp);
		// The token is the lowercase MD5 hex of three parts joined in this order: the seconds
		// timestamp, the fixed text, then the app id.
		postParams.put("token", Util.MD5Calc(timestmp
				+ "YOUR_TOKEN_SALT" + appid));

		// flagSave is false, so a 200 reply does not set the activation flag; the reply is only
		// logged.
		String jsonString = GetDataImpl.getInstance(mcontext)
				.activateGame("http://www.gamestats.example", postParams, false);

		com.eltator.mobile.log.Log.i("feng", "s-json:" + jsonString);
	}

	public static void setActivateFlag(String str,Context context)
	  {
		  SharedPreferences sp = context.getSharedPreferences("activate_xml", Context.MODE_PRIVATE); 
		  Editor editor = sp.edit();
		  // The key joins a fixed prefix with TwBaseInfo.gAppId, so each app id keeps its own
		  // flag. commit writes synchronously before returning.
		  editor.putString("tanwanflag"+ TwBaseInfo.gAppId, str);
		  editor.commit();
	  }  
	
	

	/**
	 * 防止快速双击
	 * @param context
	 * @return
	 */
	public static boolean isFastDoubleClick(Context context){  
	        long time=System.currentTimeMillis();   
	        // A click passes only when at least 2000 ms have gone by since the last click that
	        // passed. Rejected clicks leave mLastClickTime unchanged, so taps at t, t+1500 and
	        // t+2100 ms return false, true, false.
	        if(time-mLastClickTime>=mIntervalTime){  
	            mLastClickTime=time;
	            return false;  
	        }  
	        return true;  
	    }
	   
	 public static byte[] hexToBytes(String hex) {
         if (hex == null || hex.trim().length() == 0) {
             return null;
         }
         // Each output byte takes two characters, so an odd-length string drops its last
         // character. Only lowercase hex digits are accepted: "AB" returns null, while "0aff"
         // gives {0x0a, (byte) 0xff}.
         int len = hex.length() / 2;
         char[] digths = hex.toCharArray();
         byte[] bytes = new byte[len];
         for (int i = 0; i < len; i++) {
             int j = i * 2;
             int dix = "0123456789abcdef".indexOf(digths[j]);
             int dix1 = "0123456789abcdef".indexOf(digths[j + 1]);
             if (dix == -1 || dix1 == -1) {
                 return null;
             }
             bytes[i] = (byte) ((dix << 4) | dix1);
         }
         return bytes;
     }
     
 	 public static boolean isSSLCertOk(SslCertificate sslCertificate,String certsha) {
	        boolean ok = false;

	        // certsha is the expected SHA-256 fingerprint in lowercase hex. If it does not parse,
	        // certSha256Fp is null and the comparison below fails.
	        byte[] certSha256Fp = hexToBytes(certsha);
	        // The saved-state Bundle carries the certificate's encoded bytes under
	        // "x509-certificate". Without them the method returns false.
	        Bundle bundle = SslCertificate.saveState(sslCertificate);
	        if (bundle != null) {
	            byte[] bytes = bundle.getByteArray("x509-certificate");
	            if (bytes != null) {
	                try {
	                    CertificateFactory cert = CertificateFactory.getInstance("X.509");
	                    X509Certificate x509Cert = (X509Certificate) cert.generateCertificate(new ByteArrayInputStream(bytes));
	                    // 以SHA256方式算出的指纹
	                    byte[] sha256Fp = MessageDigest.getInstance("SHA-256").digest(x509Cert.getEncoded());
	                    // Only an exact byte-for-byte fingerprint match sets ok. Any parsing or
	                    // digest exception leaves it false.
	                    if (Arrays.equals(sha256Fp, certSha256Fp)) {
	                        ok = true;
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }

	        return ok;
	    }

	public static String getString(Context mContext, String name) {
		String str = "";
		if(mContext == null) {
			return "";
		}
		int id = 0;
		try {
			// The resource id is found by name through UtilCom. Any Throwable, such as an unknown
			// name, is logged and the empty string is returned.
			id = UtilCom.getIdByName(mContext, "string", name);
			str = mContext.getString(id);

		} catch (Throwable e) {
			android.util.Log.i(TAG, "error getString : name " + name);
		}

		return str;
	}

	public static String getStringFromMateData(Context context, String key) {
		PackageManager pManager = context.getPackageManager();
		String value = null;
		Bundle mBundle = null;
		try {
			@SuppressWarnings("deprecation")
			ApplicationInfo appInfo = pManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			mBundle = appInfo.metaData;
			if (mBundle != null) {
				// Returns null when the key is absent or holds a non-string value, and also when
				// the package lookup fails.
				value = mBundle.getString(key);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
