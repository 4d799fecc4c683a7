/*
 * Declares UltrasoundB as an empty marker interface with no members.
 */
package com.meltatec.teflylife.data.model

interface UltrasoundB
