// Stand-in for the ADG host SDK (the host that loads ad network plug-ins; its maker's, not fetched): its debug log.
package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String message) {
        Log.d("ADG", message);
    }
}
