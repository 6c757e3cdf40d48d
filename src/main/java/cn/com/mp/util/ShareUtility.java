/*
 * Shares a web page link to WeChat through the Tencent SDK. doShare builds the page URL from the
 * server base URL, a type and an id, adds a logo thumbnail scaled to fit 150×150 and sends the
 * request through a static IWXAPI. That API is registered by init, or lazily on the first share.
 */
package cn.com.mp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.com.mp.rmi.Connector;

import com.example.mp.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareUtility {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static IWXAPI wxAPI;
	
	public static void init(Activity context) {
		wxAPI = WXAPIFactory.createWXAPI(context, APP_ID, true);
		wxAPI.registerApp(APP_ID);
	}

	/**
	 * share文章
	 * @param activity
	 * @param shareType 微信或者微信朋友圈
	 * @param pcma 条例/政策 月报/季报
	 * @param id
	 * @param shareTitle
	 * @param shareDigest
	 */
	public static void doShare(Activity activity,String shareType,String pcma, String id, String shareTitle, String shareDigest) {
		// type-参数用于区分文章（条例或者政策）还是统计资料(月报,季报),id是文章或统计资料id
		try {
			// Only share types beginning with "WEIXIN" do anything; any other value returns
			// silently.
			if(shareType.startsWith("WEIXIN")){
				// 初始化一个WXWebpageObject，填写url
				WXWebpageObject webpage = new WXWebpageObject();
				// Example: type "policy" and id "12" give the server base plus
				// "/showinfo.jsp?type=policy&id=12".
				webpage.webpageUrl = Connector.getInstance().getUrl() + "/showinfo.jsp?type=" + pcma+ "&id=" + id;
				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareTitle;
				msg.description = shareDigest;
				// 获取logo图片
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo);
				// Example: a 300×200 logo gives ratioX 0.5 and ratioY 0.75, so ratio 0.5 and a
				// 150×100 thumbnail. The cap at 1 keeps smaller logos from being enlarged.
				double ratioX = (double) 150 / (double) bitmap.getWidth();
				double ratioY = (double) 150 / (double) bitmap.getHeight();
				double ratio = Math.min(ratioX, ratioY);
				ratio = Math.min(ratio, 1);
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
				msg.setThumbImage(thumbBitmap);
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Current milliseconds used as a request tag.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// WXSceneSession表示WEIXIN，WXSceneTimeline表示朋友圈
				req.scene = shareType.equals("WEIXIN") ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
				if (wxAPI == null) {
					init(activity);
				}
				wxAPI.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IOException", e.getMessage() + "");
		}
	}
}
