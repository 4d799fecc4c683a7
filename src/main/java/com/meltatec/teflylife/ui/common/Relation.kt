/*
 * Enumerates family relations, each with a string resource for its label, a drawable for its
 * avatar, and a special flag. The flag is set on uncle, aunt, the grandparents and the mother's
 * siblings. getName always resolves a label, while getShortName and getPossessiveName cover only
 * some entries and return null for the rest, so callers need a fallback. RelationParser matches
 * stored names against these constant names, so renaming a constant changes what parses.
 */
package com.meltatec.teflylife.ui.common

import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

/**
 * Arguments are label resource, icon resource, then special, which defaults to false.
 */
enum class Relation(
        private val nameResId: Int,
        val iconResId: Int,
        private val special: Boolean = false
) {
  father(R.string.father, R.drawable.ic_avatar_dad),
  mother(R.string.mother, R.drawable.ic_avatar_mom),
  uncle(R.string.uncle,R.drawable.ic_avatar_uncle,true),
  aunt(R.string.aunt,R.drawable.ic_avatar_aunt,true),
  grandma(R.string.grandma,R.drawable.ic_avatar_grandma,true),
  grandpa(R.string.grandpa,R.drawable.ic_avatar_grandpa,true),
  mother_brother(R.string.mother_brother,R.drawable.ic_avatar_mother_brother, true),
  mother_sister(R.string.mother_sister,R.drawable.ic_avatar_mother_sister, true),
  brother(R.string.brother,R.drawable.ic_avatar_brother),
  sister(R.string.sister,R.drawable.ic_avatar_sister),
  mother_brother_boy(R.string.female_cousin_bro,R.drawable.ic_avatar_female_cousin_bro),
  mother_sister_girl(R.string.female_cousin_sis,R.drawable.ic_avatar_female_cousin_sis),
  mother_brother_girl(R.string.mother_brother_daughter, R.drawable.ic_mother_brother_daughter),
  mother_sister_boy(R.string.mother_sister_son, R.drawable.ic_mother_sister_son),
  father_brother_boy(R.string.male_cousin_bro, R.drawable.ic_avatar_male_cousin_bro),
  father_brother_girl(R.string.male_cousin_sis, R.drawable.ic_avatar_male_cousin_sis),
  father_sister_boy(R.string.aunt_son,R.drawable.ic_avater_aunt_son),
  father_sister_girl(R.string.aunt_daughter,R.drawable.ic_avater_aunt_daughter),
  other(R.string.other,R.drawable.ic_avater_other);

  fun isSpecial() = special

  fun getName(): String {
      return StringUtils.getString(nameResId)
  }

  /**
   * Only father and mother have short forms; other, for example, returns null.
   */
  fun getShortName(): String? {
      return when (this) {
          father -> StringUtils.getString(R.string.dad)
          mother -> StringUtils.getString(R.string.mom)
          else -> null
      }

  }

  /**
   * Possessive forms exist for six entries; grandpa, brother and all the others return null.
   */
  fun getPossessiveName(): String? {
    return when (this) {
      father -> StringUtils.getString(R.string.father_p)
      mother -> StringUtils.getString(R.string.mother_p)
      mother_sister -> StringUtils.getString(R.string.mother_sister_p)
      uncle -> StringUtils.getString(R.string.uncle_p)
      aunt -> StringUtils.getString(R.string.aunt_p)
      grandma -> StringUtils.getString(R.string.grandma_p)
      else -> null
    }
  }
}
