/*
 * Static helpers for views: tearing down a nested view tree, and opening a URL in whichever
 * activity handles it.
 */
package jp.obnotia.vamp.player.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import jp.obnotia.vamp.internal.log.VAMPLog;

public final class ViewUtils {
    private ViewUtils() { }

    /**
     * Empties a view tree, innermost groups first.
     */
    public static void clear(ViewGroup group) {
        if (group == null) {
            return;
        }
        // Recursing before removeAllViews empties every nested group too, rather than only
        // detaching it with its children still inside; a null group is ignored.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                clear((ViewGroup) child);
            }
        }
        group.removeAllViews();
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; newTask starts it in a task of its own, as a
     * context that is not an Activity needs.
     */
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only a missing handler is caught and logged; any other exception from startActivity
        // reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            VAMPLog.error("No activity opens " + url);
        }
    }
}
