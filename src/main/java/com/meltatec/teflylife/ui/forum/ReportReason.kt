/*
 * Five report categories, declared in a fixed order that sets their ordinals.
 */
package com.meltatec.teflylife.ui.forum

enum class ReportReason {
 advert,
 porn,
 abuse,
 religion,
 other,
}
