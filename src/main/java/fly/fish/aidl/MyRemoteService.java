package fly.fish.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import fly.fish.tools.MLog;

/**
 * Receives a pay result from the pay activities and hands it on as a log line, then stops.
 */
public class MyRemoteService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b != null) {
            MLog.a("MyRemoteService", "flag=" + b.getString("flag") + " status=" + b.getString("status")
                    + " chargetype=" + b.getString("chargetype") + " sum=" + b.getString("sum")
                    + " customorderid=" + b.getString("customorderid") + " custominfo=" + b.getString("custominfo"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
