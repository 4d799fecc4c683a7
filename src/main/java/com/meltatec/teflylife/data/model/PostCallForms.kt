/*
 * Each alias shares its stored flag with the is-form: setting pregnancy changes what isPregnancy
 * reads.
 */
package com.meltatec.teflylife.data.model

// Post's isPregnancy/isFirstTime flags under the property names the timeline screens use.
var Post.pregnancy: Boolean
    get() = isPregnancy()
    set(value) = setPregnancy(value)

var Post.firstTime: Boolean
    get() = isFirstTime()
    set(value) = setFirstTime(value)
