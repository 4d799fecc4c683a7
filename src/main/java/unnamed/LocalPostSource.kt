/*
 * Supplies a user's locally created and locally edited posts; showOpenTag defaults to false.
 */
package unnamed

import com.meltatec.teflylife.data.model.Post

interface LocalPostSource {



    fun getAllLocalCreatedPost(userId: String, showOpenTag: Boolean = false): List<Post>



    fun getAllLocalEditPost(userId: String, showOpenTag: Boolean = false): List<Post>
}
