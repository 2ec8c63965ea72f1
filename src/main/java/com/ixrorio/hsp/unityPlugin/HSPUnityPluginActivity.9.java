package com.ixrorio.hsp.unityPlugin;

import android.graphics.Bitmap;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge between Unity scripts and the HSP SDK. Each async call takes a handlerNum chosen
 * on the Unity side and echoes it back first in the reply string, so the C# code can match a reply
 * to its request.
 */
public class HSPUnityPluginActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call from this class.
	 * Callbacks go to this name as it is when they fire, not when the request was made.
	 */
	static String _cbGameObject = "";

	/**
	 * Handle table shared with Unity: Java objects from HSP callbacks are stored here under an int
	 * from getObjectNum, and only that int crosses to C#. Entries are added and never removed
	 * here, so every callback grows the map.
	 */
	static Map<Integer, Object> objectMap= new HashMap<Integer, Object>();


}
