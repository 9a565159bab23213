/*
 * A stand-in for the JPush (极光推送) client library's JPushInterface, which no registry serves here.
 * It talks to no push service: it only keeps the push state (initialised, stopped or running, tags
 * per sequence number) in the app's own preferences, so the state can be read back.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static final String STATE_SP = "jpush_stand_in_state";

    private static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences(STATE_SP, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        state(context).edit().putBoolean("inited", true).commit();
    }

    public static void stopPush(Context context) {
        state(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        state(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean("stopped", false);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        state(context).edit().putStringSet("tags_" + sequence, new HashSet<>(tags)).commit();
    }
}
