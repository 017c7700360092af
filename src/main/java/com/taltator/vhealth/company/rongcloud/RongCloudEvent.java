/*
 * A single object plugs into the RongIM chat kit as user, group and location provider and as send
 * listener; after setOtherListener it also receives messages and connection changes. Unknown users
 * are fetched from a member-info service on a background thread, then stored through DemoContext
 * and in the kit's cache. Messages sent successfully to a chat room are mirrored to the app's
 * server. Text, voice and location are sent in their encoded form; images are re-uploaded and
 * posted by the returned URL. getInstance returns null until init has run.
 */
package com.taltator.vhealth.company.rongcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.taltator.vhealth.company.rongcloud.database.UserInfos;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.score.DesCipher;
import velravo.vhs.healthrun.util.DesBase64Encoder;
import velravo.vhs.healthrun.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class RongCloudEvent implements RongIM.GroupInfoProvider,
	RongIM.LocationProvider, RongIM.OnSendMessageListener,
	RongIM.UserInfoProvider, RongIMClient.ConnectionStatusListener,
	RongIMClient.OnReceiveMessageListener {
	private static RongCloudEvent mRongCloudInstance;
	private Context mContext;
	private static final String TAG = "Conversation";
	
	private String uploadImageInterface;
	private String uploadMessageInterface;
	private String portrait_url_pre;
	private String getMemberInfoUrl;
	private String quitCompanyGroupUrl;
	
	private String memberId;
	private String memberIdDes;
	private String portrait; 
	
	private SharedPreferences userinfo;
	
	private RongCloudEvent(Context context) {
		// Registers this object with RongIM before any field below is assigned.
		initDefaultListener();
		this.mContext = context;
		userinfo = context.getSharedPreferences("user_info",0);
		
		uploadImageInterface = "http://health-app.example/japi/upload/photo";
		uploadMessageInterface = "http://health-app.example/japi/message/saveRongCloudChatRoomMsg";
		getMemberInfoUrl = "http://health-app.example/index.php?m=VhsInterface&a=viewMember";
		portrait_url_pre = "http://health-app.example/VHS-RUN/uploads/member/";
		quitCompanyGroupUrl = "http://health-app.example/japi/message/quitCompanyGroup";
		// The stored member id is encrypted once with DesCipher. If that throws, memberIdDes stays
		// null and is still sent as the memberId parameter by sendMessageToMyServer.
		memberId = userinfo.getString("member_id", "");
		try {
			memberIdDes = new DesCipher().encrypt(memberId);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Casts the application icon to BitmapDrawable, so the icon must be a plain bitmap drawable.
	 */
	private Bitmap getAppIcon() {
		Drawable d = RongContext.getInstance().getApplicationInfo()
				.loadIcon(RongContext.getInstance().getPackageManager());
		return ((BitmapDrawable) d).getBitmap();
	}

	/**
	 * 实现单例模式
	 */
	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	@Override
	public Group getGroupInfo(String groupId) {
		// Only the company group saved in user_info is known. A matching id yields a Group with
		// the saved company name and logo; any other id yields null.
		if (groupId != null) {
			Group group = null;
			SharedPreferences userinfo = mContext.getSharedPreferences(
					"user_info", 0);
			String savedGroupId = userinfo.getString("group_id", "");
			String companyName = userinfo.getString("company_name", "");
			String companyLogo = userinfo.getString("company_logo", "");
			if (groupId.equals(savedGroupId)) {
				group = new Group(savedGroupId, companyName,
								Uri.parse(companyLogo));
			}
			return group;
		}
		return null;
		
	}
	
	
	/**
	 * The id is encoded with DesBase64Encoder and URL-encoded as UTF-8 into the userId parameter.
	 * If encoding throws, an empty userId is sent.
	 */
	private void getUserInfoByMemberIdFromServer(final String memeberId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					
					String portrait = "";
					String nickName = "";
					String memberIdEnc = "";
					DesBase64Encoder  dse = null;
					try {
						dse = new DesBase64Encoder() ;
						memberIdEnc = dse.tripleDesEncrypt(memeberId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					String responseStr = HttpUtil
							.get(AppConfig.connectTimeout,
									AppConfig.connectTimeout,
									getMemberInfoUrl + "&compId=HEALTHRUN&userId="
									+ URLEncoder.encode(memberIdEnc,"utf-8"));
					if (responseStr != null) {
						
						JSONObject jobj_0 = new JSONObject(responseStr);
						JSONObject jobj_1 = jobj_0.getJSONObject("data");
						if (jobj_1.has("nickName"))
							nickName = jobj_1.getString("nickName");
						if (jobj_1.has("photo"))
							portrait = jobj_1.getString("photo");
	
						Log.i(TAG, "server get userinfo nickName: " + nickName + "photUrl " + portrait);
						
						// A result is kept only when nickName has at least two characters. A
						// one-letter or missing name stores nothing, so the next getUserInfo for
						// that id fetches again.
						if (nickName != null && nickName.length() > 1) {
							UserInfos userInfos = new UserInfos();
							userInfos.setUsername(nickName);
							userInfos.setUserid(memeberId);
							userInfos.setPortrait(portrait);
							userInfos.setStatus("0");
							
							UserInfo newUserInfo = new UserInfo(memeberId,
									nickName,Uri.parse(portrait));
							/**将查询到的用户信息存入到本地数据库和内存*/
							RongIM.getInstance().refreshUserInfoCache(newUserInfo);
							if (DemoContext.getInstance() != null)
								DemoContext.getInstance().insertOrReplaceUserInfos(userInfos);
		
						}
					} 
					
				} catch (Exception e) {
					// Any failure, including a reply without a data object, is printed and dropped
					// with no retry.
					e.printStackTrace();
				} 
				
			}
		}).start();
		
	}

	public static void init(Context context) {

		// The outer check skips locking once the instance exists; the inner check stops two racing
		// callers from both constructing. Later calls ignore their context.
		if (mRongCloudInstance == null) {

			synchronized (RongCloudEvent.class) {

				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(context);
				}

			}
		}

	}

	private void initDefaultListener() {

		RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。

		RongIM.setGroupInfoProvider(this, true);//设置群组信息提供者。

		RongIM.getInstance().setSendMessageListener(this);//设置发送消息的监听器。
	}

	private Handler mHandler;

	@Override
	public Message onSend(Message msg) {
		return msg;
	}

	
	/**
	 * 发送消息成功或失败回调
	 */
	@Override
	public boolean onSent(final Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
		
		// Failures are only told apart by error code; no branch acts on any of them.
		if (message.getSentStatus() == Message.SentStatus.FAILED) {
			if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
				//不在聊天室
			} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
				//不在讨论组
			} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
				//不在群组
			} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
				//你在他的黑名单中
			}
		} else {
			
			// Mirroring runs only for sends reported with no error code, and below only for
			// chat-room conversations.
			if (sentMessageErrorCode == null){
				MessageContent messageContent = message.getContent();
				
				if (messageContent instanceof TextMessage) {//文本消息
					TextMessage textMessage = (TextMessage) messageContent;
					String jsonStr;
					try {
						// The encoded content bytes are decoded as UTF-8 and posted with object
						// name RC:TxtMsg.
						jsonStr = new String(textMessage.encode(),"UTF-8");
						if (message.getConversationType() == Conversation.ConversationType.CHATROOM){
							sendMessageToMyServer("RC:TxtMsg", jsonStr, message.getTargetId());
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				} else if (messageContent instanceof ImageMessage) {//图片消息
					final ImageMessage imageMessage = (ImageMessage) messageContent;
					//传到自己服务器上
					if (message.getConversationType() == Conversation.ConversationType.CHATROOM)
					sendImageToMyServer(imageMessage.getRemoteUri().toString(), message.getTargetId());
					
				} else if (messageContent instanceof VoiceMessage) {//语音消息
					VoiceMessage voiceMessage = (VoiceMessage) messageContent;
					String jsonStr;
					try {
						jsonStr = new String(voiceMessage.encode(),"UTF-8");
								
						if (message.getConversationType() == Conversation.ConversationType.CHATROOM){
							// Voice content is posted under the same RC:TxtMsg object name as
							// text.
							sendMessageToMyServer("RC:TxtMsg", jsonStr, message.getTargetId());
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				} else if (messageContent instanceof RichContentMessage) {//图文的消息
					// Rich content is cast but not forwarded.
					RichContentMessage richContentMessage = (RichContentMessage) messageContent;
					
					
					
				} else if (messageContent instanceof LocationMessage) {//地理位置消息
					LocationMessage locationMessage = (LocationMessage) messageContent;
					String jsonStr;
					try {
						jsonStr = new String( locationMessage.encode(),"UTF-8");
						if (message.getConversationType() == Conversation.ConversationType.CHATROOM){
							sendMessageToMyServer("RC:TxtMsg", jsonStr, message.getTargetId());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				} 
			}
			
		}
		
		return false;
	}
	

	@Override
	public UserInfo getUserInfo(String s) {

		// When no local row exists, a background fetch starts and the local lookup below returns
		// null for this call. The fetch later fills both the local table and the kit's cache.
		if (s != null && DemoContext.getInstance() != null) {
			if (DemoContext.getInstance().getUserInfosById(s) == null) {
				getUserInfoByMemberIdFromServer(s);
			}
			return DemoContext.getInstance().getUserInfoById(s);	
		}
		return null;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		if (connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage())){
		}
	}
	
	private void sendImageToMyServer(final String uri, final String chatRoomId) {
		// URIs of three characters or fewer are skipped without starting a thread.
		if(uri!=null&&uri.length()>3){
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					URL myFileUrl = null;
					FileOutputStream fos = null;
					InputStream is = null;
					File tpmFile = null;
					try {
						myFileUrl = new URL(uri);
						// The download goes to a temporary .jpg under external storage, and the
						// finally block deletes it whether or not the upload succeeded.
						tpmFile = File.createTempFile("cache", ".jpg", new File(Environment.getExternalStorageDirectory().toString()));
						fos = new FileOutputStream(tpmFile);
						is = myFileUrl.openStream();
						byte[] buffer = new byte[4096];
						int len = is.read(buffer,0,buffer.length);
						// read returns -1 at end of stream, which ends the copy; each chunk is at
						// most 4096 bytes.
						while(len>0){
							fos.write(buffer,0,len);
							len = is.read(buffer,0,buffer.length);
						}
						// A file of one byte or less is not uploaded.
						if(tpmFile!=null&&tpmFile.length()>1){
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("module",
									"activity"));
							String result = HttpUtil.postWithFile(
									AppConfig.connectTimeout,
									AppConfig.connectTimeout,
									uploadImageInterface, param, tpmFile,
									"image/jpeg");
							
							if (result != null) {
								JSONObject jsonArr;
								jsonArr = new JSONObject(result);
								// The upload reply must carry result.photoUrl. That URL is wrapped
								// as an imageUri JSON object and posted as RC:ImgMsg.
								JSONObject jobj_0 = jsonArr.getJSONObject("result");
								if (jobj_0.has("photoUrl")) {
									String photoUrl = jobj_0.getString("photoUrl");
									JSONObject jobj =  new JSONObject();
									jobj.put("imageUri", photoUrl);
									
									sendMessageToMyServer("RC:ImgMsg", jobj.toString(), chatRoomId);
								}
							}
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(fos!=null){
							try {
								fos.close();
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (tpmFile != null) {
							tpmFile.delete();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Posts memberId, chatRoomId, objectName and content as form fields on a new thread; the
	 * response is ignored.
	 */
	private void sendMessageToMyServer(final String objectName,final String content,final String chatRoomId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("memberId",memberIdDes));
				params.add(new BasicNameValuePair("chatRoomId",chatRoomId));
				params.add(new BasicNameValuePair("objectName",objectName));
				params.add(new BasicNameValuePair("content",content));
				
				HttpUtil.post(
						AppConfig.connectTimeout,
						AppConfig.connectTimeout,
						uploadMessageInterface,
						params
					);	
			}
		}).start();
	}

	@Override
	public boolean onReceived(final Message message, int i) {
		if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
			
		}
		return true;
		
	}
	
	@Override
	public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
		// The callback is stored in DemoContext and can be read back with getLastLocationCallback.
		DemoContext.getInstance().setLastLocationCallback(locationCallback);
	}
	
	/**
	 * Kept apart from construction, so received messages and connection changes reach this object
	 * only after this is called.
	 */
	public void setOtherListener() {
		RongIM.setOnReceiveMessageListener(this);// 设置消息接收监听器
		RongIM.setConnectionStatusListener(this);

	}

}
