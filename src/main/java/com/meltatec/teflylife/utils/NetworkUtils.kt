/*
 * Answers connectivity questions from the active network reported by ConnectivityManager; every
 * check returns false when there is no active network, and the mobile and Wi-Fi checks also
 * require it to be connected and of that transport type.
 */
package com.meltatec.teflylife.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {

  fun getNetworkInfo(context: Context): NetworkInfo? {
    val connectivityManager =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // This is null when no network is active.
    return connectivityManager.activeNetworkInfo
  }

  fun isNetworkConnected(context: Context): Boolean {
    val networkInfo = getNetworkInfo(context)
    return networkInfo != null && networkInfo.isConnected
  }

  fun isMobileDataConnected(context: Context): Boolean {
    val networkInfo = NetworkUtils.getNetworkInfo(context)
    return networkInfo != null &&
        networkInfo.isConnected &&
        networkInfo.type == ConnectivityManager.TYPE_MOBILE
  }

  fun isWifiConnected(context: Context): Boolean {
    val networkInfo = getNetworkInfo(context)
    return networkInfo != null &&
        networkInfo.isConnected &&
        networkInfo.type == ConnectivityManager.TYPE_WIFI
  }
}
