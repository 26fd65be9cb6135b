/*
 * Reads and writes login names and push-notification state in the app's default SharedPreferences.
 * Every write uses commit(), so the value is on disk when the call returns. The
 * notification-settings flag is keyed by the current username, so the stored username must belong
 * to the right account before that flag is read or written. clearGcmState wipes the stored push
 * state and then deletes the Firebase instance id on a separate thread.
 */
package com.ixlevik.air.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.transmit.Logger;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlevik.air.app.core.floor.Caption;

import java.io.IOException;

public class PushPrefs {
    public static String getUsername(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string rather than null when no username has been saved.
        String username = sp.getString("uhoo_curr_username", "");
        return username;
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("uhoo_curr_username", username);
        ed.commit();
    }

    /**
     * Wraps the stored login name in a Caption, using an empty string when it is unset; this name
     * is kept under a different key from the current username.
     */
    public static Caption getLoginUser(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString("uhoo_login_username", "");
        return new Caption(name);
    }


    public static String getGcmToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to null, unlike the username getters, so callers can tell a missing token from
        // an empty one.
        return sp.getString("uhoo_gcm_token", null);
    }

    public static boolean isGcmEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("uhoo_gcm_enabled", false);
    }

    public static boolean isGcmTokenSent(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("uhoo_gcm_token_sent", false);
    }

    /**
     * Writes the token, the enabled flag and the sent flag in one commit, so the three are saved
     * together.
     */
    public static void saveGcmState(Context context, boolean enabled, String token, boolean saved) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("uhoo_gcm_token", token);
        ed.putBoolean("uhoo_gcm_enabled", enabled);
        ed.putBoolean("uhoo_gcm_token_sent", saved);
        ed.commit();
    }


    public static void clearGcmState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("uhoo_gcm_token");
        ed.remove("uhoo_gcm_enabled");
        ed.remove("uhoo_gcm_token_sent");
        // Also drops the stored device messages, the same key that clearPushDeviceMessages removes
        // on its own.
        ed.remove("uhoo_push_device_messages");
        ed.commit();

        try {
            // deleteInstanceId blocks on network I/O, so it runs off the calling thread; the
            // preference keys are already gone before it starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        // A failed deletion is only logged, and the local push state stays cleared
                        // either way.
                        Logger.error("Logout", e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.error("Logout", e);
        }
    }

    public static void clearPushDeviceMessages(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove("uhoo_push_device_messages");
        ed.commit();
    }


    public static void setLoginUsername(Context context, String loginUsername) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("uhoo_login_username", loginUsername);
        ed.commit();
    }

    public static boolean isDontAskNotifSettings(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Appends the current username after a hyphen, so each account keeps its own answer and an
        // account that never set it reads false.
        return sp.getBoolean("uhoo_dont_ask_disable_notif_settings-" + getUsername(context), false);
    }

    public static void setDontAskNotifSettings(Context context, boolean dontAskNotifSettings) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("uhoo_dont_ask_disable_notif_settings-" + getUsername(context), dontAskNotifSettings);
        ed.commit();
    }

    /**
     * Does nothing, although SessionStore.logout calls it after UhooApp.logout.
     */
    public static void reset(Context context) {
        // nothing to reset
    }
}
