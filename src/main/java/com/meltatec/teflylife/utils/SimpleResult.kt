package com.meltatec.teflylife.utils

/**
 * 封装的最简单的请求结果
 */
data class SimpleResult<T>(val data: T?, val isUnauthorized: Boolean)
