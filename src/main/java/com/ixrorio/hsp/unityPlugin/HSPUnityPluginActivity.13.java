package com.ixrorio.hsp.unityPlugin;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPServiceProperties.HSPLoadServicePropertiesCB;
import com.ixrorio.hsp.HSPServiceProperties.HSPServerName;
import com.ixrorio.hsp.HSPServiceProperties.HSPWebName;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.HSPSocial.HSPBlockMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPFollowMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryBlockingMemberCountCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryFollowingMemberCountCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryFollowingMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPUnblockMembersCB;
import com.ixrorio.hsp.HSPSocial.HSPUnfollowMembersCB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSPUnityPluginActivity extends UnityPlayerActivity {

	// UnitySendMessage를 위한 일종의 핸들러 개념 객체
	static String _cbGameObject = ""; //<unity에서 구현된 callback method scope 표현하는 이름(예 : GameObjet명, 클래스명 등)> 
	/**
	 * Holds SDK objects, such as scores and results, that Unity refers to by integer key. Lookups
	 * by a key that is absent or holds another type give the getters' default values instead of
	 * failing.
	 */
	static Map<Integer, Object> objectMap = new HashMap<Integer, Object>();


}
