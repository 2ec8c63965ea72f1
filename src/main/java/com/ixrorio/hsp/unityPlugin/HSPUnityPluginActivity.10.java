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

    
    

}
