/*
 * Builds the purchase prompt: inflating it logs a show event, and each of its three buttons
 * dismisses the popup through the listener, runs the matching action if there is one, then logs
 * which button was pressed. init must run before setup because setup looks up the inflated views.
 */
package com.cylerix.kanji.layout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.listener.PurchasePopupListener
import com.cylerix.kanji.widget.AutoResizeWithFontTextView

class PurchasePopupLayout(private val mContext: Context, private val handler: PurchasePopupListener) : LinearLayout(mContext) {
    private lateinit var view: View
    init {
        init()
        setup()
    }
    internal fun init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_purchase_popup, this)
        (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "PURCHASE -> Show")

    }

    internal fun setup() {
        // Cancel only dismisses, and unlike the other two buttons it makes no further listener
        // call.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            handler.dismiss()
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "PURCHASE -> Cancel")
        }

        findViewById<AutoResizeWithFontTextView>(R.id.vContinue).setOnClickListener {
            handler.dismiss()
            handler.continueWithAds()
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "PURCHASE -> Continue")
        }

        findViewById<AutoResizeWithFontTextView>(R.id.vPurchase).setOnClickListener {
            handler.dismiss()
            handler.purchase()
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "PURCHASE -> Purchase")
        }

    }
}
