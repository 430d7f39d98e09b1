// Stand-in for Amazon Device Messaging's ADMMessageHandlerJobBase (com.amazon.device.messaging, ADM v2):
// the job service that ADMMessageReceiver schedules for each ADM intent. The intent's action and extras
// travel in the job's transient extras; registration results go to the registration callbacks, topic
// results to the topic callbacks, anything else to onMessage. Each job runs on a worker thread.
package com.amazon.device.messaging;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class ADMMessageHandlerJobBase extends JobService {
    static final String EXTRA_ACTION = "com.amazon.device.messaging.action";

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onSubscribe(Context context, String topic);

    protected abstract void onSubscribeError(Context context, String topic, String error);

    protected abstract void onUnsubscribe(Context context, String topic);

    protected abstract void onUnsubscribeError(Context context, String topic, String error);

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(() -> {
            handle(params.getTransientExtras());
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void handle(Bundle extras) {
        Context context = getApplicationContext();
        String action = extras.getString(EXTRA_ACTION);
        String topic = extras.getString("topic");
        String error = extras.getString("error");
        if ("com.amazon.device.messaging.intent.REGISTRATION".equals(action)) {
            if (topic != null && extras.containsKey("subscribe")) {
                if (error != null) {
                    onSubscribeError(context, topic, error);
                } else {
                    onSubscribe(context, topic);
                }
            } else if (topic != null && extras.containsKey("unsubscribe")) {
                if (error != null) {
                    onUnsubscribeError(context, topic, error);
                } else {
                    onUnsubscribe(context, topic);
                }
            } else if (error != null) {
                onRegistrationError(context, error);
            } else if (extras.getString("unregistered") != null) {
                onUnregistered(context, extras.getString("unregistered"));
            } else {
                onRegistered(context, extras.getString("registration_id"));
            }
        } else {
            Intent intent = new Intent(action);
            extras.remove(EXTRA_ACTION);
            intent.putExtras(extras);
            onMessage(context, intent);
        }
    }
}
