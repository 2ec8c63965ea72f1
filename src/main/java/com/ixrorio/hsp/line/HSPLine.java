/*
 * Gives a game static access to the LINE app on the device and to LINE-game server features.
 * Device features scan the installed package list and start LINE through intents. Every server
 * feature follows one pattern. Outside a LINE-game service domain it posts a SERVICEDOMAIN failure
 * to the callback and returns without sending. Otherwise it builds a request with a Mashup header
 * and the current member number, sends it, and decodes the reply in an HSPUiResHandler. That
 * handler turns a transport failure or a nonzero header status into an HSPResult for the callback,
 * and reports failures as stability events where permitted.
 */
package com.ixrorio.hsp.line;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.line.LineLoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqApproveLineMissionStickerDownload;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetLineFriendList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetOAuthIdListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqRegisterLineTimelineActivity;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendLineAppLinkMessageByMemberNo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendLineAppLinkMessageByMid;
import com.ixrorio.hsp.xdr.hsp13.response.AnsApproveLineMissionStickerDownload;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetLineFriendList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetOAuthIdListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsRegisterLineTimelineActivity;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendLineAppLinkMessageByMemberNo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendLineAppLinkMessageByMid;
import com.ixrorio.hsp.xdr.hsp13.response.LineProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HSPLine {

	private static final String TAG = "HSPLine";
	
	/**
	 * Package name matched against installed applications, and also the target package of the
	 * explicit share intents below.
	 */
	private static final String LINE = "jp.quatenex.line.android";
	/**
	 * Activity inside that package that the share intents address directly, so no app chooser is
	 * shown.
	 */
	private static final String LINE_CLASS = "jp.quatenex.line.android.activity.selectchat.SelectChatActivity";
	
	/**
	 * Private constructor: all members are static, so no instance is ever created.
	 */
	private HSPLine() {
	}
	
    /**
     * Returns true only when the package is installed and at least one activity on the device
     * answers the APPAUTH action; otherwise false.
     */
    public static boolean canAuthorize() {
    	Log.d(TAG, "canAuthorize");
    	
    	boolean result = false;
    	
		if( isInstalled() == true ){
			Intent queryIntent = new Intent(Intent.ACTION_VIEW, null);
			// With no package set, the query matches handlers from any installed app, not just the
			// one checked by isInstalled.
			queryIntent.setPackage(null);
			queryIntent.setAction("jp.quatenex.line.android.intent.action.APPAUTH");
			List<?> list = ResourceUtil.getContext().getPackageManager().queryIntentActivities(queryIntent, 0);
			if (!list.isEmpty()) {
				result = true;
			}
		}
    	return result;
    }
	
    /**
     * Three gates in order: a LINE-game domain, then online state, then LineLoginService. When
     * offline it returns false without asking the login service.
     */
    public static boolean isAccountAuthorized() {
    	Log.d(TAG, "isAccountAuthorized");
    	
    	if (!HSPServiceDomain.isLineGame()) {
    		return false;
    	}
    	
    	if (HSPInternalState.isOnline()) {
    		return LineLoginService.isAccountAuthorized();
    	}
    	
    	return false;
    }
    
    /**
     * Walks the whole installed-application list on every call. canAuthorize, launchLineShop and
     * both send*Message methods call it, so each of them pays for a full scan.
     */
    public static boolean isInstalled() {
    	Log.d(TAG, "isInstalled");
    	
    	boolean result = false;
    	
		PackageManager pm = ResourceUtil.getContext().getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo applicationInfo : list) {
			if (LINE.equals(applicationInfo.packageName)) {
				result = true;
				break;
			}
		}
    	
    	return result;
    }

	public static void launchLine() {
		Log.d(TAG, "launchLine");
		// Unlike launchLineShop, there is no install check, and the value returned by launchApp is
		// discarded.
		AppUtil.launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse("line://run/")));
	}
	
	public static boolean launchLineShop(String productId) {
		boolean result = false;
		if (isInstalled()) {
			AppUtil.launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse("line://shop/detail/" + productId)));
			result = true;
		}		
		return result;
	}
	
	public static void launchStore() {
		Log.d(TAG, "launchStore");
		
		LineLoginService.launchStore();
	}

	/**
	 * offset and count are passed to the server unchanged. The callback gets the page of friends,
	 * the server's total friend count and the result.
	 */
	public static void queryLineFriends(final int offset, final int count, final HSPQueryLineFriendsCB callback) {
		Log.d(TAG, "queryLineFriends");
		
		if (!HSPServiceDomain.isLineGame()) {
			if (callback != null) {
				// The failure is posted to the UI thread, so the callback runs after this method
				// has returned rather than inside the call.
				UiThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String msg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
						callback.onFriendsReceive(null, -1, HSPResult.getResult(
								"SERVICEDOMAIN",
								4109, msg));
					}
				});
			}
			return;
		}

		HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object boundObject, final HSPResult ret,
					byte[] payload) {
				if (callback != null) {
					// Failures are checked at two levels: first the transport result, then the
					// status in the decoded reply header. Only status 0 counts as success.
					if (ret.isSuccess()) {
						AnsGetLineFriendList ans = new AnsGetLineFriendList();
						MashupMessageUtil.load(ans, payload);
						if (ans.header.status == 0) {
							List<HSPLineProfile> friends = new ArrayList<HSPLineProfile>();

							// Server order is kept. photoUrl is stored as the raw string and is
							// only parsed later by HSPLineProfile.getPhotoUrl.
							for (LineProfile lineProfile : ans.friendList) {

								HSPLineProfile friend = new HSPLineProfile(
										lineProfile.displayName,
										lineProfile.mid, lineProfile.photoUrl,
										lineProfile.memberNo);

								friends.add(friend);
							}

							callback.onFriendsReceive(friends,
									ans.totalFriendCount, ret);
						} else {
							// On any failure the list is null and the count is -1, so callers must
							// check the result before using either.
							callback.onFriendsReceive(null, -1,
									HSPResult.getResult(
											"MASHUP",
											ans.header.status));
						}
					} else {
						callback.onFriendsReceive(null, -1, ret);
					}
				}
				
				// Only unsuccessful transport results are reported, with the result code as a
				// decimal string. A nonzero header status on a successful transport is not
				// reported.
				if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi() && !ret.isSuccess()
						&& HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
					HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR,
							"LINEGAME_STABILITY_GET_LINE_FRIENDS_FAILED",
							Integer.toString(ret.getCode()));
				}					
			}
		};

		ReqGetLineFriendList request = new ReqGetLineFriendList();
		MashupMessageUtil.makeHeader(request.header);
		// The sender identity comes from the HSPCore singleton, not from the caller.
		request.memberNo = HSPCore.getInstance().getMemberNo();
		request.offset = offset;
		request.count = count;
		MashupMessageUtil.request(request, handler);
	}

	/**
	 * Asks the server for the mid (OAuth id) of each given member number and passes the callback a
	 * member-number-to-mid map.
	 */
	public static void queryMids(final List<Long> memberNo, final HSPQueryMidsCB callback) {
		Log.d(TAG, "queryMids");
		
		if (!HSPServiceDomain.isLineGame()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String msg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
						callback.onMidsReceive(null, HSPResult.getResult(
								"SERVICEDOMAIN",
								4109, msg));
					}
				});
			}
			return;
		}
		
		HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object boundObject, final HSPResult ret,
					byte[] payload) {
				if (callback != null) {
					if (ret.isSuccess()) {
						AnsGetOAuthIdListByMemberNoList ans = new AnsGetOAuthIdListByMemberNoList();
						MashupMessageUtil.load(ans, payload);
						if (ans.header.status == 0) {
							// The reply map is copied into a LinkedHashMap, so the callback gets
							// its own map that keeps the reply's iteration order.
							Map<Long, String> result = new LinkedHashMap<Long, String>(ans.oauthIdMap);

							callback.onMidsReceive(result, ret);
						} else {
							callback.onMidsReceive(null,
									HSPResult.getResult(
											"MASHUP",
											ans.header.status));
						}
					} else {
						callback.onMidsReceive(null,ret);
					}
				}
				
				if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi() && !ret.isSuccess()
						&& HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
					HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR,
							"LINEGAME_STABILITY_GET_LINE_MIDS_FAILED",
							Integer.toString(ret.getCode()));
				}					
			}
		};

		ReqGetOAuthIdListByMemberNoList request = new ReqGetOAuthIdListByMemberNoList();
		MashupMessageUtil.makeHeader(request.header);
		request.memberNoList.addAll(memberNo);
		MashupMessageUtil.request(request, handler);
	}

	/**
	 * Posts an activity to the current member's LINE timeline. The same pattern applies, but the
	 * failure event is named LINE_REGIST_TIMELINE_FAILED.
	 */
	public static void registerLineTimelineActivity(long templateId,
			List<Long> objId, Map<String, String> dynamicObj, String title,
			String text1, String text2, String aTargetUrl, String iTargetUrl,
			String aMarketUrl, String iMarketUrl, String thumbnailUrl,
			int thumbnailWidth, int thumbnailHeight,
			final HSPRegisterLineTimelineActivityCB callback) {
		Log.d(TAG, "registerLineTimelineActivity");
		
		if (!HSPServiceDomain.isLineGame()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String msg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
						callback.onLineTimelineActivityRegistered(HSPResult.getResult(
								"SERVICEDOMAIN",
								4109, msg));
					}
				});
			}
			return;
		}
		
		HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object boundObject, final HSPResult ret,
					byte[] payload) {
				if (callback != null) {
					if (ret.isSuccess()) {
						AnsRegisterLineTimelineActivity ans = new AnsRegisterLineTimelineActivity();
						MashupMessageUtil.load(ans, payload);
						if (ans.header.status == 0) {
							callback.onLineTimelineActivityRegistered(ret);
						} else {
							callback.onLineTimelineActivityRegistered(
									HSPResult.getResult(
											"MASHUP",
											ans.header.status));
						}
					} else {
						callback.onLineTimelineActivityRegistered(ret);
					}
				}
				
				if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi() && !ret.isSuccess()
						&& HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
					HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR,
							"LINE_REGIST_TIMELINE_FAILED",
							Integer.toString(ret.getCode()));
				}					
			}
		};

		ReqRegisterLineTimelineActivity request = new ReqRegisterLineTimelineActivity();
		MashupMessageUtil.makeHeader(request.header);
		request.targetMemberNo = HSPCore.getInstance().getMemberNo();
		request.templateId = templateId;
		// objId is copied into a Vector; a null objId throws NullPointerException here, before
		// anything is sent.
		request.objId = new Vector<Long> (objId);
		// dynamicObj is optional; when it is null the request keeps its default field value.
		if( dynamicObj != null )
			request.dynamicObj = new LinkedHashMap<String,String>( dynamicObj );

		request.title = title;
		request.text1 = text1;
		request.text2 = text2;
		request.aTargetUrl = aTargetUrl;
		request.iTargetUrl = iTargetUrl;
		request.aMarketUrl = aMarketUrl;
		request.iMarketUrl = iMarketUrl;
		request.thumbnailUrl = thumbnailUrl;
		request.thumbnailWidth = thumbnailWidth;
		request.thumbnailHeight = thumbnailHeight;
		// The channel id must be a decimal number. Otherwise Long.parseLong throws
		// NumberFormatException and the request is never sent.
		request.appSn = Long.parseLong(LineLoginService.getChannelId());
		// For example, an OS release of "13" gives "android:13".
		request.fromDevice = "android:" + android.os.Build.VERSION.RELEASE;
		
		

		request.region = LocaleUtil.getCountry();
		request.reserved = "";
		MashupMessageUtil.request(request, handler);
	}

	
	
	/**
	 * Asks the server to approve a mission sticker download for packageId. Unlike the other server
	 * calls, its failures are never reported as stability events.
	 */
	public static void requestMissionSticker(final String packageId, final HSPRequestMissionStickerCB callback) {
		Log.d(TAG, "requestMissionSticker: " + packageId);
		
		if (!HSPServiceDomain.isLineGame()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String msg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
						callback.onMissionStickerRequest(HSPResult.getResult(
								"SERVICEDOMAIN",
								4109, msg));
					}
				});
			}
			return;
		}
		
		HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object boundObject, final HSPResult ret, byte[] payload) {
				if (callback != null) {
					if (ret.isSuccess()) {
						AnsApproveLineMissionStickerDownload ans = new AnsApproveLineMissionStickerDownload();
						MashupMessageUtil.load(ans, payload);
						if (ans.header.status == 0) {
							callback.onMissionStickerRequest(ret);
						} else {
							callback.onMissionStickerRequest(HSPResult
									.getResult("MASHUP",ans.header.status));
						}
					} else {
						callback.onMissionStickerRequest(ret);
					}
				}
			}
		};

		ReqApproveLineMissionStickerDownload request = new ReqApproveLineMissionStickerDownload();
		MashupMessageUtil.makeHeader(request.header);
		request.memberNo = HSPCore.getInstance().getMemberNo();
		request.packageId = packageId;
		MashupMessageUtil.request(request, handler);
	}
	
	
	/**
	 * Sends an app-link message to receivers given by member number. The sender is always the
	 * current member.
	 */
	public static void sendAppLinkMessageWithMemberNo(final List<Long> receiverMemberNoList, String text,
			String previewUrl, String subText, String altText, String linkText, String iLinkUri,
			String aLinkUri, final HSPSendAppLinkMessageCB callback) {
		Log.d(TAG, "sendAppLinkMessageWithMemberNo");
		
		if (!HSPServiceDomain.isLineGame()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String msg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
						callback.onMessageSend(HSPResult.getResult(
								"SERVICEDOMAIN",
								4109, msg));
					}
				});
			}
			return;
		}
		
		HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object boundObject, final HSPResult ret, byte[] payload) {
				if (callback != null) {			
					if (ret.isSuccess()) {
						AnsSendLineAppLinkMessageByMemberNo ans = new AnsSendLineAppLinkMessageByMemberNo();
						MashupMessageUtil.load(ans, payload);
						if (ans.header.status == 0) {
							callback.onMessageSend(ret);
						} else {
							callback.onMessageSend(HSPResult
									.getResult("MASHUP",ans.header.status));
						}
					} else {
						callback.onMessageSend(ret);
					}
				}
				
				if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi() && !ret.isSuccess()
						&& HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
					HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR,
							"LINEGAME_STABILITY_SEND_LINE_MESSAGE_FAILED",
							Integer.toString(ret.getCode()));
				}					
			}
		};

		// The sender comes from HSPCore; only the receivers and the message fields come from the
		// caller.
		ReqSendLineAppLinkMessageByMemberNo request = new ReqSendLineAppLinkMessageByMemberNo();
		MashupMessageUtil.makeHeader(request.header);
		request.senderMemberNo = HSPCore.getInstance().getMemberNo();		
		request.receiverMemberNoList.addAll(receiverMemberNoList);
		request.text = text;
		request.previewUrl = previewUrl;
		request.subText = subText;
		request.altText = altText;
		request.linkText = linkText;
		request.iLinkUri = iLinkUri;
		request.aLinkUri = aLinkUri;
		MashupMessageUtil.request(request, handler);
	}

	
	
	/**
	 * Same flow as sendAppLinkMessageWithMemberNo, but receivers are given by mid. Both methods
	 * report failures under the same event name.
	 */
	public static void sendAppLinkMessageWithMid(final List<String> receiverMidList, String text,
			String previewUrl, String subText, String altText, String linkText, String iLinkUri,
			String aLinkUri, final HSPSendAppLinkMessageCB callback) {
		Log.d(TAG, "sendAppLinkMessageWithMid");
		
		if (!HSPServiceDomain.isLineGame()) {
			if (callback != null) {
				UiThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String msg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
						callback.onMessageSend(HSPResult.getResult(
								"SERVICEDOMAIN",
								4109, msg));
					}
				});
			}
			return;
		}

		HSPUiResHandler handler = new HSPUiResHandler() {

			@Override
			public void onReceive(Object boundObject, final HSPResult ret, byte[] payload) {
				if (callback != null) {			
					if (ret.isSuccess()) {
						AnsSendLineAppLinkMessageByMid ans = new AnsSendLineAppLinkMessageByMid();
						MashupMessageUtil.load(ans, payload);
						if (ans.header.status == 0) {
							callback.onMessageSend(ret);
						} else {
							callback.onMessageSend(HSPResult
									.getResult("MASHUP",ans.header.status));
						}
					} else {
						callback.onMessageSend(ret);
					}
				}
				
				if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi() && !ret.isSuccess()
						&& HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
					HSPBip.reportNeloStabilityIndex(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR,
							"LINEGAME_STABILITY_SEND_LINE_MESSAGE_FAILED",
							Integer.toString(ret.getCode()));
				}					
			}
		};

		ReqSendLineAppLinkMessageByMid request = new ReqSendLineAppLinkMessageByMid();
		MashupMessageUtil.makeHeader(request.header);
		request.senderMemberNo = HSPCore.getInstance().getMemberNo();		
		request.receiverMidList.addAll(receiverMidList);
		request.text = text;
		request.previewUrl = previewUrl;
		request.subText = subText;
		request.altText = altText;
		request.linkText = linkText;
		request.iLinkUri = iLinkUri;
		request.aLinkUri = aLinkUri;		
		MashupMessageUtil.request(request, handler);
	}
	
	
	/**
	 * Returns false when imagePath is null or LINE is not installed. Otherwise it returns whatever
	 * launchApp returns.
	 */
	public static boolean sendImageMessage(String imagePath) {
		Log.d(TAG, "sendImageMessage: " + imagePath);
		
		boolean result = false;
		 if (imagePath == null) {
			Log.e(TAG, "sendImageMessage parameter is null");
		} else {
			if (isInstalled() == false) {
				Log.e(TAG, "Line App is not installed");
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The path becomes a file URI, and the MIME type is always image/png whatever the
				// file actually holds.
				Uri uri = Uri.fromFile(new File(imagePath));
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setComponent(new ComponentName(LINE, LINE_CLASS));
				result = AppUtil.launchApp(intent);
			}
		}
		return result;
	}

	/**
	 * Same checks and return rules as sendImageMessage, but the message goes in EXTRA_TEXT as
	 * text/plain.
	 */
	public static boolean sendTextMessage(String msg) {
		Log.d(TAG, "SendTextMessage: " + msg);
		
		boolean result = false;
		if (msg == null) {
			Log.e(TAG, "sendTextMessage parameter is null");
		} else {
			if (isInstalled() == false) {
				Log.e(TAG, "Line App is not installed");
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				intent.setComponent(new ComponentName(LINE,LINE_CLASS));
				result = AppUtil.launchApp(intent);
			}
		}
		return result;
	}

	
	/**
	 * On failure, friends is null and totalFriendCount is -1.
	 */
	public interface HSPQueryLineFriendsCB {
		void onFriendsReceive(List<HSPLineProfile> friends, int totalFriendCount, HSPResult result);
	}


	/**
	 * On failure, oauthIdMap is null.
	 */
	public interface HSPQueryMidsCB {
		void onMidsReceive(Map<Long, String> oauthIdMap, HSPResult result);	
	}


	public interface HSPRegisterLineTimelineActivityCB {
		void onLineTimelineActivityRegistered(HSPResult result);	
	}

	public interface HSPRequestMissionStickerCB {
		void onMissionStickerRequest(HSPResult result);
	}

	public interface HSPSendAppLinkMessageCB {
		void onMessageSend(HSPResult result);
	}
	


}
