/*
 * Wraps one game's fields as the server sends them and launches its Android app or its store page.
 * Both loadGames overloads build a request with HSPProfile.request and share load, which sends
 * "loadGames" and turns the answer's "games" list into HSPGame objects. A game counts as supported
 * when it has a bundle id, and as installed when the package manager knows that id. launchApp
 * tries the custom URL before the launcher intent, and launchStore tries the market link before
 * the redirection URL.
 */
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.MashupMessageUtil.list;
import static com.ixrorio.hsp.core.MashupMessageUtil.number;
import static com.ixrorio.hsp.HSPProfile.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;

import java.util.List;
import java.util.Map;

/** A game of the platform: its identity, icon, store and the app that plays it on this device. */
public class HSPGame {
    public interface HSPLoadGamesCB { void onGamesLoad(List<HSPGame> games, HSPResult result); }

    private final Map<String, Object> fields;

    private HSPGame(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** One page of the platform's games. */
    public static void loadGames(int index, int count, HSPLoadGamesCB cb) {
        // Paged form: index and count are sent exactly as given.
        load(request("index", index, "count", count), cb);
    }

    public static void loadGames(List<Integer> gameNos, HSPLoadGamesCB cb) {
        load(request("gameNos", gameNos), cb);
    }

    private static void load(Map<String, Object> req, final HSPLoadGamesCB cb) {
        MashupMessageUtil.call("loadGames", req,
                (ans, result) -> cb.onGamesLoad(list(ans, "games", HSPGame::new), result));
    }

    public int getGameNo() { return number(fields, "gameNo").intValue(); }
    public String getGameID() { return (String) fields.get("gameID"); }
    public String getGameName() { return (String) fields.get("gameName"); }
    public String getGameIconURL() { return (String) fields.get("gameIconURL"); }
    public String getStatusCode() { return (String) fields.get("statusCode"); }
    public long getAdminMemberNo() { return number(fields, "adminMemberNo").longValue(); }
    public String getRedirectionURL() { return (String) fields.get("redirectionURL"); }
    public String getBundleID() { return (String) fields.get("bundleID"); }
    public String getCustomURL() { return (String) fields.get("customURL"); }

    /** Whether the game has an Android app. */
    public boolean isSupported() {
        return getBundleID() != null;
    }

    public boolean isInstalled() {
        if (!isSupported()) {
            return false;
        }
        try {
            // Flags of 0 ask for no extra package data; only whether the lookup throws matters.
            ResourceUtil.getContext().getPackageManager().getPackageInfo(getBundleID(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the game's app through its custom URL (telling it who asks), else its launcher; false when neither is there. */
    public boolean launchApp(String requesterURI) {
        if (!isInstalled()) {
            return false;
        }
        String customURL = getCustomURL();
        if (customURL != null) {
            // appendQueryParameter encodes the value, so a requester URI containing its own ? or &
            // stays a single "requester" parameter.
            Uri.Builder uri = Uri.parse(customURL).buildUpon();
            if (requesterURI != null) {
                uri.appendQueryParameter("requester", requesterURI);
            }
            // The intent is pinned to the game's package, so no other app handling the same scheme
            // is chosen. If AppUtil reports no launch, the launcher intent is tried next.
            if (AppUtil.launchApp(new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(getBundleID()))) {
                return true;
            }
        }
        Context context = ResourceUtil.getContext();
        // getLaunchIntentForPackage gives null when the package has no launcher activity, which
        // makes the result false.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(getBundleID());
        return launch != null && AppUtil.launchApp(launch);
    }

    /** Opens the game's page in the store app, else its redirection page. */
    public boolean launchStore(String requesterURI) {
        // The market link is tried only for supported games; the redirection URL is the fallback
        // for every game that has one.
        if (isSupported() && AppUtil.launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getBundleID())))) {
            return true;
        }
        return getRedirectionURL() != null && AppUtil.launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse(getRedirectionURL())));
    }

    public boolean launchAppOrStore(Activity activity, String requesterURI) {
        // The store is tried only when the app did not launch.
        return launchApp(requesterURI) || launchStore(requesterURI);
    }

    @Override
    public String toString() {
        return "HSPGame " + fields;
    }
}
