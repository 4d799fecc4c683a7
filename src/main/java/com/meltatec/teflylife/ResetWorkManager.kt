/*
 * A function object that cancels all WorkManager work; logout runs its shared instance.
 */
package com.meltatec.teflylife

import androidx.work.WorkManager

internal class ResetWorkManager : () -> Unit {
    companion object {
        val instance = ResetWorkManager()
    }

    override fun invoke() {
        WorkManager.getInstance().cancelAllWork()
    }
}
