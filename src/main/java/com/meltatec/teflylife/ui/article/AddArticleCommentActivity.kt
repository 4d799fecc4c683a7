/*
 * Screen for writing and posting an article comment, with the article id and source flag read from
 * the intent. Each text change refreshes a length counter and invalidates the menu, so
 * onPrepareOptionsMenu shows the post action only for non-blank text. Posting hides the keyboard,
 * logs a report, sends the trimmed text and hands success to ArticleCommentSuccessHandler. Backing
 * out with text asks for confirmation first.
 */
package com.meltatec.teflylife.ui.article

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.KeyboardUtils
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.setOnTextChanged
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_add_article_comment.*
import unnamed.UserLogReporter
import unnamed.bindLifecycle

class AddArticleCommentActivity : ToolbarActivity() {
  internal var articleId: String? = null
  internal var isFromArticleDetail = false

  /**
   * The exit animation runs on every finish, including the one after a successful post.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(0, R.anim.popup_bottom_out)
  }

  @Inject lateinit var api: Api

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_add_article_comment)
    App.appComponent.inject(this)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    setTitle(R.string.write_comment)
    articleId = intent.getStringExtra("article_id")
    isFromArticleDetail = intent.getBooleanExtra("is_from_article_detail", false)

    etCommentArticle.setOnTextChanged { _, _, _, _ ->
      invalidateOptionsMenu()
      // Shows the current length against 300, which is only passed here as the displayed maximum.
      tvCountArticleLength.text = String.format(StringUtils.getString(R.string.article_count_format), etCommentArticle.text.length, 300)
    }
    // Sets the counter before any typing, since the listener only fires on change.
    tvCountArticleLength.text = String.format(StringUtils.getString(R.string.article_count_format), 0, 300)
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menu?.let {
      menuInflater.inflate(R.menu.menu_post, menu)
      return true
    }

    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
    android.R.id.home -> {
      onBackPressed()
      true
    }

    R.id.action_post -> {
      // Without an article id the tap does nothing but is still reported as handled.
      articleId?.let { id ->
        KeyboardUtils.hideKeyboard(etCommentArticle)
        // 埋点
        UserLogReporter.reportComment(id, "app_article_pgc_common")
        val comment = etCommentArticle.text.toString()
        // The request is bound to this activity's lifecycle, and on failure the message given to
        // the error lambda is shown as a toast.
        RequestUtils.subscribeInternal(api.createArticleComment(id, comment.trim()).bindLifecycle(this), true, this, ArticleCommentSuccessHandler(id, this)) { _, s ->
          showToast(s)
        }
      }
      true
    }

    else -> super.onOptionsItemSelected(item)
  }

  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    menu?.let {
      val postAction = menu.findItem(R.id.action_post)
      // Null or blank text hides the post action; each text change triggers this through
      // invalidateOptionsMenu.
      val show = etCommentArticle.text?.isBlank() == false
      postAction.isVisible = show
    }
    return super.onPrepareOptionsMenu(menu)
  }

  /**
   * Empty text leaves at once. Otherwise a dialog offers giving up, which leaves, or cancel, which
   * only dismisses and keeps the draft.
   */
  override fun onBackPressed2() {
    if (etCommentArticle.text == null || etCommentArticle.text.isBlank()) {
      // Nothing need to check or save.
      KeyboardUtils.hideKeyboard(etCommentArticle)
      super.onBackPressed2()
    } else {
      createAlertBuilder(this)
          .setMessage(R.string.cancel_comment_hint)
          .setNegativeButton(R.string.give_up) { di, _ ->
            di.dismiss()
            KeyboardUtils.hideKeyboard(etCommentArticle)
            super@AddArticleCommentActivity.onBackPressed2()
          }
          .setPositiveButton(R.string.cancel, DismissClickListener)
          .show()
    }
  }
}
