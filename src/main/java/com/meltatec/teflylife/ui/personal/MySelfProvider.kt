/*
 * Lazy initializer that returns the loaded current user, throwing a NullPointerException when
 * UserHelper returns null.
 */
package com.meltatec.teflylife.ui.personal

import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.MySelf

internal object MySelfProvider: () -> MySelf {
    override fun invoke() = UserHelper.instance().loadMySelf()!!
}
