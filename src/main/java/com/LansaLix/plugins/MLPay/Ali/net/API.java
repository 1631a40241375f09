/*
 * Builds request payloads for a remote service and sends them through HttpClient. Callers first
 * assemble a MyJson with iniMyJson, using iniFilterInfo and iniUser for its parts. They then pass
 * it to one of the request methods, which serialize it with Gson into a "_json" field next to an
 * "opt" action and an "hdr" target, and post it to the static url. The url field is shared by
 * every instance and must be set before any request is sent. Results come back only through the
 * APICallbackRoot passed in.
 */
package com.LansaLix.plugins.MLPay.Ali.net;

import android.content.Context;

import com.LansaLix.plugins.MLPay.Ali.AlipayWrapper;
import com.LansaLix.plugins.MLPay.Ali.model.FilterInfo;
import com.LansaLix.plugins.MLPay.Ali.model.MyJson;
import com.LansaLix.plugins.MLPay.Ali.model.PageInfo;
import com.LansaLix.plugins.MLPay.Ali.model.SortInfo;
import com.LansaLix.plugins.MLPay.Ali.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: API接口调用类
 * 
 */
public class API {
	//get请求
	public static final String GET_METHOD = "GET";
	//post请求
	public static final String POST_METHOD = "POST";
	//请求的接口url
	public static String url;
	private Context contextAPIHttp;
	//Http请求客户端
	private HttpClient mHttpClient;
	
	/**
	 * Reads AlipayWrapper.signkey and signv once, here, so changes to them after construction do
	 * not reach this instance's HttpClient.
	 */
	public API(Context context) {
		contextAPIHttp = context;
		mHttpClient = new HttpClient(contextAPIHttp, AlipayWrapper.signkey, AlipayWrapper.signv);
	}
	
	/**
	 * @param pageInfo
	 * @param filterInfo
	 * @param sortInfo
	 * @param user
	 * @param data
	 * @return 返回MyJson实体
	 */
	public MyJson iniMyJson(PageInfo pageInfo,FilterInfo filterInfo,SortInfo sortInfo,User user,Object data){
		// Null arguments leave the matching MyJson field untouched. A filter or sort is wrapped as
		// a one-element list, so only one of each can be set this way.
		MyJson mj = new MyJson();
		if(pageInfo!=null){
			mj.setPageInfo(pageInfo);
		}
		if(filterInfo!=null){
			List<FilterInfo> lfi = new ArrayList<FilterInfo>();
			lfi.add(filterInfo);
			mj.setFilterInfo(lfi);			
		}
		if(sortInfo!=null){
			List<SortInfo> lsi = new ArrayList<SortInfo>();
			lsi.add(sortInfo);
			mj.setSortInfo(lsi);
		}
		if(user!=null){
			mj.setUser(user);
		}
		if(data!=null){
			mj.setData(data);
		}
		return mj;
	}
	
	/**
	 * @param mj
	 * @param callback
	 * @Description 获取系统设置信息
	 */
	public void getSysSet(MyJson mj,APICallbackRoot callback) {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		Gson gson= new Gson();
		// HttpClient reads the opt, hdr and _json keys by name and signs them, so every request
		// map here must carry all three.
		postMap.put("opt", "count");
		postMap.put("hdr", "SysSet");
		postMap.put("_json", gson.toJson(mj));
		mHttpClient.sendRequest(url, callback, POST_METHOD, postMap, null);
		
	}
	
	/**
	 * @param field
	 * @param logic
	 * @param value
	 * @return 返回筛选信息实体
	 */
	public FilterInfo iniFilterInfo(String field,String logic,String value){
		FilterInfo fi = new FilterInfo();
		fi.setField(field);
		fi.setLogic(logic);
		fi.setValue(value);
		return fi;
	}
	
	/**
	 * @param id
	 * @param userName
	 * @param pwd
	 * @param phone
	 * @param signText
	 * @return 返回用户信息实体
	 */
	public User iniUser(String id,String userName,String pwd,String phone,String signText){
		User u=new User();
		if(id!=null){
			u.setId(id);
		}
		if(userName!=null){
			u.setUserName(userName);
		}
		if(pwd!=null){
			u.setPwd(pwd);
		}
		if(phone!=null){
			u.setPhone(phone);
		}
		if(signText!=null){
			u.setSignText(signText);
		}
		return u;
	}
	
	/**
	 * @param mj
	 * @param callback
	 * @Description 获取个人订单信息
	 */
	public void getUserOrder(MyJson mj,APICallbackRoot callback) {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		// Fills in the logged-in user from AlipayWrapper only when the caller gave none. This
		// writes into the caller's MyJson, so it keeps that user afterwards.
		if (mj.getUser()==null && AlipayWrapper.userID!=null) {
			mj.setUser(iniUser(AlipayWrapper.userID, null, AlipayWrapper.userPass,
					null, null));
		}
		Gson gson= new Gson();
		postMap.put("opt", "load");
		postMap.put("hdr", "UserOrder");
		postMap.put("_json", gson.toJson(mj));
		mHttpClient.sendRequest(url, callback, POST_METHOD, postMap, null);
		
	}	
	
	/**
	 * @param mj
	 * @param callback
	 * @Description 获取城市
	 */
	public void getCity(MyJson mj,APICallbackRoot callback) {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		Gson gson= new Gson();
		postMap.put("opt", "load");
		postMap.put("hdr", "City");
		postMap.put("_json", gson.toJson(mj));
		mHttpClient.sendRequest(url, callback, POST_METHOD, postMap, null);
		
	}
	
	/**
	 * @param mj
	 * @param callback
	 * @Description 获取搜索关键字
	 */
	public void getSearchDictionary(MyJson mj,APICallbackRoot callback) {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		Gson gson= new Gson();
		// Uses the count action, as getSysSet does, while getUserOrder and getCity use load.
		postMap.put("opt", "count");
		postMap.put("hdr", "SeachKeyWord");
		postMap.put("_json", gson.toJson(mj));
		mHttpClient.sendRequest(url, callback, POST_METHOD, postMap, null);
		
	}
}
