// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview, not served): which wheels
// a picker shows.
package com.jzxiang.pickerview.data

enum class Type { ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, YEAR }
