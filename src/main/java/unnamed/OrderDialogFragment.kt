/*
 * Order dialog for one product. It prefills the phone and address fields, checks the entered
 * phone, submits the order through the injected Api, and shows a success dialog when the response
 * arrives. The product ID comes from the "product_id" argument that newInstance sets, unless
 * productId is already set. If no phone is held, the user's orders are fetched and the first order
 * fills the empty phone field. The submitting flag stops onStart from logging the buy-click event
 * once a submission has begun, and onViewCreated resets it each time.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseFragment
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.createMessageDialog
import com.meltatec.teflylife.base.singleClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

class OrderDialogFragment : BaseFragment() {
    lateinit var api: Api
    private var productId: String? = null
        set(value) {
            field = value
        }

    private var phone: String? = null
    private var address: String? = null

    private var submitting: Boolean = false

    /**
     * Expects "prefix number" split by exactly one space. Any other split, such as "971 50 123"
     * giving three parts, leaves phone and the fields untouched. Needs the view to exist, because
     * view!! throws otherwise.
     */
    private fun fillPhoneFields(phoneStr:String) {
        val phoneParts = phoneStr.split(" ")
        if (phoneParts.isNotEmpty() && phoneParts.size == 2) {
            phone = phoneStr
            val etPhoneNumPrefix = view!!.findViewById<EditText>(ViewIds.etPhoneNumPrefix)
            etPhoneNumPrefix.setText(phoneParts[0])
            val etPhoneNum = view!!.findViewById<EditText>(ViewIds.etPhoneNum)
            etPhoneNum.setText(phoneParts[1])
            val length = etPhoneNum.text.length
            etPhoneNum.setSelection(length)
        }
    }

    /**
     * Logs the buy-click event on each start, but not after a submission has begun.
     */
    override fun onStart() {
        super.onStart()
        if (!submitting) {
            context?.let {
                AnalyticsTracker.logEvent(it, AnalyticsEvent.article_buy_c)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.layout_order_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injects api here, so it must not be used before this call.
        App.component.inject(this)

        // The argument is read only when productId has not already been set.
        if (productId.isNullOrEmpty()) {
            productId = arguments?.getString("product_id")
        }

        submitting = false

        if (phone.isNullOrEmpty()) {
            // The request is bound to this fragment's lifecycle. Only the first returned order is
            // used, and only if the user has not typed a phone yet.
            RequestUtils.subscribe(bindLifecycle(api.getUserOrders(), this), onNext = {
                if (it.data.isNotEmpty()) {
                    if (view.findViewById<EditText>(ViewIds.etPhoneNum).text.isEmpty()) {
                        val lastOrder = it.data.first()
                        fillPhoneFields(lastOrder.phone)
                        // The address is filled only when the last order has one.
                        lastOrder.address?.let{ add->
                            address = add
                            view.findViewById<EditText>(ViewIds.etAddress).apply {
                                setText(add)
                            }
                        }
                    }
                }
            })
        } else {
            fillPhoneFields(phone!!)
        }

        val btnOrder = view.findViewById<AppCompatButton>(ViewIds.btnOrder)
        btnOrder.singleClick {
            val ctx = context ?: return@singleClick
            AnalyticsTracker.logEvent(ctx, AnalyticsEvent.article_buy_s)

            // Both phone parts must be non-blank. Otherwise control falls through to the "enter
            // phone number" message below.
            if (!view.findViewById<EditText>(ViewIds.etPhoneNum).text.isNullOrBlank() && !view.findViewById<EditText>(ViewIds.etPhoneNumPrefix).text.isNullOrBlank()) {
                val phoneNum = view.findViewById<EditText>(ViewIds.etPhoneNum).text.toString().trim()
                val add = with(view.findViewById<EditText>(ViewIds.etAddress).text) { if (isNullOrBlank()) null else toString().trim() }
                val phoneNumPrefix = view.findViewById<EditText>(ViewIds.etPhoneNumPrefix).text.toString().trim()

                // The order is sent as "prefix number" but checked without the space and with a
                // plus. For example, prefix 971 and number 501234567 are sent as "971 501234567"
                // and validated as "+971501234567".
                val phoneStr = phoneNumPrefix + " " + phoneNum
                if(AppUtils.isValidPhone("+$phoneNumPrefix$phoneNum")) {
                    if(phoneStr != phone) {
                        phone = phoneStr
                    }
                    if(address != add) {
                        address = add
                    }
                    // The flag keeps onStart from logging the click event again if the fragment
                    // restarts.
                    submitting = true
                    // With no product ID, no request is sent, yet the dialog still closes below.
                    productId?.let{
                        // The success dialog is built on the captured ctx, so it can appear after
                        // this fragment has dismissed itself.
                        RequestUtils.subscribeWithContext(api.doOrder(it, phoneStr, add), ctx, onNext = {
                            val builder = ctx.createAlertBuilder()
                            builder.setView(R.layout.dialog_order_succeed)
                            builder.setPositiveButton(R.string.ok, DismissClickListener)
                            val alertDialog = builder.create()
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            alertDialog.show()
                        })
                    }
                    // Closes without waiting for the response. Allowing state loss avoids an
                    // exception if state was already saved.
                    dismissDialog()
                    return@singleClick
                } else {
                    ctx.createMessageDialog(StringUtils.getString(R.string.please_enter_the_right_phone_num)).show()
                    return@singleClick
                }
            }
            ctx.createMessageDialog(StringUtils.getString(R.string.please_enter_phone_number)).show()
        }

        val ivClose = view.findViewById<ImageView>(ViewIds.ivClose)
        ivClose.singleClick {
            dismissDialog()
        }

        // Puts focus in the phone number field so the user can type right away.
        view.findViewById<EditText>(ViewIds.etPhoneNum).requestFocus()
    }

    private fun dismissDialog() = dismissAllowingStateLoss()

    companion object {
        // Stores productId in the arguments bundle so that onViewCreated can read it back.
        fun newInstance(productId: String): OrderDialogFragment {
            val sd = OrderDialogFragment()
            val args = Bundle()
                args.putString("product_id", productId)
            sd.arguments = args
            return sd
        }
    }
}
