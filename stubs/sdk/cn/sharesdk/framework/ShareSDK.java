// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves. There are no share
// services here: init and stop do nothing, and the platforms the app names are had by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static void initSDK(Context ctx) {
	}

	public static void stopSDK(Context ctx) {
	}

	/** The platforms the app shares to, in the order a picker lists them. */
	public static String[] getPlatformNames() {
		return new String[] { Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME };
	}

	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}
}
