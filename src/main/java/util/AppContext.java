/*
 * Holds one process-wide application Context; init must run before getContext, which returns null
 * until then, and init keeps the application context rather than the one passed in.
 */
package util;

import android.content.Context;

public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private volatile Context context;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
