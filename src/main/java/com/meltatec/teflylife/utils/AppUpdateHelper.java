/*
 * Shows an update prompt built from AppUpdateConfig's last-version data when that version is
 * numerically newer than 4.2.2. Confirming opens the version's action link through a browsable
 * VIEW intent. A static flag limits non-forced prompts to one per process. A forced update clears
 * the flag on every call and gets a non-cancelable dialog with no cancel button.
 */
package com.meltatec.teflylife.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.meltatec.teflylife.base.AppUpdateConfig;
import com.meltatec.teflylife.data.model.LastVersion;
import com.onemenaapp.teflylife.R;

/**
 * APP更新帮助类
 *
 */
public class AppUpdateHelper {

    /**
     * Static, so it lasts for the whole process; once it is set, later non-forced calls return at
     * once.
     */
    private static boolean dialogShown;

    public static void showUpdateDialog(Context context) {
        LastVersion lastVersion = AppUpdateConfig.instance.getLastVersion();
        if (lastVersion.isForce()) {
            // 强制更新时每次都弹出
            dialogShown = false;
        }
        if (dialogShown) {
            return;
        }
        // Set before the version check, so a call that finds no newer version still blocks later
        // non-forced calls.
        dialogShown = true;
        // Compared part by part as numbers, so 4.10.0 is newer than 4.2.2.
        if (compareVersions(lastVersion.getVersion(), "4.2.2") > 0) {
            String title = context.getString(R.string.user_last_verison_tips);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(lastVersion.getMessage());
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                openUrl(context, lastVersion.getAction());
                if (!lastVersion.isForce()) {
                    dialog.dismiss();
                }
            });
            if (lastVersion.isForce()) {
                builder.setCancelable(false);
            } else {
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            }

            AlertDialog alertDialog = builder.show();
            // AlertDialog dismisses itself after its built-in button handler runs, so a forced
            // dialog swaps in a listener after show() that only opens the link and keeps the
            // dialog on screen.
            if (lastVersion.isForce()) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(v -> openUrl(context, lastVersion.getAction()));
            }
        }
    }

    /**
     * Returns a negative, zero or positive value; missing parts count as 0, so "4.2" equals
     * "4.2.0".
     */
    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int diff = Integer.compare(versionPart(parts, i), versionPart(otherParts, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only a part's leading digits: "3-beta" gives 3, while "rc1" or a missing part
        // gives 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static void openUrl(Context context, String url) {
        // Any failure to start the activity, such as no app handling the link, is ignored, so
        // confirming then does nothing.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addCategory("android.intent.category.DEFAULT");
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }
}
