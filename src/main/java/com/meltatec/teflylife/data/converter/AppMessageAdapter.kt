/*
 * Turns the message-center JSON into one AppMessage as a Gson deserializer. The root's status is
 * read first, then its system, article, activity, forum and patient_inquiry sections in turn.
 * System, article and forum each give an unread_count and an optional messages array, activity
 * gives only the array, and patient_inquiry gives only a count. Each array is mapped item by item
 * into its own model list, and item parsing rewrites the server's type strings according to which
 * nested objects are present. All created_at values go through parseDate, which picks a pattern by
 * whether the string holds a plus sign.
 */
package com.meltatec.teflylife.data.converter

import com.meltatec.teflylife.data.model.AppMessage
import com.meltatec.teflylife.data.model.ArticleMessage
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.data.model.MessageUser
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.utils.DebugLog
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

/**
 * Keeps no fields. Every call builds fresh lists, and every date gets a fresh SimpleDateFormat.
 */
class AppMessageAdapter : JsonDeserializer<AppMessage> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AppMessage {
        // The empty-string prefix turns a null element into the text null, so logging never fails
        // here.
        DebugLog.verbose(TAG, "" + json?.toString())
        val message = AppMessage()
        // These lists reach the result only when their section's messages value is an array;
        // otherwise the result's list fields keep their defaults.
        val systemMessages = mutableListOf<SystemMessage>()
        val babyMessages = mutableListOf<BabyActivityMessage>()
        val articleMessages = mutableListOf<ArticleMessage>()
        val forumMessages = mutableListOf<ForumMessage>()
        // A null or non-object root skips all parsing, and the AppMessage is returned with its
        // default values.
        if (json != null && json.isJsonObject) {

            val obj = json.asJsonObject
            // status and every section object and count are read without null checks, so a missing
            // key throws; only the messages arrays and some item fields are optional.
            message.status = obj.get("status").asInt

            val systemMsgObj = obj.get("system").asJsonObject
            message.systemUnreadCount = systemMsgObj.get("unread_count").asInt
            val systemJsons: JsonElement? = systemMsgObj["messages"]
            if (systemJsons != null && systemJsons.isJsonArray) {
                // Entries that are not objects, such as nulls or strings, are dropped rather than
                // failing the whole response.
                val jsonList = systemJsons.asJsonArray.filterIsInstance<JsonElement>().filter { it.isJsonObject }
                for (obj in jsonList.map { it.asJsonObject }) {
                    val m = SystemMessage()
                    m.id = obj["id"].asString
                    m.title = obj["title"].asString
                    m.content = obj["content"].asString
                    // link may be absent or JSON null, and either leaves url unset; asString on a
                    // JsonNull would throw, which is why both checks are needed.
                    val link = obj["link"]
                    if (link != null) {
                        if (!link.isJsonNull) {
                            m.url = link.asString
                        }
                    }
                    m.createdAt = parseDate(obj["created_at"])
                    systemMessages += m
                }
                message.systemMessages = systemMessages
            }

            val articleMsgObj = obj.get("article").asJsonObject

            message.articleUnreadCount = articleMsgObj.get("unread_count").asInt
            val articleJsons: JsonElement? = articleMsgObj["messages"]

            if (articleJsons != null && articleJsons.isJsonArray) {

                val jsonList = articleJsons.asJsonArray.filterIsInstance<JsonElement>().filter { it.isJsonObject }
                for (obj in jsonList.map { it.asJsonObject }) {
                    // Inside this loop, message names the ArticleMessage being built; the outer
                    // AppMessage is reached again only after the loop.
                    val message = ArticleMessage()
                    message.id = obj["id"].asString
                    message.createdAt = parseDate(obj["created_at"])

                    message.type = obj["type"].asString

                    val userJson = obj["user"]
                    if (userJson != null && userJson.isJsonObject) {
                        val user = userJson.asJsonObject.let {
                            MessageUser().apply {
                                id = it["id"].asString
                                name = it["name"].asString
                                val a = it["avatar"]
                                if (a != null) {
                                    if (!a.isJsonNull) {
                                        avatar = it["avatar"].asString
                                    }
                                }
                            }
                        }

                        message.user = user
                    }

                    // articleId stays unset when the article value is absent or not an object.
                    val articleJson = obj["article"]
                    if (articleJson != null && articleJson.isJsonObject) {
                        val articleObj = articleJson.asJsonObject
                        message.articleId = articleObj["id"].asString
                    }

                    val commentJson = obj["comment"]
                    if (commentJson != null && commentJson.isJsonObject) {
                        val content = commentJson.asJsonObject["content"].asString
                        // For a comment notice, the comment's own text is the reply, and the text
                        // it answers comes from target_comment below. For any other type, the
                        // comment text is the content.
                        if (message.type == "comment") message.reply = content
                        else message.content = content
                    }

                    val targetJson = obj["target_comment"]
                    if (targetJson != null && targetJson.isJsonObject) {
                        val targetComment = targetJson.asJsonObject
                        val content = targetComment["content"].asString
                        // This check still sees the server's type, because the reply_like rename
                        // runs after it. A like therefore keeps the content taken from its comment
                        // object.
                        if (message.type == "comment") {
                            message.content = content
                        }
                        message.commentId = targetComment["id"].asString
                        // A like that carries a target_comment object becomes reply_like, and its
                        // commentId is the target's id.
                        if (message.type == "like") message.type = "reply_like"
                    }
                    articleMessages += message
                }
                message.articleMessages = articleMessages
            }

            val activityMsgJsonObj = obj.get("activity").asJsonObject

            val activityJsons: JsonElement? = activityMsgJsonObj["messages"]

            if (activityJsons != null && activityJsons.isJsonArray) {
                val jsonList = activityJsons.asJsonArray.filterIsInstance<JsonElement>().filter { it.isJsonObject }

                for (obj in jsonList.map { it.asJsonObject }) {
                    val message = BabyActivityMessage()
                    message.messageId = obj["id"].asString
                    message.createdAt = parseDate(obj["created_at"])
                    // Unlike the other sections, the unread count here belongs to each item, not
                    // to the section.
                    message.notReadCount = obj["unread_count"].asInt
                    message.messageType = "activity"
                    val baby = obj["baby"].asJsonObject
                    message.bid = baby["id"].asString

                    val activity = obj["activity"].asJsonObject
                    message.activityType = activity["type"].asString
                    // Where the acting user's person_relation lives depends on the activity type.
                    // relation and like read it from activity.user, comment reads it from
                    // activity.comment.user, and every other type reads it from
                    // activity.post.user. Relation.valueOf throws when the string is not an exact
                    // constant name.
                    if ("relation" == message.activityType || "like" == message.activityType) {
                        val user = activity["user"].asJsonObject
                        val relation = user["person_relation"].asString
                        message.relationShipWithBabyRelation = Relation.valueOf(relation)
                    } else if ("comment" == message.activityType) {
                        val comment = activity["comment"].asJsonObject
                        val user = comment["user"].asJsonObject
                        val relation = user["person_relation"].asString
                        message.relationShipWithBabyRelation = Relation.valueOf(relation)

                    } else {
                        // Every other activity type carries its author under "post"
                        val post = activity["post"].asJsonObject

                        if ("post" == message.activityType) {
                            // A generic post activity is replaced by the post's kind. For example,
                            // a post whose kind is photo is stored with activityType photo.
                            message.activityType = post["kind"].asString
                        }

                        val user = post["user"].asJsonObject
                        val relation = user["person_relation"].asString
                        message.relationShipWithBabyRelation = Relation.valueOf(relation)

                    }

                    babyMessages += message
                }

                message.babyActivityMessages = babyMessages
            }

            val forumMsgObj = obj.get("forum").asJsonObject
            message.forumUnreadCount = forumMsgObj.get("unread_count").asInt
            val forumJsons: JsonElement? = forumMsgObj["messages"]
            if (forumJsons != null && forumJsons.isJsonArray) {

                val jsonList = forumJsons.asJsonArray.filterIsInstance<JsonElement>().filter { it.isJsonObject }
                for (obj in jsonList.map { it.asJsonObject }) {
                    val m = ForumMessage().apply {
                        // id uses a safe call, so a missing key leaves it null. type is read
                        // without one and throws when the key is missing.
                        id = obj["id"]?.asString
                        createdAt = parseDate(obj["created_at"])

                        type = obj["type"].asString

                        obj["content"]?.asString?.let {
                            content = it
                        }
                        // A vote_index overrides any content text with the number as a string. For
                        // example, vote_index 2 gives content "2".
                        obj["vote_index"]?.asInt?.let {
                            content = it.toString()
                        }
                        obj["post"]?.asJsonObject?.let { postObj ->
                            postId = postObj["id"]?.asString
                            postContent = postObj["content"]?.asString
                            kind = postObj["kind"]?.asString

                            // Only the first photo's url and the first video's thumb are kept;
                            // missing or empty arrays leave them unset.
                            postObj["photos"]?.let { photos ->
                                if (photos.isJsonArray) {
                                    photos.asJsonArray.let { photos ->
                                        if (photos.size() > 0) {
                                            photos[0]?.let { photo ->
                                                postFirstPhotoUrl =
                                                        photo.asJsonObject["url"]?.asString
                                            }
                                        }
                                    }
                                }
                            }
                            postObj["videos"]?.let { videos ->
                                if (videos.isJsonArray) {
                                    videos.asJsonArray.let {
                                        if (it.size() > 0) {
                                            it[0]?.let {
                                                postVideoThumb =
                                                        it.asJsonObject["thumb"]?.asString
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        obj["user"]?.let { userJson ->
                            if (userJson.isJsonObject) {
                                val user = userJson.asJsonObject.let {
                                    MessageUser().apply {
                                        id = it["id"].asString
                                        name = it["name"].asString
                                        val a = it["avatar"]
                                        if (a != null) {
                                            if (!a.isJsonNull) {
                                                avatar = it["avatar"].asString
                                            }
                                        }
                                    }
                                }
                                this.user = user
                            }
                        }
                        // This block runs before the target_comment block. When both are present,
                        // content and commentId end up holding the target comment's values, and
                        // the comment's own text survives only as reply.
                        obj["comment"]?.let { commentJson ->
                            if (commentJson.isJsonObject) {
                                commentJson.asJsonObject.let {
                                    val content = it["content"].asString
                                    // Only the key's presence is tested here, not its type.
                                    // Whether it is an object is checked in the target_comment
                                    // block.
                                    if (obj["target_comment"] != null) reply = content
                                    else this.content = content

                                    commentId = it["id"].asString

                                    obj["target_user"]?.let { targetUser ->
                                        if (targetUser.isJsonObject) {
                                            // Any target_user object marks the item reply_reply,
                                            // which the target_comment block then leaves
                                            // unchanged.
                                            type = "reply_reply"
                                            this.targetUser = targetUser.asJsonObject.let {
                                                MessageUser().apply {
                                                    id = it["id"].asString
                                                    name = it["name"].asString
                                                    val a = it["avatar"]
                                                    if (a != null) {
                                                        if (!a.isJsonNull) {
                                                            avatar = it["avatar"].asString
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        obj["target_comment"]?.let { targetCommentJson ->
                            if (targetCommentJson.isJsonObject) {
                                // Worked cases: comment with a target_comment becomes
                                // comment_reply, like_comment becomes like_reply, and reply_reply
                                // stays as it is. Excluding like_comment here is what lets the
                                // rename below still see it.
                                if (type != "reply_reply" && type != "like_comment")
                                    type = "comment_reply"
                                targetCommentJson.asJsonObject.let {
                                    this.content = it["content"].asString
                                    commentId = it["id"].asString
                                    if (type == "like_comment") type = "like_reply"
                                }
                            }
                        }

                    }
                    forumMessages += m
                }
                message.forumMessages = forumMessages
            }
            // patient_inquiry contributes only its count and, like the other sections, must be
            // present.
            message.inquiryUnreadCount =
                obj.get("patient_inquiry").asJsonObject
                    .get("unread_count").asInt
        }
        return message
    }

    // Full timestamps carry a zone offset; plain dates are taken as UTC
    private fun parseDate(b: JsonElement): Date {
        // b must be a JSON string; asString on an object or JsonNull throws.
        val dateStr = b.asString
        val format: DateFormat
        // A plus sign marks a full timestamp matching "yyyy-MM-dd HH:mm:ss Z" with its own offset.
        // Anything else must start with "yyyy-MM-dd" and is read as midnight UTC.
        if (dateStr.contains("+"))
            format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
        else {
            format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT+0:00")
            }
        }
        // A ParseException from text that does not match propagates out of deserialize and fails
        // the whole response.
        return format.parse(dateStr)

    }

    companion object {
        private const val TAG = "AppMessageAdapter"
    }
}
