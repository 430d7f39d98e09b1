// Stand-in for Amazon Device Messaging's ADMMessageReceiver (com.amazon.device.messaging). It gets the
// ADM broadcasts (registration results and messages) and hands each one on: to the job handler when one
// is registered (ADM v2), else to the handler service.
package com.amazon.device.messaging;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> serviceClass;
    private Class<?> jobServiceClass;
    private int jobId;

    public ADMMessageReceiver(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void registerJobServiceClass(Class<?> jobServiceClass, int jobId) {
        this.jobServiceClass = jobServiceClass;
        this.jobId = jobId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobServiceClass != null) {
            Bundle extras = new Bundle();
            if (intent.getExtras() != null) {
                extras.putAll(intent.getExtras());
            }
            extras.putString(ADMMessageHandlerJobBase.EXTRA_ACTION, intent.getAction());
            JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, jobServiceClass))
                    .setOverrideDeadline(0)
                    .setTransientExtras(extras)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } else {
            Intent serviceIntent = new Intent(intent);
            serviceIntent.setComponent(new ComponentName(context, serviceClass));
            context.startService(serviceIntent);
        }
    }
}
