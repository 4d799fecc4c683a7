/*
 * Runs single Retrofit responses through ResponseMapper as an RxJava flatMap and checks what the
 * observable emits. A successful response emits its body. An error response has its JSON parsed
 * for status and error_message into an ApiError, and a non-JSON error body or a missing body gives
 * code -1.
 */
package unnamed

import com.meltatec.teflylife.data.model.BaseResult
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/** Server answers mapped to a body or to an ApiError with the server's status and message. */
@RunWith(RobolectricTestRunner::class)
class ResponseMapperTest {

    /**
     * Wraps the response in Observable.just, flattens it through ResponseMapper and subscribes a
     * TestObserver to check the value or the error.
     */
    private fun map(response: Response<BaseResult>) = Observable.just(response).flatMap(ResponseMapper()).test()

    private fun errorBody(json: String) = ResponseBody.create(MediaType.parse("application/json"), json)

    @Test
    fun successGivesTheBodyAndErrorsGiveTheServerStatusOrMinusOne() {
        val ok = BaseResult().apply { status = 0 }
        map(Response.success(ok)).assertValue(ok)

        // The error carries the body's status of 3, not the HTTP code 401.
        map(Response.error(401, errorBody("""{"status":3,"error_message":"token expired"}""")))
            .assertError { it is ApiError && it.code == 3 && it.message == "token expired" }
        // An error body that is not JSON gives code -1 and an empty message.
        map(Response.error(500, errorBody("not json")))
            .assertError { it is ApiError && it.code == -1 && it.message == "" }
        // a successful response without a body is an error too
        map(Response.success(null))
            .assertError { it is ApiError && it.code == -1 }
    }
}
