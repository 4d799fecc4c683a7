/*
 * A generic pair of one data value and an optional list, which stays null unless one is given.
 */
package com.meltatec.teflylife.data.model

class DataResultWithList<T, P>(var data: T, var list: List<P>? = null)
