/*
 * A started service whose only job is to create a LogView with itself as the context; LogView adds
 * itself to the window and later calls stopSelf on this service.
 */
package logview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LogService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();

        new LogView(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
}
