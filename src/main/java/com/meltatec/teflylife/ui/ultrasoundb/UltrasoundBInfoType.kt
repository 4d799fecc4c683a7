package com.meltatec.teflylife.ui.ultrasoundb

import com.meltatec.teflylife.data.model.UltrasoundBInfo
import unnamed.w02

/**
 * Binds w02 to UltrasoundBInfo; the activity builds one when reading its raw data.
 */
class UltrasoundBInfoType : w02<UltrasoundBInfo>()
