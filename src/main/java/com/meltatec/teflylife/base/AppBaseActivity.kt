/*
 * An empty abstract layer over BaseActivity, which ToolbarActivity and DelegateActivity extend.
 */
package com.meltatec.teflylife.base

abstract class AppBaseActivity : BaseActivity()
