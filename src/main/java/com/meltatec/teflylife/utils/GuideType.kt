/*
 * Names the guides; GuideConfig uses each constant's name as its preference key.
 */
package com.meltatec.teflylife.utils

enum class GuideType {
    firstEnterInviteTimeLine,
    addPhoto,
    invitePeople,
    addRecord
}
