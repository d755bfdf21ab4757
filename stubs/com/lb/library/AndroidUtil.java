// Stand-in for the maker's "lb library" (com.lb.library), which can't be had: only what the app calls.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class AndroidUtil {
    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
