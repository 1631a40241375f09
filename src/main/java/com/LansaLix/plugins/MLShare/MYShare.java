/*
 * Wraps ShareSDK so a host activity can open a one-key share dialog and log in through WeChat,
 * Sina Weibo, QZone or QQ. showShare fills an OnekeyShare from the caller's strings, and only the
 * image path is rewritten first, by getPath. Each authorize* method initialises the SDK, looks up
 * its platform by name and passes it to authorize. authorize attaches a listener and asks for the
 * current user's profile. The listener reports the result to the activity through callbackStatic
 * under the "MLShare" tag, using the MSG_AUTH_* codes.
 */
package com.LansaLix.plugins.MLShare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.utils.jsonUtils.JSONObject;

import java.io.File;
import java.util.HashMap;

public class MYShare {

	public static void showShare(String Notification_name, String title, String titleUrl, String titleTxt,
			String localImagePath, String weixinUrl, String qqQzenComment, String qqQzenWebSiteName,
			String qqQzenWebSiteUrl, MLinkBaseActivity ctx) {
		// The SDK is initialised on every call, so showShare needs no earlier setup step.
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(titleTxt);
		// 需要分享的文件的本地路径
		String path = getPath(localImagePath);
		// getPath gives an empty string when a res/image file is missing, and returns any other
		// path unchanged.
		oks.setImagePath(path);
		// 微信使用的url
		oks.setUrl(weixinUrl);
		// comment是我对这条分享的评论
		oks.setComment(qqQzenComment);
		// site是分享此内容的网站名称
		oks.setSite(qqQzenWebSiteName);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(qqQzenWebSiteUrl);
		// 启动分享GUI
		oks.show(ctx);
	}

	/**
	 * 获取分享图片的本地路径，res/image 下的文件按工作目录解析，找不到时返回空串
	 */
	private static String getPath(String filePath) {
		// filePath must not be null, or startsWith throws. With workPath "/w", both
		// "res/image/a.png" and "/res/image/a.png" resolve to "/w/res/image/a.png"; the branch
		// below adds a slash only when one is missing.
		if (filePath.startsWith("/res/image/") || filePath.startsWith("res/image/")) {
			File f = null;
			if (filePath.startsWith("/")) {
				f = new File(BaseActivityCore.getInstance().workPath + filePath);
			} else {
				f = new File(BaseActivityCore.getInstance().workPath + "/" + filePath);
			}
			if (f.exists()) {
				filePath = f.getAbsolutePath();
			} else {
				// 无指定文件
				filePath = "";
			}
		}
		return filePath;
	}

	/***************************************
	 * 第三方授权
	 *************************************/

	private static final int MSG_AUTH_COMPLETE = 1;
	/**
	 * Codes 1 to 3 are the status values the authorize listener passes with the "MLShare" tag:
	 * complete, cancel and error.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_SMSSDK_CALLBACK = 4;

	/**
	 * 微信授权
	 */
	public static void authorizeWechat(final MLinkBaseActivity ctx) {
		// authorizeWeibo, authorizeQzone and authorizeQQ follow the same steps and differ only in
		// the platform name.
		ShareSDK.initSDK(ctx);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		authorize(wechat, ctx);
	}

	/**
	 * 微博授权
	 */
	public static void authorizeWeibo(final MLinkBaseActivity ctx) {
		ShareSDK.initSDK(ctx);
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(sina, ctx);
	}

	/**
	 * Qzone授权
	 */
	public static void authorizeQzone(final MLinkBaseActivity ctx) {
		ShareSDK.initSDK(ctx);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		authorize(qzone, ctx);
	}

	/**
	 * QQ授权
	 */
	public static void authorizeQQ(final MLinkBaseActivity ctx) {
		ShareSDK.initSDK(ctx);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		authorize(qq, ctx);
	}

	/**
	 * 授权接口
	 * 
	 * @param plat
	 *            平台
	 */
	private static void authorize(Platform plat, final MLinkBaseActivity ctx) {
		// When getPlatform returns null, no request is made and the activity gets no callback.
		if (plat != null) {
			plat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int action, Throwable t) {
					// Every error is reported to the activity, whatever the action; the console
					// line is printed only for the user-info action. A null exception message
					// reaches the activity as the string "null".
					if (action == Platform.ACTION_USER_INFOR) {
						System.out.println("授权失败！" + t.getMessage());

					}
					t.printStackTrace();
					ctx.callbackStatic("MLShare", MSG_AUTH_ERROR, new Object[] { "" + t.getMessage() });
				}

				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					// Only the user-info action, which showUser below triggers, produces a success
					// callback. The profile fields are read from the platform's stored data and
					// sent as one JSON string with the keys userID, userName, userICon and gender.
					if (action == Platform.ACTION_USER_INFOR) {

						if (null != plat) {
							// 第三方登录得到的性别
							String gender = plat.getDb().getUserGender();
							// 第三方登录得到的用户头像路径
							String userICon = plat.getDb().getUserIcon();
							// 第三方登录得到的用户名称
							String userName = plat.getDb().getUserName();
							// 第三方登录得到的用户id
							String userID = plat.getDb().getUserId();

							JSONObject json = new JSONObject();
							json.put("userID", userID);
							json.put("userName", userName);
							json.put("userICon", userICon);
							json.put("gender", gender);
							String result = json.toJSONString();
							System.out.println("授权成功:" + result);
							ctx.callbackStatic("MLShare", MSG_AUTH_COMPLETE, new Object[] { result });

						}

					}
				}

				@Override
				public void onCancel(Platform plat, int action) {
					// A cancel is reported only for the user-info action, and with an empty
					// argument array.
					if (action == Platform.ACTION_USER_INFOR) {
						System.out.println("MSG_AUTH_CANCEL");
						ctx.callbackStatic("MLShare", MSG_AUTH_CANCEL, new Object[] {});
					}
				}
			});
			plat.SSOSetting(true);
			// The listener must be set before this call, because showUser starts the request that
			// fires it.
			plat.showUser(null);
		}
	}

}
