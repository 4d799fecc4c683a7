package com.meltatec.teflylife.ui.ultrasoundb

import com.meltatec.teflylife.data.model.UltrasoundBInfo
import com.google.gson.reflect.TypeToken

/**
 * Binds TypeToken to UltrasoundBInfo; the activity builds one when reading its raw data.
 */
class UltrasoundBInfoType : TypeToken<UltrasoundBInfo>()
