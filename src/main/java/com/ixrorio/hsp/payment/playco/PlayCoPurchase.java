/*
 * Runs the PlayCo store side of payment: starting a purchase and recovering one left unfinished. A
 * purchase shows a progress dialog on the UI thread and hands the work to a PlayCoPrepareCommand
 * on the shared thread pool. Recovery reads the reserved JSON of a stored ClientStatusData and
 * asks the PlayCo SDK for the payment sequence that matches its prepare sequence. If a payment
 * exists, item delivery is requested again on the thread pool, and the local retry target is
 * updated or removed. The same ClientStatusData object is filled in on the UI thread and then read
 * on a pool thread.
 */
package com.ixrorio.hsp.payment.playco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.playco.command.PlayCoPrepareCommand;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.nhnent.playco.sdk.common.base.ApiCallback;
import com.nhnent.playco.sdk.common.util.PlaycoPaymentApiRequestor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 구매 진입시 호출하는  API.(Activity)
 * 
 * purchase : 구매 프로세스를 시작하는 메소드
 * playCoRestore : 예약 번호로 결제 번호를 조회해 아이템 지급을 재처리하는 메소드
 */
public class PlayCoPurchase implements StoreAction {

	/** DEBUG MESSAGE TAG **/
    private static final String TAG = "PlayCoPurchase";

    /**
     * Single shared instance, created lazily by getInstance and cleared by releaseInstance.
     */
    private static PlayCoPurchase instance = null;

    private PlayCoPurchase() {

    }

    /**
     * Synchronized so that concurrent first calls do not each create an instance; after
     * releaseInstance, the next call builds a new one.
     */
    public static synchronized PlayCoPurchase getInstance() {
        if(instance == null) {
            instance = new PlayCoPurchase();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }
    
    @Override
    public boolean closePaymentService() {
    	// Always reports success without doing any work.
    	return true;
    }

    /**
     * 구매 프로세스 시작 (로딩창 표시 후 선행 거래 요청 커맨드 실행)
     * @param activity launch activity
     * @return boolean (true:결제 진행, false:결제 프로세스 진행 불가)
     */
    @Override
    public boolean purchase(final Activity activity) {
    	// A null activity is the only case that returns false, and no dialog or callback is raised
    	// for it.
    	if (activity == null) {
    		return false;
    	}
    	
    	// The dialog has to be shown on the UI thread, so the work is posted there. The method
    	// returns before the prepare command has started, so true only means that the flow was
    	// launched.
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Read before the try so that the catch block can build its failure report from
            	// the same header.
            	PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

            	// 결제시작 로딩창 열기
            	PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));
            	
            	try {
            		Runnable prepare = new PlayCoPrepareCommand(activity);
            		// Submitted to the pool so that the command does not run on the UI thread.
            		HSPThreadPoolManager.execute(prepare);
            	} catch (Exception e) {
            		// If creating or submitting the command throws, the purchase callback is fired
            		// instead with CL200_PREPARE_PURCHASE and LIBRARY_EXCEPTION, carrying the
            		// exception and a localized error message.
            		ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);
            		clientStatusData.setDetailMessage("Fail to start PlayCo View.");
            		PaymentUtil.runPurchaseCallback(clientStatusData, paymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION, 528387, clientStatusData.getDetailMessage(),
                        	ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
            	}
            }
        });
    	return true;
    }

    /**
     * 저장된 예약 번호로 PlayCo결제 SDK에서 결제 번호를 조회하고,
     * 결제 번호가 있으면 아이템 지급을 재요청한 뒤 결과에 따라 재처리 대상을 갱신 또는 삭제한다.
     * 결제 번호가 없으면 재처리 대상을 삭제한다.
     * @param context context
     * @param clientStatusData clientStatusData
     */
	public static void playCoRestore(final Context context, final ClientStatusData clientStatusData) {
		// The method returns at once. The SDK call starts on the UI thread, and its outcome
		// arrives later through the callback set below.
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // Without reserved data there is no prepare sequence to look up, so the call only
                // logs and leaves the retry target untouched.
                if(TextUtils.isEmpty(clientStatusData.getReserved())) {
                	Log.d(TAG, "PlayCo Data is Null!!");
                } else {
                	// The reserved JSON must hold string values under iapKey and prepareSeq; both
                	// are read when the lookup starts at the end of this block.
                	Map<String, Object> dataMap = SimpleJsonParser.json2Map(clientStatusData.getReserved());
                	
                    PlaycoPaymentApiRequestor playcoPaymentApiRequestor = new PlaycoPaymentApiRequestor();
                    playcoPaymentApiRequestor.setApiCallback(new ApiCallback() {
                        public void onApiResult(int resultCode, Intent data) {
                    		Log.d(TAG, "resultCode: " + resultCode);
                        	// Only the success and error result codes are handled; any other code
                        	// is ignored.
                        	if (resultCode == PlaycoPaymentApiRequestor.PLAYCO_BILLING_RESULTCODE_SUCCESS) {
                                // Trimmed first, so a value such as " null " becomes "null" and is
                                // then treated as having no payment.
                                String paymentSeq = data.getExtras().getString("paymentSeq").trim();
                        		Log.d(TAG, "콜백 - 예약번호로 결제번호 조회 성공 : " + paymentSeq);
                                // An empty sequence or the literal text null is taken as no
                                // payment for this prepare sequence, so there is nothing to
                                // deliver and the retry target is deleted.
                                if(TextUtils.isEmpty(paymentSeq) || paymentSeq.equals("null")){
                                    Log.d(TAG, "콜백 - 결제 내역 없음 재처리 완료!!");
                                    PaymentDBManager.deleteRetryTarget(context, clientStatusData.getHeader().getTxId(), ClientStatus.RTRY_RETRY_TARGET.getValue());
                                }else{

                                    Map<String, Object> payDataMap = new HashMap<String, Object>();
                                    // service_user_id is added only when
                                    // HSPServiceDomain.isKakaoGame() is true; otherwise
                                    // storeAddInfo is the JSON of an empty map.
                                    if (HSPServiceDomain.isKakaoGame()) {
                                        payDataMap.put("service_user_id", LoginService.getLoginService().getUserId());
                                    }
                                    String storeAddInfo = PaymentUtil.makeJSONString(payDataMap);

                                    Map<String,Object> payReceiptMap = new HashMap<String,Object>();
                                    // The receipt sent to the server is the payment sequence
                                    // placed under the key receipt, not the raw sequence itself.
                                    payReceiptMap.put("receipt", paymentSeq);
                                    String requestStoreAddInfo = PaymentUtil.makeJSONString(payReceiptMap);

                                    Log.d(TAG, "requestStoreAddInfo : " + requestStoreAddInfo);
                                    // Both values are set before the pool task starts, because
                                    // that task reads them back through getData and getReceipt.
                                    clientStatusData.setReceipt(requestStoreAddInfo);
                                    clientStatusData.setData(storeAddInfo);

                                    Log.d(TAG, "storeAddInfo : " + clientStatusData.getData());
                                    Log.d(TAG, "receiptInfo : " + clientStatusData.getReceipt());

                                    // The item delivery request goes to the server, so it runs on
                                    // the thread pool rather than inside the SDK callback.
                                    HSPThreadPoolManager.execute(new Runnable() {
										@Override
										public void run() {
			                                HSPPaymentResult addItemResult = ServerRequestManager.requestAddItem(clientStatusData.getHeader(), clientStatusData.getData(), clientStatusData.getReceipt());
			                                String status = addItemResult.getPaymentStatus();
			                                int code = addItemResult.getCode();
			                                String message = addItemResult.getMessage();
			                                Log.d(TAG , "status : " + status);
			                                Log.d(TAG , "code : " + code);
			                                Log.d(TAG , "message : " + message);
			                                // Code 528389 keeps the target for another try: its
			                                // retry count is raised and the current status is
			                                // sent.
			                                if (code == 528389) {
			                                    Log.d(TAG , "processRetryAddItem purchaseResultMap : null");
			                                    PaymentDBManager.updateRetryTargetRetryCount(context, clientStatusData.getHeader().getTxId(), clientStatusData.getHeader().getMemberNo(), ClientStatus.RTRY_RETRY_TARGET.getValue());
			                                    ServerRequestManager.sendClientStatus(clientStatusData);
			                                } else if (code == 0) {
			                                    clientStatusData.setDetailMessage("processRetryAddItem success");
			                                    PaymentUtil.updateClientStatus(context, clientStatusData, ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
			                                    ServerRequestManager.sendClientStatus(clientStatusData);
			                                } else {
			                                    clientStatusData.setDetailMessage("processRetryAddItem fail:"+message);
			                                    PaymentDBManager.deleteRetryTarget(context, clientStatusData.getHeader().getTxId(), ClientStatus.RTRY_RETRY_TARGET.getValue());
			                                    ServerRequestManager.sendClientStatus(clientStatusData);
			                                }
		                                }
                                    });
                                }
                            }else if(resultCode == PlaycoPaymentApiRequestor.PLAYCO_BILLING_RESULTCODE_ERROR){
                                // The message is decoded as URL-encoded UTF-8 before it is logged
                                // and stored.
                                String message = data.getExtras().getString("message");
                                try {
                                    Log.d(TAG, "콜백 - 예약번호로 결제번호 조회 실패 : " + URLDecoder.decode(message, "UTF-8"));
                                    clientStatusData.setDetailMessage("RTRY PlayCo PlayCoRestore error:"+URLDecoder.decode(message, "UTF-8"));
                                    Log.d(TAG, "ClientStatusData:"+clientStatusData.getDetailMessage());
                                    // On an error only a log entry is sent, and the retry target
                                    // is neither updated nor deleted.
                                    ServerRequestManager.writeLog(clientStatusData);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    //iapkey, 예약번호 전달
                    playcoPaymentApiRequestor.getPaymentSeqByPrepareSeq(context, (String)dataMap.get("iapKey"), (String)dataMap.get("prepareSeq"));
                }
			}
		});
	}
}
