package util;

import android.content.Context;

/** Holds the application Context; the Application class calls init first thing. */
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
