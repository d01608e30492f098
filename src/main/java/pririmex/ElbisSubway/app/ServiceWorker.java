/*
 * A WorkManager job that asks the system to start SocketService in the foreground and reports
 * success.
 */
package pririmex.ElbisSubway.app;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import pririmex.ElbisSubway.SocketService;

/**
 * Starts SocketService as a foreground service (SDK 31 and up start it through WorkManager).
 */
public class ServiceWorker extends Worker {

    public ServiceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // After this call, the service has to call startForeground within the system's time limit.
        ContextCompat.startForegroundService(context, new Intent(context, SocketService.class));
        // Reports success once the start request has been made, whatever the service does
        // afterwards.
        return Result.success();
    }
}
