/*
 * Maps gender to stored integer codes, male 1 and female 0, and to localized display labels.
 */
package com.meltatec.teflylife.ui.common

import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

enum class Gender(val value:Int) {
  male(1),female(0);

  fun getDisplayName():String{
    // Only value 1 gives the male label; any other value gives the female one.
    if(value==1){
      return StringUtils.getString(R.string.gender_male)
    }else {
      return StringUtils.getString(R.string.gender_female)
    }
  }
}
