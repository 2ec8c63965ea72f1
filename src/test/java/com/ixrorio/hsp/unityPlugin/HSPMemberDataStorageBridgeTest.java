/*
 * Tests member data storage through the bridge: one member saves keys, removes one of them and
 * loads them back, then a second member loads the first member's data by member number. Replies
 * come through nextReply. Field 0 echoes the request id and field 1 is the number of pairs
 * returned; the pairs follow, then the result.
 */
package com.ixrorio.hsp.unityPlugin;

import static com.ixrorio.hsp.unityPlugin.HSPUnityPluginActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HSPMemberDataStorageBridgeTest extends HSPBridgeTestBase {
	public HSPMemberDataStorageBridgeTest() {
		super(Start.CORE);
	}

	@Test
	public void saveLoadAndRemoveMyKeysAndLoadAnotherMembersKeys() throws Exception {
		long owner = loginOnDevice("data-owner");
		// Saves level = 12 and coins = 300 under request id 1.
		hsp_memberDataStorage_saveMemberData(new String[] {"level", "coins"}, new String[] {"12", "300"}, 1);
		assertTrue(success(nextReply("hsp_memberDataStorage_saveMemberData_onMemberDataSave")[1]));
		hsp_memberDataStorage_removeMemberData(new String[] {"coins"}, 2);
		assertTrue(success(nextReply("hsp_memberDataStorage_removeMemberData_onMemberDataRemove")[1]));
		hsp_memberDataStorage_loadMemberData(new String[] {"level", "coins"}, 3);
		String[] r = nextReply("hsp_memberDataStorage_loadMemberData_onMemberDataLoad");
		// Both keys are asked for, but only level comes back, with 12, because coins was removed.
		// The result follows the single pair at field 6.
		assertArrayEquals(new String[] {"3", "1", "5", "level", "2", "12"}, Arrays.copyOf(r, 6));
		assertTrue(success(r[6]));

		loginOnDevice("data-visitor");
		// Another member can read the owner's key by the owner's member number.
		hsp_memberDataStorage_loadMemberDataFromMemberNo(owner, new String[] {"level"}, 4);
		r = nextReply("hsp_memberDataStorage_loadMemberDataFromMemberNo_onMemberDataLoad");
		assertArrayEquals(new String[] {"4", "1", "5", "level", "2", "12"}, Arrays.copyOf(r, 6));
		hsp_memberDataStorage_loadMemberDataFromMemberNo(999L, new String[] {"level"}, 5);
		r = nextReply("hsp_memberDataStorage_loadMemberDataFromMemberNo_onMemberDataLoad");
		// An unknown member number fails; with no pairs, the result sits at field 2.
		assertFalse(success(r[2]));
	}
}
