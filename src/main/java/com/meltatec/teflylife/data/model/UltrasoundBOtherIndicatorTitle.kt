/*
 * Holds no data, so only its type distinguishes this UltrasoundB entry.
 */
package com.meltatec.teflylife.data.model

class UltrasoundBOtherIndicatorTitle : UltrasoundB
