/*
 * Boots the app under Robolectric as a device would. launch() starts the stubs HTTP server, fakes
 * the connectivity state, resolves the package's launch intent and starts that activity. start()
 * turns any explicit intent into a running activity and drains the main looper so queued work has
 * finished. RepMotofanTest reuses launch, network and start; the test here only prints the main
 * screen's header and rows.
 */
package com.android.RepMotofan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.RepoServer;

/** The app's start: the host's part, as Android's launcher does it. Run only by name: mvn test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the stand-in server, sets the device's network as given (null: none), background data on, and starts the launcher activity. */
    static Activity launch(NetworkInfo network) throws Exception {
        RepoServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        // Null leaves no active network, the case in which the tests expect the main screen's
        // header view to be absent.
        shadowOf(cm).setActiveNetworkInfo(network);
        // The launcher activity is taken from the manifest rather than named here, so the test
        // follows whatever the manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    static NetworkInfo network(int type, int subtype) {
        // Reports the network as connected and available. The subtype matters for mobile:
        // NETWORK_TYPE_EDGE gives the EDGE prompt the tests check.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    /** Starts the activity that an intent names, as Android would. */
    static Activity start(Intent intent) throws Exception {
        // Needs an explicit component; an intent without one, or a null intent, throws a
        // NullPointerException here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity from create through resume to visible before it is returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks queued on the main thread before the caller inspects any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity main = launch(network(ConnectivityManager.TYPE_WIFI, 0));
        // Prints rather than asserts, so the screen's contents can be read by hand.
        System.out.println(((TextView) main.findViewById(R.id.TestView)).getText());
        ListView list = (ListView) main.findViewById(R.id.ListRoot);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.txtTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtInfo)).getText());
        }
    }
}
