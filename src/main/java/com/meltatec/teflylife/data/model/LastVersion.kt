package com.meltatec.teflylife.data.model

/** The remote config "last_version_config": the newest version, its message and download link. */
class LastVersion(
    val version: String = "",
    val message: String = "",
    val action: String = "",
    val isForce: Boolean = false
)
