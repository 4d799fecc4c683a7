/*
 * Realm store for a baby's timeline posts, each tracked by syncStatus. Read methods copy results
 * out of Realm, so they stay usable after the instance is closed. needCreate and needUpdate posts
 * are listed separately, and needDelete posts are hidden from the timeline reads. filterNewPosts
 * uses those needDelete posts to drop matching incoming posts. The clear methods cascade-delete
 * this baby's posts already marked none. Once no posts of any baby remain, they also wipe every
 * Tags, NashImage, User and Comment row. The isFirstTime flag narrows most queries to a subset.
 */
package unnamed

import com.meltatec.teflylife.data.model.Comment
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.Tags
import com.meltatec.teflylife.data.model.User
import io.realm.Realm
import io.realm.Sort

class PostRealmRepository : LocalPostSource {

    fun getPosts(babyUUID: String): List<Post> {
        val posts = mutableListOf<Post>()
        // use closes the instance when the block ends, which is why each managed row is copied
        // with copyFromRealm before it is returned.
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Post::class.java)
                .equalTo("babyUUID", babyUUID)
                .notEqualTo("syncStatus", SyncStatus.needDelete.name)
                .sort(
                    arrayOf("timeLineDate", "createAt"),
                    arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                )
                .findAll()

            result.forEach {
                val post = realm.copyFromRealm(it)
                posts.add(post)
            }
        }

        return posts
    }

    /**
     * Uses the same order as getPosts, but isFirstTime is checked in memory after findAll rather
     * than in the query, so all of the baby's visible posts are loaded first.
     */
    fun getFirstTimePosts(babyUUID: String): List<Post> {
        val posts = mutableListOf<Post>()
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Post::class.java)
                .equalTo("babyUUID", babyUUID)
                .notEqualTo("syncStatus", SyncStatus.needDelete.name)
                .sort(
                    arrayOf("timeLineDate", "createAt"),
                    arrayOf(Sort.DESCENDING, Sort.DESCENDING)
                )
                .findAll()
                .filter {
                    it.isFirstTime()
                }

            result.forEach {
                val post = realm.copyFromRealm(it)
                posts.add(post)
            }
        }

        return posts
    }

    override fun getAllLocalCreatedPost(
        babyUUID: String,
        isFirstTime: Boolean
    ): List<Post> {
        return RealmHelper.query(Post()) {
            // With isFirstTime false the flag is not checked at all, so both first-time and other
            // pending posts are returned.
            if (isFirstTime) {
                it.equalTo("babyUUID", babyUUID)
                    .equalTo("syncStatus", SyncStatus.needCreate.name)
                    .equalTo("isFirstTime", true)
            } else
                it.equalTo("babyUUID", babyUUID)
                    .equalTo("syncStatus", SyncStatus.needCreate.name)
        }
    }

    override fun getAllLocalEditPost(
        babyUUID: String,
        isFirstTime: Boolean
    ): List<Post> {
        return RealmHelper.query(Post()) {
            if (isFirstTime) {
                it.equalTo("syncStatus", SyncStatus.needUpdate.name)
                    .equalTo("babyUUID", babyUUID)
                    .equalTo("isFirstTime", true)
            } else
                it.equalTo("syncStatus", SyncStatus.needUpdate.name)
                    .equalTo("babyUUID", babyUUID)
        }
    }

    fun clearSyncedPosts(babyUUID: String) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(DeleteSyncedPostsTransaction(babyUUID))
        }
    }

    fun clearSyncedFirstTimePosts(babyUUID: String) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(DeleteSyncedFirstTimePostsTransaction(babyUUID))
        }
    }

    fun getNeedDeletePosts(): List<Post> {
        return RealmHelper.query(Post()) {
            it.equalTo("syncStatus", SyncStatus.needDelete.name)
        }
    }

    /**
     * An incoming post is kept unless isSameOne matches some post awaiting deletion. Kept posts
     * are set to none in place, which changes the caller's objects. Example: for incoming A and B,
     * with a needDelete copy of B stored, the result is [A] with A marked none.
     */
    fun filterNewPosts(babyUUID: String, posts: List<Post>): List<Post> {
        val toDeletePosts = getNeedDeletePosts()
        val newPosts = mutableListOf<Post>()
        posts.forEach {
            val existPost = toDeletePosts.firstOrNull { post ->
                post.isSameOne(it)
            }

            if (existPost == null)
                newPosts.add(it.apply {
                    setSyncStatus(SyncStatus.none)
                })
        }

        return newPosts
    }

    /**
     * babyUUID is set on each post before RealmHelper.save, so the saved posts match this baby's
     * queries.
     */
    fun saveBabyPosts(babyUUID: String, posts: List<Post>) {
        posts.forEach {
            it.setBabyUUID(babyUUID)
            RealmHelper.save(it)
        }
    }

    /**
     * Removes only this baby's posts with status none, so needCreate, needUpdate and needDelete
     * posts survive. The related-table wipe counts posts for every baby, so it runs only when the
     * store holds no posts at all.
     */
    internal class DeleteSyncedPostsTransaction(
        private val babyUUID: String
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val toDeletePosts = realm.where(Post::class.java)
                .equalTo("babyUUID", babyUUID)
                .equalTo("syncStatus", SyncStatus.none.name)
                .findAll()

            toDeletePosts.forEach {
                it.cascadeDelete()
            }

            val posts =
                realm.where(Post::class.java).findAll()
            if (posts.size == 0) {
                realm.delete(Tags::class.java)
                realm.delete(NashImage::class.java)
                realm.delete(User::class.java)
                realm.delete(Comment::class.java)
            }
        }
    }

    /**
     * Works like DeleteSyncedPostsTransaction but only on isFirstTime posts. The wipe of related
     * tables still depends on the count of all posts.
     */
    internal class DeleteSyncedFirstTimePostsTransaction(
        private val babyUUID: String
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val toDeletePosts = realm.where(Post::class.java)
                .equalTo("babyUUID", babyUUID)
                .equalTo("syncStatus", SyncStatus.none.name)
                .equalTo("isFirstTime", true)
                .findAll()

            toDeletePosts.forEach {
                it.cascadeDelete()
            }

            val posts =
                realm.where(Post::class.java).findAll()
            if (posts.size == 0) {
                realm.delete(Tags::class.java)
                realm.delete(NashImage::class.java)
                realm.delete(User::class.java)
                realm.delete(Comment::class.java)
            }
        }
    }
}
