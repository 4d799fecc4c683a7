/*
 * Turns a stored name into a Relation by exact, case-sensitive match on the constant name, so
 * "Father" does not match father; RelationParser.parse only delegates here.
 */
package com.meltatec.teflylife.ui.common

// Unknown or missing names fall back to Relation.other.
fun parse(name: String?): Relation {
    if (name != null) {
        Relation.values().firstOrNull {
            it.name == name
        }?.also {
            return it
        }
    }

    return Relation.other
}

object RelationParser {
    fun parse(name: String?): Relation = com.meltatec.teflylife.ui.common.parse(name)
}
