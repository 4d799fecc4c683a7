/*
 * Shows a compose box for commenting on a timeline post, optionally as a reply to an existing
 * comment, and sends it through the injected Api. The companion builds the launch Intent with the
 * post and optional comment wrapped by Parceler, and onCreate unwraps them and wires the close
 * actions and the send button. A successful send appends the returned comment to the stored Realm
 * post when one exists, or else to the passed-in post. It then broadcasts the updated post over
 * RxBus and closes the screen with no transition animation.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.runWhenLaidOut
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Comment
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.comments
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.ui.widget.ResizeLayout
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.getFormattedString
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.realm.RealmList
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.bindLifecycle
import javax.inject.Inject

class AddCommentActivity : BaseActivity() {

    @Inject
    lateinit var api: Api

    /**
     * Extra keys written by start() and read back in onCreate().
     */
    companion object {
        private val INTENT_KEY_POST = "intent_key_post"
        private val INTENT_KEY_COMMENT = "intent_key_comment"
        private val INTENT_KEY_BABY_UUID = "intent_key_baby_uuid"

        /**
         * The comment extra is written only for a reply, so a null comment leaves it absent;
         * launch and startAddComment below just call this method.
         */
        fun start(context: Context, babyUUID: String, post: Post, comment: Comment?) {
            val intent = Intent(context, AddCommentActivity::class.java)
            intent.putExtra(INTENT_KEY_BABY_UUID, babyUUID)
            intent.putExtra(INTENT_KEY_POST, Parcels.wrap(Post::class.java, post))
            comment?.apply { intent.putExtra(INTENT_KEY_COMMENT, Parcels.wrap(Comment::class.java, comment)) }
            context.startActivity(intent)
        }

        fun launch(context: Context, babyUUID: String, post: Post, comment: Comment?) = start(context, babyUUID, post, comment)

        fun startAddComment(context: Context, babyUUID: String, post: Post, comment: Comment?) = start(context, babyUUID, post, comment)
    }

    private lateinit var post: Post
    /**
     * The comment being replied to: its author's nickname fills the hint, and its author's id is
     * sent as the reply target.
     */
    private var comment: Comment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_line_comment)
        App.api.inject(this)

        post = Parcels.unwrap(intent.getParcelableExtra(INTENT_KEY_POST))
        comment = Parcels.unwrap(intent.getParcelableExtra(INTENT_KEY_COMMENT))
        val etComment = findViewById<EditText>(R.id.etAddComment)

        AppUtils.showKeyboard(etComment)

        // For a reply the hint names the replied-to user; otherwise the layout's own hint stays.
        comment?.user?.let {
            findViewById<EditText>(R.id.etAddComment).hint =
                    getFormattedString(R.string.replay_to_user, it.nickname)
        }

        findViewById<ImageView>(R.id.ivEmptyCloseAddComment).setOnClickListener { finish() }

        // Close the screen once the soft keyboard gets hidden
        findViewById<ResizeLayout>(R.id.resizeRootLayout).runWhenLaidOut {
            findViewById<ResizeLayout>(R.id.resizeRootLayout).setOnSoftKeyboardListener(
                    object : ResizeLayout.OnSoftKeyboardListener {
                        override fun onKeyboardShown() {
                        }

                        override fun onKeyboardHidden() {
                            finish()
                        }
                    }
            )
        }
        // The analytics event is logged on every tap, but blank text or a post whose id is null or
        // empty makes the tap do nothing else.
        findViewById<AppCompatButton>(R.id.btnAddComment).setOnClickListener {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.send_comment)
            val etComment = findViewById<EditText>(R.id.etAddComment)
            val content = etComment.text.toString()
            if (content.isNotBlank()) {
                val postId = post.id ?: return@setOnClickListener
                if(postId.isNullOrEmpty()) return@setOnClickListener
                // The third argument is the replied-to user's id, or null for a top-level comment.
                api.addComments(postId,
                    etComment.text.toString(),  comment?.user?.id
            )
                    .bindLifecycle(this)
                    .subscribeWithContext(this, { result ->
                        AnalyticsTracker.logEvent(this, AnalyticsEvent.comment_s)
                        // The persisted Realm post is preferred so that the stored copy gets the
                        // new comment; the in-memory post is used when no row has this id.
                        val dbPost = RealmHelper.queryFirst(Post()) { realmQuery -> realmQuery.equalTo("id", postId) }
                        val toBeUpdated = dbPost ?: post
                        // A post with no comment list gets a new one holding just the returned
                        // comment.
                        if (toBeUpdated.comments == null)
                            toBeUpdated.comments = RealmList<Comment>(result.comment)
                        else
                            toBeUpdated.comments?.add(result.comment)
                        toBeUpdated.uuid = post.uuid
                        // Only a post found in Realm is saved; the fallback post is changed in
                        // memory only and leaves this screen solely through the events below.
                        dbPost?.apply { RealmHelper.save(toBeUpdated) }

                        RxBus.get().post("post_update" , toBeUpdated)
                        // Both events carry the updated post, and the second also carries the new
                        // comment.
                        RxBus.get().post("comment_created" ,  CommentCreateEvent(toBeUpdated, result.comment))

                        finish()
                    },
                            { _, msg ->
                                showSnackbar(msg)
                            })
            }

        }
    }

    /**
     * The close icon, the hidden keyboard and a successful send all end here, so in each case the
     * screen leaves with no animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
}
