package com.meltatec.teflylife.jop

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Vaccine

/**
 * Pairs a baby with the vaccine chosen by findNextVaccine.
 */
data class VaccinesData(val baby: Baby, val vaccine: Vaccine)
