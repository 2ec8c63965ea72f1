/*
 * Computes a fingerprint of the running app's signing certificate for Unity code: the SHA1 digest
 * of the first package signature, Base64-encoded, or null when the package or the algorithm cannot
 * be found.
 */
package com.meltavia.pokopang.buildInfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuildInfoManager {

    public static String GetBuildInfo() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        
        PackageManager pm = context.getPackageManager();
        String strPackageName = context.getPackageName();
        String strKey = null;
        
        try {
            Signature signature = pm.getPackageInfo(strPackageName, PackageManager.GET_SIGNATURES).signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");
            
            md.update(signature.toByteArray());
            // A 20-byte SHA1 digest encodes to 28 Base64 characters, and DEFAULT also appends a
            // newline.
            strKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return strKey;
    }
}
