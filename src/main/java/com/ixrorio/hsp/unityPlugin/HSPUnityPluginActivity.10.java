package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPDetailedProfile.HSPIDPCode;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeAgeCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeGenderCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeIdpIDCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToExposeOnlineCB;
import com.ixrorio.hsp.HSPMyProfile.HSPConfirmToUseAddressbookCB;
import com.ixrorio.hsp.HSPMyProfile.HSPReportGameUserDataCB;
import com.ixrorio.hsp.HSPMyProfile.HSPReportIdpIDCB;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.HSPPayment.HSPRedeemCB;
import com.ixrorio.hsp.payment.HSPPayment.PurchaseCB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * Unity-facing wrappers for the HSP profile, my-profile and payment calls, which
 * store results in a shared object map and report them back to Unity.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {
	/**
	 * Unity GameObject that every callback below is sent to with UnitySendMessage; it must be set
	 * before any async call completes, or the messages go to an empty object name.
	 */
	static String _cbGameObject = "";	
	
    /**
     * Handle table shared with Unity: C# holds only these integer keys, and every lookup here
     * checks the type, so a stale or wrong-kind key is silently ignored. Entries are only ever
     * added in this file, never removed.
     */
    static Map<Integer,Object> objectMap = new HashMap<Integer,Object>();

    
// HSP Payment Start
    public static void hsp_payment_initialize() {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_initialize");
        // Payment is bound to the activity Unity currently shows; purchase calls below pass the
        // same activity.
        HSPPayment.initialize(UnityPlayer.currentActivity);
    }
    
    public static void hsp_payment_uninitialize() {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_uninitialize");
        HSPPayment.uninitialize();
    }
    
    /**
     * Redeem needs no stored object, so it always issues the call, unlike the profile wrappers
     * that may return without calling back.
     */
    public static void hsp_payment_redeem(String code, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_redeem");
        final int fHandlerNum = handlerNum;
        HSPPayment.redeem(code, new HSPRedeemCB(){
			@Override
			public void onRedeem(HSPResult result) {

	            String res = "";
	            res += addIntValue(fHandlerNum);
	            int resultNum = getObjectNum();
	            objectMap.put(resultNum, result);
	            res += addIntValue(resultNum);
	            
	            unity_android_log("HSP UnityPlugin Android", "hsp_payment_redeem_onRedeem : "+res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_payment_redeem_onRedeem", res);
				
			}
        });
    }
    
    public static boolean hsp_payment_purchase(String productId, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase");
        final int fHandlerNum = handlerNum;
        // The boolean from HSPPayment.purchase is returned to Unity directly; the purchase outcome
        // arrives later through onPurchase. The data argument is not forwarded, only the result.
        return HSPPayment.purchase(UnityPlayer.currentActivity, productId, new PurchaseCB(){
			@Override
			public void onPurchase(HSPResult result, Object data) {
				
	            String res = "";
	            res += addIntValue(fHandlerNum);
	            int resultNum = getObjectNum();
	            objectMap.put(resultNum, result);
	            res += addIntValue(resultNum);
	            
	            unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase_onPurchase : "+res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_payment_purchase_onPurchase", res);
				
			}
        });
    }
    
    public static boolean hsp_payment_purchase2(String productId, long receiverMemberNo, final int handlerNum) {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase2");
        final int fHandlerNum = handlerNum;
        // The gifting variant reuses the same Unity callback name as hsp_payment_purchase, so
        // Unity tells the two apart only by handler number.
        return HSPPayment.purchase(UnityPlayer.currentActivity, productId, receiverMemberNo, new PurchaseCB(){
			@Override
			public void onPurchase(HSPResult result, Object data) {

	            String res = "";
	            res += addIntValue(fHandlerNum);
	            int resultNum = getObjectNum();
	            objectMap.put(resultNum, result);
	            res += addIntValue(resultNum);
	            
	            unity_android_log("HSP UnityPlugin Android", "hsp_payment_purchase_onPurchase : "+res);
				UnityPlayer.UnitySendMessage(_cbGameObject, "hsp_payment_purchase_onPurchase", res);
				
			}
        });
    }
    
    public static boolean hsp_payment_closePaymentService() {
        unity_android_log("HSP UnityPlugin Android", "hsp_payment_closePaymentService");
        return HSPPayment.closePaymentService();
    }
// HSP Payment End
    

}
