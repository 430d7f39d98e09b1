package com.cydavan.modules

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.media3.common.Metadata
import androidx.media3.common.k_2
import androidx.media3.common.o_2
import callbacks.ResultCallback
import com.facebook.login.p_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.h0_2
import components.ComponentContainer
import components.ComponentFactory
import components.Qualified
import firebase.AppInstance
import heartbeat.HeartBeatConsumer
import heartbeat.HeartBeatController
import listeners.ListenerSet
import platforminfo.UserAgentPublisher
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

/**
 * Behaviour depends on which interface is called. Each method casts target to its own type, so a
 * mismatched target throws ClassCastException.
 */
class ComponentAdapter(val target: Any, val tag: Int) : ResultCallback, androidx.activity.result.a_2<Any?>, ComponentFactory<Any?>, OnSuccessListener<Any?>, OnCompleteListener<Any?>, ListenerSet.Event<Any?> {
    override fun onResult(os: Array<Any?>) { (target as CountDownLatch).countDown() }
    override fun onActivityResult(o: Any?) {
        val callback = target as p_2
        val result = o as ActivityResult
        callback.invoke(result)
    }
    override fun invoke(i: Any?) {
        when (tag) {
            // Tag 4 expects a k_2 target; every other tag expects Metadata.
            4 -> with(target as k_2) { (i as o_2.b_2).o(this) }
            else -> with(target as Metadata) { (i as o_2.b_2).R(this) }
        }
    }
    /**
     * cancel(false) does not interrupt a task that is already running. It only stops a future that
     * has not run yet.
     */
    override fun onComplete(task: Task<Any?>) { (target as ScheduledFuture<*>).cancel(false) }
    override fun onSuccess(o: Any?) {
        val firebaseMessaging = target as FirebaseMessaging
        val subscriber = o as h0_2
        // f(0L) runs only when both checks pass and the subscriber's g flag is false. The flag is
        // read under the subscriber's own lock.
        if (firebaseMessaging.g.a() && subscriber.h.a() != null) {
            val pending = synchronized(subscriber) { subscriber.g }
            if (!pending) subscriber.f(0L)
        }
    }

    override fun create(container: ComponentContainer): Any? {
        // target is the qualifier that selects which Executor the controller gets.
        val executor = target as Qualified<*>
        return HeartBeatController(
            container.get(Context::class.java),
            container.get(AppInstance::class.java).persistenceKey(),
            container.getSet(Qualified.unqualified(HeartBeatConsumer::class.java)),
            container.getProvider(UserAgentPublisher::class.java),
            container.getQualified(executor) as Executor
        )
    }
}
