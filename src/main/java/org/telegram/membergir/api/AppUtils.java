/*
 * Static helpers for screens: progress and alert dialogs, the app's version code, inclusive random
 * numbers, Persian digits and ordinals, and the market rating page. loadEntries and saveEntries
 * keep the username-to-id map in Prefs under "entries" as a JSON array, each writing what the
 * other reads.
 */
package org.telegram.membergir.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class AppUtils {

    private static final Random random = new Random();

    private static final String[] ordinals = {"اول", "دوم", "سوم", "چهارم", "پنجم", "ششم", "هفتم", "هشتم", "نهم", "دهم"};

    // Marker calls: nothing reads a result.
    public static void checkpoint(String value) {
    }

    public static void identity(String value) {
    }

    public static void mark(String value) {
    }

    public static void isLoad(String value) {
    }

    public static void trace(String value) {
    }

    public static void log(String value) {
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("لطفا صبر کنید...");
        return dialog;
    }

    public static AlertDialog.Builder createAlertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup that fails gives 0.
            return 0;
        }
    }

    public static int randomInt(int min, int max) {
        // Both ends are included: randomInt(3, 5) draws nextInt(3) and returns 3, 4 or 5. max must
        // not be below min, since nextInt rejects a bound under 1.
        return min + random.nextInt(max - min + 1);
    }

    // The joined channels, username -> channel id, kept as a JSON array so the insertion order survives.
    public static LinkedHashMap<String, Integer> loadEntries(Context context) {
        LinkedHashMap<String, Integer> entries = new LinkedHashMap<>();
        try {
            // An unset preference reads as an empty array, which gives an empty map.
            JSONArray array = new JSONArray(Prefs.getString("entries", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // A duplicate username keeps its first position but takes the later id. A
                // malformed entry stops the loop, and the entries read so far are returned.
                entries.put(entry.getString("username"), entry.getInt("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

    public static void saveEntries(Context context, LinkedHashMap<String, Integer> entries) {
        JSONArray array = new JSONArray();
        try {
            // The map's iteration order becomes the array order, which loadEntries restores.
            for (Map.Entry<String, Integer> entry : entries.entrySet())
                array.put(new JSONObject().put("username", entry.getKey()).put("id", entry.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written even after an error, so only the entries converted before it are kept.
        Prefs.putString("entries", array.toString());
    }

    public static String toPersianDigits(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray())
            builder.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        return builder.toString();
    }

    // The rank word: 1 -> "اول"; past the tenth, the number with the "م" suffix.
    public static String getPersianOrdinal(int rank) {
        if (rank >= 1 && rank <= ordinals.length)
            return ordinals[rank - 1];
        // For example, 12 gives "۱۲م"; 0 and negative ranks also land here.
        return toPersianDigits(String.valueOf(rank)) + "م";
    }

    // The market's page of this app, where the user can rate it.
    public static void openRatingPage(Activity activity) {
        if (activity == null)
            return;
        try {
            // Any failure, such as no app handling the market scheme, is caught and only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
