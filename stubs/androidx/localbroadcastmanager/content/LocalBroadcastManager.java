// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager: in-process
// broadcasts, matched with IntentFilter.match and delivered on the main thread through a
// main-looper Handler.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IntentFilter> filters = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance per application (a new application, as in a new test, gets a new one). */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Unlike androidx, which keeps its first instance for the whole process, a different
        // application context replaces the instance here and drops every registration.
        if (instance == null || instance.appContext != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        filters.add(filter);
        receivers.add(receiver);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /** Posts the intent to every matching receiver; true when at least one matched. */
    public synchronized boolean sendBroadcast(Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        boolean matched = false;
        for (int i = 0; i < receivers.size(); i++) {
            int match = filters.get(i).match(intent.getAction(), type, intent.getScheme(),
                    intent.getData(), intent.getCategories(), "LocalBroadcastManager");
            if (match >= 0) {
                matched = true;
                BroadcastReceiver receiver = receivers.get(i);
                handler.post(() -> deliver(receiver, intent));
            }
        }
        return matched;
    }

    private void deliver(BroadcastReceiver receiver, Intent intent) {
        synchronized (this) {
            if (!receivers.contains(receiver)) {
                return;
            }
        }
        receiver.onReceive(appContext, intent);
    }
}
