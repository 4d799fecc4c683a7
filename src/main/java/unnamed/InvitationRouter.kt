/*
 * Turns the key/value parameters of an incoming invitation result into in-app navigation.
 * handleInvitationResult tries the "~feature" value first and then "open_type", passing each to
 * handleOpenType. handleOpenType maps a type to a navigator call, which needs a non-empty id and a
 * logged-in user. handleFeature handles the fund invitation: it stores the code and sends it to
 * the server for validation, and InvitationCallback clears the pending copy once any response
 * arrives.
 */
package unnamed

import android.content.Context
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.FundActivityHelper
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.BaseResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lets the checks below read UserHelper.instance.isLoggedIn as a property.
 */
private val UserHelper.isLoggedIn: Boolean get() = isLoggedIn()

object InvitationRouter {

    // Returns true only when a key led to navigation. A failed result or null params returns
    // false. Example: {"~feature":"article","open_type":"tool","tool_id":"7"} fails "article"
    // because article_id is missing, then falls through to "tool" and opens tool 7 if the user is
    // logged in.
    fun handleInvitationResult(context: Context, isSuccessful: Boolean, params: HashMap<String, String>?): Boolean {
        val message = "invitation: isSuccessful = $isSuccessful"
        if (isSuccessful) {
            if (params != null && !params["~feature"].isNullOrEmpty()) {
                if (handleOpenType(context, params["~feature"]!!, params)) return true
            }

            if (params != null && !params["open_type"].isNullOrEmpty()) {
                if (handleOpenType(context, params["open_type"]!!, params)) {
                    return true
                }
            }

        }
        return false
    }

    fun handleFeature(
        context: Context,
        isSuccessful: Boolean,
        params: HashMap<String, String>?
    ): Boolean {
        if (isSuccessful && params != null) {
            // Only "fund_invitation" is recognised. It returns true even when the code is missing
            // or empty, so the caller treats the result as handled.
            when (params["~feature"]) {
                "fund_invitation" -> {
                    if (!params["user_invitation_code"].isNullOrEmpty()) {
                        submitInvitationCode(context, params["user_invitation_code"]!!)
                    }
                    return true
                }
            }
        }
        return false
    }

    // Saves the code both as the fund code and as pending. The pending copy is cleared only by a
    // server response, so it stays set after a network failure. This method always returns false.
    fun submitInvitationCode(context: Context, invitationCode: String): Boolean {
        FundActivityHelper.saveFundInvitationCode(invitationCode)
        FundActivityHelper.savePendingFundInvitationCode(invitationCode)
        App.instance.api.validateInvitation(invitationCode)
            .enqueue(InvitationCallback(context))

        return false
    }

    private fun handleOpenType(context: Context, openType: String, params: Map<String, String>): Boolean {
        // Every branch falls through to false when its id is empty or the user is logged out,
        // which lets the caller try the next key. Types such as "article" and "article_share" open
        // the same screen.
        when (openType) {
            "forum_post" -> {
                // `?:` falls back only on null, so an empty forum_post_id is not replaced by
                // forum_topic_id and fails the check below.
                val topicId = params["forum_post_id"] ?: params["forum_topic_id"]
                if (!topicId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startForumPostBranch(context, topicId)
                    return true
                }
            }
            "article" -> {
                val articleId = params["article_id"]
                if (!articleId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startArticleBranch(context, articleId)
                    return true
                }
            }

            "topic_share" -> {
                val topicId = params["forum_post_id"] ?: params["forum_topic_id"]
                if (!topicId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startForumPostBranch(context, topicId)
                    return true
                }
            }
            "tool_share" -> {
                val toolId = params["tool_id"]
                if (!toolId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startToolsBranch(context, toolId)
                    return true
                }
            }

            "url" -> {
                // The "url" type takes its target from the "parameter" key.
                val url = params["parameter"]
                if (!url.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startUrlBranch(context, url)
                    return true
                }
            }
            "tool" -> {
                val toolId = params["tool_id"]
                if (!toolId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startToolsBranch(context, toolId)
                    return true
                }
            }
            "article_share" -> {
                val articleId = params["article_id"]
                if (!articleId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startArticleBranch(context, articleId)
                    return true
                }
            }

            "TS_topic_share" -> {
                val topicId = params["forum_post_id"] ?: params["forum_topic_id"]
                if (!topicId.isNullOrEmpty() && UserHelper.instance.isLoggedIn) {
                    AppNavigator.startForumPostBranch(context, topicId)
                    return true
                }
            }

        }
        return false
    }


    // onResponse does not inspect the response, so the pending code is cleared on HTTP errors as
    // well; onFailure leaves it stored.
    class InvitationCallback(context: Context) : Callback<BaseResult> {
        override fun onResponse(
            call: Call<BaseResult>,
            response: Response<BaseResult>
        ) {
            FundActivityHelper.savePendingFundInvitationCode(null)
        }

        override fun onFailure(call: Call<BaseResult>, t: Throwable) {

        }
    }
}
