/*
 * Upgrades the app's local Realm database schema step by step from an older stored version up to
 * the current one. migrate walks a chain of if blocks, each matching one stored version. Each
 * block edits the dynamic schema and then raises the local oldVersion, so the following block runs
 * in the same call. A database at version 0 passes through every step in order. Classes are looked
 * up by name, often through a model class's simpleName. Where existing rows need a value other
 * than the Realm default, a block hands the schema to one of the initializer objects through
 * transform.
 */
package com.meltatec.teflylife.base

import com.meltatec.teflylife.audio.data.MediaItem
import com.meltatec.teflylife.data.model.ArticleMessage
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumVoteItem
import com.meltatec.teflylife.data.model.GrowthRecord
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.data.model.Media
import com.meltatec.teflylife.data.model.MessageUser
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.ParentState
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.SearchKeyword
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.data.model.UploadedImage
import com.meltatec.teflylife.data.model.UploadedVideo
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.video.bean.NashVideo
import io.realm.DynamicRealm
import io.realm.RealmMigration
import java.util.Date

/**
 * Keeps no fields, so every instance behaves the same, which the equals and hashCode overrides
 * below rely on.
 */
class RealmSchemaMigration : RealmMigration {

    /**
     * Applies every step from oldVersion upward within one call, so a database several versions
     * behind is upgraded in a single pass.
     */
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        // Kotlin parameters are read-only, so the version is copied into a local var that each
        // block advances.
        var oldVersion = oldVersion
        // With no realm there is no schema to change, so the method returns and leaves the
        // database untouched.
        if (realm == null) {
            return
        }
        // All edits go through this one schema object; where a ?. chain follows schema.get, a null
        // lookup skips that class's changes.
        val schema = realm.schema

        // Step 0 to 1: User's relationId becomes uuid and keeps its stored values, while babyUUID
        // and its data are dropped.
        if (oldVersion == 0L) {
            schema.get("User")
                ?.renameField("relationId", "uuid")
                ?.removeField("babyUUID")
                ?.addField("name", String::class.java)
            oldVersion++
        }

        // GrowthRecord is created first because Post's growthRecord link further down needs its
        // schema to exist.
        if (oldVersion == 1L) {
            // 添加 GrowthRecord
            schema.create("GrowthRecord")
                  .addField("height", Float::class.java)
                  .addField("weight", Float::class.java)
                  .addField("deltaHeight", Float::class.java)
                  .addField("deltaWeight", Float::class.java)
                  .addField("deltaDate", Int::class.java)
                  .addField("isFirst", Boolean::class.java)

            val tagsSchema = schema.get("Tags")
            tagsSchema?.run {
                removeField("tagsPostId")
            }

            // 添加 图片长宽
            val nashImageSchema = schema.get("NashImage")
            nashImageSchema?.run {
                addField("width", Int::class.java)
                    ?.addField("height", Int::class.java)
            }

            // nash post 关联成长记录
            val postSchema = schema.get("Post")
            postSchema?.run {
                addField("kind", String::class.java)
                    ?.addRealmObjectField("growthRecord", schema.get("GrowthRecord"))
            }
            // This step moves the version straight from 1 to 3, so the block matching 3 runs next
            // in the same call.
            oldVersion = 3
        }
        // Message is keyed on bid. New postVersion ints start at 0, so PostVersionInitializer then
        // sets every existing Post to 1.
        if (oldVersion == 3L) {
            // 添加 Message
            schema.create("Message")
                .addField("bid", String::class.java)
                .addField("messageId", String::class.java)
                .addField("createdAt", Date::class.java)
                .addField("messageType", String::class.java)
                .addField("activityType", String::class.java)
                .addField("notReadCount", Int::class.java)
                .addField("relationShipWithBaby", String::class.java)
                .addPrimaryKey("bid")

            // 添加 Post postVersion
            schema.get("Post")
                ?.addField("postVersion", Int::class.java)
                ?.transform(PostVersionInitializer)

            // 添加 NashImage isDeleted
            schema.get("NashImage")
                ?.addField("isDeleted", Boolean::class.java)

            ++oldVersion
        }
        // isCreator is stored as an Int rather than a Boolean, so existing babies start with 0.
        if (oldVersion == 4L) {
            // 添加 Baby isCreator
            schema.get("Baby")
                ?.addField("isCreator", Int::class.java)

            ++oldVersion
        }
        // 创建 疫苗信息 数据库
        if (oldVersion == 5L) {
            // Vaccine must exist before VaccineGroup's data list can reference it, and
            // VaccineGroup must exist before Baby's vaccines list can.
            val vaccineSchema = schema.create("Vaccine")
                .addField("uuid", String::class.java)
                .addField("id", String::class.java)
                .addField("name", String::class.java)
                .addField("extraName", String::class.java)
                .addField("forFree", Boolean::class.java)
                .addField("vaccinePrevent", String::class.java)
                .addField("inoculationStatus", Boolean::class.java)
                .addField("isMust", Boolean::class.java)
                .addField("reminderTime", Date::class.java)
                .addPrimaryKey("uuid")

            val vaccineGroupSchema = schema.create("VaccineGroup")
                .addField("inoculationDate", String::class.java)
                .addField("suggestedInoculationDate", Date::class.java)
                .addRealmListField("data", vaccineSchema)
            schema.get("Baby")
                ?.addRealmListField("vaccines", vaccineGroupSchema)
            ++oldVersion
        }

        // Removing and re-adding gender changes its type to Int; old gender values are discarded
        // and existing MySelf rows get 0.
        if (oldVersion == 6L) {
            schema.get("MySelf")
                ?.removeField("gender")
                ?.addField("gender", Int::class.java)

            ++oldVersion
        }

        // Step 7 to 8 adds the big-event fields to Post and creates an unkeyed BabyEvent class
        // holding an id and a tag.
        if (oldVersion == 7L) {
            // 添加 Post bigEventTag
            schema.get("Post")
                ?.addField("bigEventTag", String::class.java)
                ?.addField("isFirstTime", Boolean::class.java)
                ?.addField("bigEventTagId", Int::class.java)

            // 添加 BabyEvent Model
            schema.create("BabyEvent")
                .addField("id", Int::class.java)
                .addField("tag", String::class.java)

            schema.get("GrowthRecord")
                ?.addField("recordId", String::class.java)

            ++oldVersion
        }

        // For each class, the primary key is removed, uuid is made required, and the key is then
        // restored, so the key ends up on a non-null uuid column.
        if (oldVersion == 8L) {
            val babySchema = schema.get("Baby")
            babySchema?.run {
                removePrimaryKey()
                setRequired("uuid", true)
                addPrimaryKey("uuid")
                setRequired("privilege", true)
                setRequired("nickname", true)
                addField("bloodType", String::class.java)
                addField("birthTime", String::class.java)
            }

            val userSchema = schema.get("User")
            userSchema?.run {
                removePrimaryKey()
                setRequired("uuid", true)
                addPrimaryKey("uuid")
            }

            val vaccinceSchema = schema.get("Vaccine")
            vaccinceSchema?.run {
                removePrimaryKey()
                setRequired("uuid", true)
                addPrimaryKey("uuid")
            }

            ++oldVersion
        }
        // Baby gains lastVisitedAt and createAt dates, which stay null on existing rows.
        if (oldVersion == 9L) {
            // 添加创建时间和最后访问时间
            schema.get(Baby::class.java.simpleName)?.run {
                addField("lastVisitedAt", Date::class.java)
                addField("createAt", Date::class.java)
            }

            // Order matters here: the new uuid column is null on every row, so UuidGenerator first
            // writes a distinct random value into each one. Only then can uuid be made required
            // and become a primary key without duplicates.
            schema.get(GrowthRecord::class.java.simpleName)?.run {
                // 添加 uuid
                addField("uuid", String::class.java)
                // 生成uuid 的默认值
                transform(UuidGenerator)
                // 设置 uuid 为 PK 等
                setRequired("uuid", true)
                addPrimaryKey("uuid")
            }
            ++oldVersion
        }

        // The rename keeps the stored Message rows and fields, now under the BabyActivityMessage
        // class name.
        if (oldVersion == 10L) {
            // 宝宝动态通知
            schema.rename("Message", BabyActivityMessage::class.java.simpleName)

            // 帖子
            val messageUserSchema =
                schema.create(MessageUser::class.java.simpleName)
                    .addField("id", String::class.java)
                    .addField("name", String::class.java)
                    .addField("avatar", String::class.java)
                    .addPrimaryKey("id")
            // ArticleMessage's user field links to the MessageUser class created just above, which
            // is why that schema was kept in a variable.
            schema.create(ArticleMessage::class.java.simpleName)
                .addField("id", String::class.java)
                .addField("articleId", String::class.java)
                .addField("createdAt", Date::class.java)
                .addRealmObjectField("user", messageUserSchema)
                .addField("content", String::class.java)
                .addField("commentId", String::class.java)
                .addField("reply", String::class.java)
                .addField("isReaded", Boolean::class.java)
                .addField("type", String::class.java)
                .addPrimaryKey("id")
            // 系统消息
            schema.create(SystemMessage::class.java.simpleName)
                .addField("id", String::class.java)
                .addField("type", String::class.java)
                .addField("createdAt", Date::class.java)
                .addField("title", String::class.java)
                .addField("url", String::class.java)
                .addField("content", String::class.java)
                .addField("isReaded", Boolean::class.java)
                .addPrimaryKey("id")

            // 我的 消息通知开关
            schema.get(MySelf::class.java.simpleName)?.run {
                // pushEnabled is added here with the Boolean default false; the next step switches
                // it to true on existing rows.
                addField("pushEnabled", Boolean::class.java)
            }
            ++oldVersion
        }
        // UploadedImage is keyed by imagePath, so each local image path can have at most one
        // record.
        if (oldVersion == 11L) {
            // 拍照 上传 消息用来标记图片有无上传成功
            schema.create(UploadedImage::class.java.simpleName)
                .addField("imagePath", String::class.java)
                .addField("uuid", String::class.java)
                .addField("id", String::class.java)
                .addPrimaryKey("imagePath")

            schema.get(NashImage::class.java.simpleName)
                ?.addField("originalPath", String::class.java)

            schema.get(MySelf::class.java.simpleName)?.run {
                // Sets pushEnabled, which was added in the previous step, to true on every
                // existing MySelf row.
                transform(PushEnabledInitializer)
            }


            // ParentState holds one isNew flag per userId, which is its primary key.
            schema.create(ParentState::class.java.simpleName)
                .addField("userId", String::class.java)
                .addField("isNew", Boolean::class.java)
                .addPrimaryKey("userId")
            ++oldVersion
        }

        // As a Boolean, isBorn would default to false on existing babies; IsBornInitializer sets
        // it to true instead.
        if (oldVersion == 12L) {
            schema.get(Baby::class.java.simpleName)
                ?.addField("isBorn", Boolean::class.java)?.run {
                    transform(IsBornInitializer)
                }


            ++oldVersion
        }
        if (oldVersion == 13L) {
            // Both schemas are fetched up front: babySchema feeds MySelf's new baby link, and
            // messageUserSchema feeds both user links of ForumMessage.
            val babySchema = schema.get(Baby::class.java.simpleName)
            val messageUserSchema = schema.get(MessageUser::class.java.simpleName)

            schema.get(MySelf::class.java.simpleName)
                ?.addField("followCount", Int::class.java)
                ?.addField("followedCount", Int::class.java) // 粉丝 转化成 0
                ?.addField("forumPostCount", Int::class.java)
                ?.addRealmObjectField("baby", babySchema)?.run {
                    // FollowCountsInitializer writes 0 into all three counters, which is the same
                    // value new Int fields already hold.
                    transform(FollowCountsInitializer)
                }

            // 论坛消息
            schema.create(ForumMessage::class.java.simpleName)
                .addField("id", String::class.java)
                .addField("createdAt", Date::class.java)
                .addRealmObjectField("user", messageUserSchema)
                .addRealmObjectField("targetUser", messageUserSchema)
                .addField("content", String::class.java)
                .addField("commentId", String::class.java)
                .addField("reply", String::class.java)
                .addField("isRead", Boolean::class.java)
                .addField("type", String::class.java)
                .addField("postId", String::class.java)
                .addField("postContent", String::class.java)
                .addField("postFirstPhotoUrl", String::class.java)
                .addPrimaryKey("id")

            // 论坛帖子
            //添加缩略图地址
            schema.get(NashImage::class.java.simpleName)?.run {
                // NashImage gains thumb and kind, both null on existing images; ForumPost below
                // reuses NashImage for its photos list.
                addField("thumb", String::class.java)
                addField("kind", String::class.java)
            }

            // 论坛上传
            schema.create(ForumPost::class.java.simpleName)
                .addField("id", String::class.java)
                .addField("uuid", String::class.java)
                .addField("content", String::class.java)
                .addField("topicId", String::class.java)
                .addField("createAt", Date::class.java)
                .addRealmListField("photos", schema.get(NashImage::class.java.simpleName))
                .addPrimaryKey("uuid")

            ++oldVersion
        }

        if (oldVersion == 14L) {
            // privilegeUserIds is a list of plain strings, not of objects; PrivilegeInitializer
            // then marks every existing Post as public.
            schema.get(Post::class.java.simpleName)
                ?.addField("privilege", String::class.java)?.run {
                    addRealmListField("privilegeUserIds", String::class.java)?.run {
                        transform(PrivilegeInitializer)
                    }
                }

            ++oldVersion
        }

        if (oldVersion == 15L) {
            // keyword is the primary key, so each search term can be stored only once; all three
            // fields are made non-null.
            schema.create(SearchKeyword::class.java.simpleName)?.run {
                addField("type", String::class.java)
                addField("keyword", String::class.java)
                addField("lastSearchDate", Date::class.java)
                setRequired("type", true)
                setRequired("keyword", true)
                setRequired("lastSearchDate", true)
                addPrimaryKey("keyword")
            }

            // isPregnancy already defaults to false; PregnancyFlagInitializer writes that value
            // explicitly on existing BabyEvent rows.
            schema.get(BabyEvent::class.java.simpleName)
                ?.addField("isPregnancy", Boolean::class.java)?.run {
                    transform(PregnancyFlagInitializer)
                }

            schema.get(Baby::class.java.simpleName)
                ?.addField("dueDate", String::class.java)

            ++oldVersion
        }

        if (oldVersion == 16L) {
            // 视频相关数据
            val nashVideoSchema =
                schema.create(NashVideo::class.java.simpleName)
                    .addField("duration", Int::class.java)
                    .addField("start", Int::class.java)
                    .addField("end", Int::class.java)
                    .addField("localPath", String::class.java)
                    .addField("compressedPath", String::class.java)
                    .addField("compressedVideoPath", String::class.java)
                    .addField("videoUrl", String::class.java)
                    .addField("thumb", String::class.java)
                    .addField("preview", String::class.java)
                    .addField("width", Int::class.java)
                    .addField("height", Int::class.java)
                    .addField("offset", Int::class.java)
                    .addField("isEdited", Boolean::class.java)
                    .addField("uuid", String::class.java)
                    .addField("id", String::class.java)
                    .setRequired("start", false)
                    .setRequired("end", false)
                    .addPrimaryKey("uuid")

            // Nash
            schema.get(Post::class.java.simpleName)
                ?.addRealmListField("videos", nashVideoSchema)

            // 论坛
            schema.get(ForumPost::class.java.simpleName)
                ?.addRealmListField("videos", nashVideoSchema)?.run {
                    // ForumPost's kind stays null on existing rows, but SyncStatusInitializer sets
                    // syncStatus to the needCreate enum name.
                    addField("kind", String::class.java)
                    // 同步帖子的同步状态
                    ?.addField("syncStatus", String::class.java)?.run {
                        transform(SyncStatusInitializer)
                    }
                }

            // 添加视频上传
            schema.create(UploadedVideo::class.java.simpleName)
                .addField("path", String::class.java)
                .addField("uuid", String::class.java)
                .addField("id", String::class.java)
                .addPrimaryKey("path")

            // Existing ForumMessage rows get kind set to photo, while postVideoThumb stays null.
            schema.get(ForumMessage::class.java.simpleName)
                ?.addField("postVideoThumb", String::class.java)
                ?.addField("kind", String::class.java)?.run {
                    transform(PhotoKindInitializer)
                }

            ++oldVersion
        }

        // relativeBabyId starts out null on every existing Baby.
        if (oldVersion == 17L) {
            // 添加绑定宝宝字段
            schema.get(Baby::class.java.simpleName)
                ?.addField("relativeBabyId", String::class.java)

            ++oldVersion
        }

        // The nested run blocks all act on the same PregnancyCheck schema, because each addField
        // returns the schema it was called on. uuid becomes the key and is marked required before
        // CheckFlagsInitializer runs.
        if (oldVersion == 18L) {
            // 添加 孕期产检信息
            schema.create(PregnancyCheck::class.java.simpleName)?.run {
                // 添加主键
                addField("uuid", String::class.java)?.run {
                    addField("id", String::class.java)
                    addField("babyId", String::class.java)
                    addField("name", String::class.java)
                    // 描述
                    addField("desc", String::class.java)
                    addField("startWeek", Int::class.java)
                    addField("endWeek", Int::class.java)
                    // 重点关注
                    addField("isImportant", Boolean::class.java)
                    // 是否检查完成
                    addField("isCheck", Boolean::class.java)
                    // 是否提醒
                    addField("isReminded", Boolean::class.java)
                    // 检查时间
                    addField("checkAt", Date::class.java)?.run {
                        addPrimaryKey("uuid")?.run {
                            setRequired("uuid", true)?.run {
                                transform(CheckFlagsInitializer)
                            }
                        }
                    }
                }
            }
            ++oldVersion
        }

        // The let passes the finished ForumVoteItem schema on, so ForumPost's voteItems list can
        // reference it.
        if (oldVersion == 19L) {
            // 添加投票概念
            schema.create(ForumVoteItem::class.java.simpleName)
                ?.addField("id", String::class.java)
                ?.addField("title", String::class.java)
                ?.addField("isVote", Boolean::class.java)
                ?.addField("voteCount", Int::class.java)?.let {
                        voteItemSchema ->
                        schema.get(ForumPost::class.java.simpleName)
                    ?.addRealmListField("voteItems", voteItemSchema)
                }
            ++oldVersion
        }
        // MediaItem is keyed by a Long uuid rather than a String uuid, and fileSize and duration
        // are Longs too.
        if (oldVersion == 20L) {
            schema.create(MediaItem::class.java.simpleName)?.run {
                addField("uuid", Long::class.java)
                addField("title", String::class.java)
                addField("mediaUrl", String::class.java)
                addField("downloadUri", String::class.java)
                addField("thumbnailUrl", String::class.java)
                addField("album", String::class.java)
                addField("artist", String::class.java)
                addField("fileSize", Long::class.java)
                addField("duration", Long::class.java)
                addField("isAudio", Boolean::class.java)
                addPrimaryKey("uuid")
            }
            ++oldVersion
        }

        // Media is created before InquiryMessage and DoctorInquiry because both of them link to
        // it.
        if (oldVersion == 21L) {
            // 添加 医生信息
            val mediaSchema = schema.create(Media::class.java.simpleName)
                ?.run {
                    addField("uuid", String::class.java)
                    addField("id", String::class.java)
                    addField("kind", String::class.java)
                    addField("coverBigUrl", String::class.java)
                    addField("coverOriginUrl", String::class.java)
                    addField("width", Int::class.java)
                    addField("height", Int::class.java)
                    // run returns its last expression, and this inner run returns addPrimaryKey's
                    // result, so mediaSchema holds the Media schema itself.
                    run {
                        addPrimaryKey("uuid")
                    }
                }
            // The run ends with addField, which returns the User schema, so userSchema holds it
            // for the patient, doctor and user links below.
            val userSchema = schema.get(User::class.java.simpleName)?.run {
                addField("roleName", String::class.java)
                addField("roleGroup", String::class.java)
            }
            // 医生 消息
            val messageSchema = schema.create(InquiryMessage::class.java.simpleName)
                ?.run {
                    addField("uuid", String::class.java)
                    addField("id", String::class.java)
                    addField("kind", String::class.java)
                    addField("content", String::class.java)
                    // 发送时间
                    addField("createAt", Date::class.java)

                    addRealmObjectField("media", mediaSchema)
                    addRealmObjectField("user", userSchema)
                    // addPrimaryKey is the last expression, so messageSchema receives the
                    // InquiryMessage schema for DoctorInquiry's lastMessage link.
                    addPrimaryKey("uuid")
                }
            // 医生
            schema.create(DoctorInquiry::class.java.simpleName)
                ?.run {
                    addField("uuid", String::class.java)
                    addField("id", String::class.java)
                    addField("createAt", Date::class.java)
                    // 过期时间
                    addField("endAt", Date::class.java)
                    addField("status", String::class.java)
                    addField("content", String::class.java)
                    addRealmListField("medias", mediaSchema)
                    // patient and doctor both point at the same User class, so each role is told
                    // apart only by the field name.
                    addRealmObjectField("patient", userSchema)
                    addRealmObjectField("doctor", userSchema)
                    addRealmObjectField("lastMessage", messageSchema)

                    // 添加了 uuid 主键
                    run {
                        addPrimaryKey("uuid")
                    }
                }
            // 添加我的角色信息和创建时间
            schema.get(MySelf::class.java.simpleName)?.run {
                // MySelf gets the same roleName and roleGroup fields that User gained above, plus
                // a createAt date.
                addField("roleName", String::class.java)
                addField("roleGroup", String::class.java)
                addField("createAt", Date::class.java)
            }

            schema.get(ForumPost::class.java.simpleName)?.run {
                // uploadFrom is added as a required Int and then switched to nullable, so the
                // column can hold null.
                addField("uploadFrom", Int::class.java)?.setRequired("uploadFrom", false)
            }
        }

    }

    /**
     * Any two instances are equal, so Realm configurations built with separate instances of this
     * migration compare as equal.
     */
    override fun equals(other: Any?) = other is RealmSchemaMigration

    /**
     * A constant hash agrees with the equals above, which treats all instances as one.
     */
    override fun hashCode() = 0
}
