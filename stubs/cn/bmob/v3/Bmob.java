// Replacement of the Bmob SDK (cn.bmob.v3) written for this project: rows are kept in local JSON
// files (see BmobStore) instead of the Bmob cloud.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    private static Context sContext;

    /** Remembers the application context; the app key is not used. */
    public static void initialize(Context context, String appKey) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
