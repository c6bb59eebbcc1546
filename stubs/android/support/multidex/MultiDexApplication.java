// Stand-in for the support library's MultiDexApplication, which no reachable registry serves: an
// Application and nothing more, as Android 5+ loads all the dex files of a multidex app itself.
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the support library class, this one does not call MultiDex.install in attachBaseContext.
 */
public class MultiDexApplication extends Application {
}
