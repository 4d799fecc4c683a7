package unnamed

import androidx.fragment.app.DialogFragment
import com.meltatec.teflylife.data.Api

/** The order-payment dialog; the component fills its api. */
class OrderPayDialogFragment : DialogFragment() {
    lateinit var api: Api
}
