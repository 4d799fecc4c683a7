/*
 * Gson-mapped response pairing a list of forum posts with the tags to display.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumTagPostResult(
    @SerializedName("data") var data: List<ForumPost>,
    @SerializedName("display_tags") var tags: List<ForumTag>)
