/*
 * Holds app-wide static settings and helpers: login credentials, screen size, dialog ids, date
 * strings, JSON conversion and writing Base64 images to disk. The JSON helpers pair up: MapToJson
 * and ListMapToJson build JSON and pass it through DES.EncodeCBC, while JsonToMap and
 * JsonToListMap run their input through DES.DecodeCBC before parsing. getMap parses plain JSON
 * without that step and is what JsonToListMap uses for each array element. All state lives in
 * static fields shared by every caller.
 */
package com.LansaLix.plugins.MLPay.Ali.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSUtil
{
	public static boolean first;
	public static boolean SendMail;
	private static String UserName = ""; // 用户名
	private static String UserPsw = ""; // 密码
	public static boolean PICADV = false; // 是否显示广告
	public static String NAMESPACE = ""; // 服务器地址
	public static String wsdl = ""; // Web服务名
	public static String Version = ""; // 版本号
	public static String Channel = "10000";
	public static String localNumber = ""; // 登录手机号码
	public static String incomingNumber = ""; // 来电侦听时用到的来电号码

	public static float x = 0;// 保存屏幕像素宽度
	public static float y = 0;// 保存屏幕像素高度

	public static float getX()
	{
		return x;
	}

	public static void setX(float x)
	{
		WSUtil.x = x;
	}

	public static float getY()
	{
		return y;
	}

	public static void setY(float y)
	{
		WSUtil.y = y;
	}

	public static String getUserName()
	{
		return UserName;
	}

	public static String getUserPsw()
	{
		return UserPsw;
	}

	public static void setUserName(String user)
	{
		UserName = user;
	}

	public static void setUserPsw(String psw)
	{
		UserPsw = psw;
	}

	public static final int DIALOG_CONNECT_ERROR = 7;
	public static final int DIALOG_EXIT_PROMPT = 8; // 退出提示
	public static final int DIALOG_CONNECT_CLOSE = 9; // 数据连接超时
	public static final int DIALOG_LOGIN_FAIELD = 10; // 验证失败
	public static final int DIALOG_USER_PWD_EMPTY = 11; // 用户名密码为空提示

	/**
	 * Shifts today by d days through Calendar.add, so negative values go back and month and year
	 * boundaries roll over. Only the date part is returned, as yyyy-MM-dd.
	 */
	public static String AddDate(int d)
	{
		String endtime;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DAY_OF_YEAR, d);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		endtime = df.format(cal.getTime());
		return endtime;
	}

	/**
	 * JsonString 转换为 Map<String,Object>，解析失败时返回null
	 * 
	 * @param jsonString
	 * @return
	 */
	public static Map<String, Object> getMap(String jsonString)
	{
		JSONObject jsonObject;
		// Returns null rather than an empty map when the text is not a JSON object, so callers
		// must check for null.
		Map<String, Object> map = null;
		try
		{
			jsonObject = new JSONObject(jsonString);
			Iterator<?> keyIter = jsonObject.keys();
			map = new HashMap<String, Object>();
			while (keyIter.hasNext())
			{
				String key = (String) keyIter.next();
				Object value = jsonObject.get(key);
				map.put(key, value);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	public static List<Map<String, Object>> JsonToListMap(
			String jsonString)
	{
		JSONArray jsonArray;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try
		{
			// On any exception the list built so far is returned. A failure partway gives a
			// partial list, and a failure in decoding or parsing gives an empty one.
			jsonArray = new JSONArray(DES.DecodeCBC(jsonString));
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				list.add(getMap(jsonObject.toString()));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * LIST<Map<String,Object>转换为jsonString
	 * 
	 * @param map
	 * @return
	 */
	public static String ListMapToJson(List<Map<String, Object>> map)
	{
		JSONArray jsonArray = new JSONArray();
		try
		{
			// An error partway stops the loop, but the objects already added are still encoded and
			// returned.
			for (int i = 0; i < map.size(); i++)
			{
				JSONObject jsonObject = new JSONObject();
				Map<String, Object> mapobj = map.get(i);
				for (Iterator<Map.Entry<String, Object>> iter = mapobj.entrySet()
						.iterator(); iter.hasNext();)
				{
					Map.Entry<String, Object> entry = iter.next();
					jsonObject.put(entry.getKey().toString(),
							entry.getValue());
				}
				jsonArray.put(jsonObject);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return DES.EncodeCBC(jsonArray.toString());
	}

	/**
	 * JsonString 转换为 Map<String,Object>
	 * 
	 * @param jsonString
	 * @return
	 */
	public static Map<String, Object> JsonToMap(String jsonString)
	{
		JSONObject jsonObject;
		Map<String, Object> valueMap = new HashMap<String, Object>();
		try
		{
			// Only JSONException is caught, and it turns the result into null. Any other exception
			// leaves this method.
			jsonObject = new JSONObject(DES.DecodeCBC(jsonString));

			// 使用Iterator 遍历 返回去json对项里面的key值
			Iterator<?> keyIter = jsonObject.keys();

			while (keyIter.hasNext())
			{
				String key = (String) keyIter.next();
				Object value = jsonObject.get(key);
				valueMap.put(key, value);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			valueMap = null;
		}
		return valueMap;
	}

	/**
	 * Map<String,Object> 转换为 JsonString
	 * 
	 * @param map
	 * @return
	 */
	public static String MapToJson(Map<String, Object> map)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// Any exception while copying entries is swallowed, leaving the entries added so far,
			// and the partial object is still encoded.
			for (Iterator<Map.Entry<String, Object>> iter = map.entrySet()
					.iterator(); iter.hasNext();)
			{
				Map.Entry<String, Object> entry = iter.next();
				jsonObject.put(entry.getKey().toString(),
						entry.getValue());
			}
		} catch (Exception e)
		{
		}
		return DES.EncodeCBC(jsonObject.toString());
	}

	public static String Base64toPic(String bufferString, String path)
	{
		String picPath = "";
		// bufferString must be non-null. The method returns an empty string for empty input,
		// "false" if decoding or writing fails, and otherwise the path of the written file.
		if (bufferString.equals(""))
		{
			return picPath;
		} else
		{
			FileOutputStream out = null;

			SimpleDateFormat dfd = new SimpleDateFormat("yyyy-MM-dd");
			File f = new File(path + "/pic/" + dfd.format(new Date()) + "/");
			if (!f.exists())
			{
				f.mkdirs();
			}
			// Files go under path/pic/<today>/ and are named by the current milliseconds plus a
			// random 0 to 999. For example, 5000 ms plus 123 gives 5123.jpg, which lowers the
			// chance that two calls in the same millisecond share a name.
			picPath = path
					+ "/pic/"
					+ dfd.format(new Date())
					+ "/"
					+ String.valueOf(System.currentTimeMillis()
							+ ((long) (Math.random() * 1000))) + ".jpg";

			try
			{
				byte[] buffer = Base64.decode(bufferString);
				out = new FileOutputStream(picPath);
				out.write(buffer);
			} catch (Exception e)
			{
				e.printStackTrace();
				return "false";
			} finally
			{
				// Closing runs after success and failure alike; a close error is only logged and
				// does not change the returned value.
				if (out != null)
				{
					try
					{
						out.flush();
						out.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}

			}

			return picPath;
		}
	}

	/**
	 * 加载属性文件
	 * 
	 * @return
	 */
	public static Properties loadProperties(Context context)
	{
		Properties props = new Properties();
		try
		{
			// getIdentifier gives 0 when no raw resource named androidpn exists. openRawResource
			// then throws, and the empty Properties is returned after logging.
			int id = context.getResources().getIdentifier("androidpn", "raw",
					context.getPackageName());
			InputStream in = context.getResources().openRawResource(id);
			props.load(in);
			in.close();
		} catch (Exception e)
		{
			Log.e("-------", "找不到配置文件.", e);
		}
		return props;
	}
	
	/**
	 * 得到当前时间yyyy-MM-dd HH:mm:ss型日期
	 * @return
	 */
	public static String getDateTime(){
		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(new Date());
		return time;
	}
}
