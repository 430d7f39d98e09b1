package com.cydavan.modules

import com.cydavan.modules.datamodules.Callback
import java.util.concurrent.CountDownLatch

/**
 * Storage callback: counts the latch held in target down once per result, so a waiter is released
 * after as many results as the latch's initial count.
 */
class CrashlyticsInitializer(val target: Any, val tag: Int) : Callback {
    override fun invoke(vararg os: Any?) { (target as CountDownLatch).countDown() }
}
