// Stand-in for Google Play services' app set id API (play-services-appset), which needs Google Play
// services: the id is made once per app install and kept in the app's preferences.
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
