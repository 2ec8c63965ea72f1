package com.ixrorio.hsp;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.Log;

import java.io.InputStream;
import java.util.Locale;

/** Device and SDK information. */
public class HSPUtil {
    private static final String HSP_VERSION = "1.0.0";

    public static String getHSPVersion() {
        return HSP_VERSION;
    }

    private static final String TAG = "HSPUtil";
    /** Apps that hand out root rights. */
    private static final String[] ROOT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser"};
    /** Apps that edit other apps' memory or speed. */
    private static final String[] CHEAT_APPS = {"catch_.me_.if_.you_.can_", "org.sbtools.gamehack", "com.cih.game_cih", "cn.maocai.gamekiller", "idv.aqua.bulldog"};

    public interface HSPGetImageCB { void onImageSelected(Bitmap bitmap); }
    public interface HSPCheckCrackedDeviceCB { void onCrackedDeviceCheck(boolean isCracked, HSPResult result); }
    public interface HSPCheckCheatingCB { void onCheatingCheck(boolean isCheated, HSPResult result); }

    /** Lets the user pick a picture in the system's gallery; the callback gets it, or null when none was picked. */
    public static void getSelectedImageFromGallery(HSPGetImageCB cb) {
        ImagePickerFragment.sCallback = cb;
        Activity activity = ResourceUtil.getActivity();
        activity.getFragmentManager().beginTransaction().add(new ImagePickerFragment(), TAG).commitAllowingStateLoss();
    }

    /** Starts the system picker for its activity and decodes the picked image. */
    public static class ImagePickerFragment extends Fragment {
        private static final int PICK_IMAGE = 0x4853;
        static HSPGetImageCB sCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
                } catch (ActivityNotFoundException e) {
                    finish(null);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Bitmap bitmap = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapUtil.resizeBitmap(in);
                } catch (Exception e) {
                    Log.e(TAG, "picked image", e);
                }
            }
            finish(bitmap);
        }

        private void finish(Bitmap bitmap) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            HSPGetImageCB cb = sCallback;
            sCallback = null;
            if (cb != null) {
                cb.onImageSelected(bitmap);
            }
        }
    }

    /** Rooted: a test-keys system build or an installed root manager. */
    public static void checkCrackedDevice(HSPCheckCrackedDeviceCB cb) {
        boolean cracked = (Build.TAGS != null && Build.TAGS.contains("test-keys")) || anyInstalled(ROOT_APPS);
        cb.onCrackedDeviceCheck(cracked, HSPResult.getSuccessResult("HSPUTIL"));
    }

    /** Cheating: a debugger attached to the game or an installed memory or speed editor. */
    public static void checkCheating(HSPCheckCheatingCB cb) {
        boolean cheating = Debug.isDebuggerConnected() || anyInstalled(CHEAT_APPS);
        cb.onCheatingCheck(cheating, HSPResult.getSuccessResult("HSPUTIL"));
    }

    private static boolean anyInstalled(String[] packages) {
        PackageManager pm = ResourceUtil.getContext().getPackageManager();
        for (String name : packages) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /** This installation's id, the one the device signs in with. */
    public static String getUniqueDeviceID() {
        return HSPSilosService.getDeviceId();
    }

    /** The network's country, else the SIM's, else the locale's, upper case. */
    public static String getCountryCode() {
        TelephonyManager tm = telephony();
        String iso = tm.getNetworkCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = tm.getSimCountryIso();
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    public static String getCarrierName() {
        return telephony().getNetworkOperatorName();
    }

    /** The network operator's MCC and MNC. */
    public static String getCarrierCode() {
        return telephony().getNetworkOperator();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
