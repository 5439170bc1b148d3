/*
 * Wraps an in-app billing processor for an activity that sells one product whose ID the subclass
 * supplies. The processor is created in onCreate only when getPurchaseLicenseKey returns a key, so
 * without one isPurchased always returns false. Purchase callbacks and one specific billing error
 * code both route to purchased(). Any other error, except one ignored code, shows a toast with its
 * message. Activity results are offered to the processor before the superclass handles them.
 */
package com.cylerix.jporolibs.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.cylerix.jporolibs.util.AppUtils

/**
 * [PurchaseActivity] at com.cylerix.jporolibs.activity
 */

abstract class PurchaseActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
	private var bp: BillingProcessor? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (getPurchaseLicenseKey() != null)
			this.bp = BillingProcessor(this, getPurchaseLicenseKey(), this)
	}

	override fun onProductPurchased(productId: String, details: TransactionDetails?) {
		purchased()
	}

	override fun onBillingError(errorCode: Int, error: Throwable?) {
		if (errorCode == 7) {
			purchased()
		} else if (errorCode != 1) {
			if (error != null) {
				try {
					runOnUiThread {
						Toast.makeText(this, "error-$errorCode : ${error.message}", Toast.LENGTH_SHORT).show()
					}
				} catch (ignore: Exception) {
				}
			}
		}
	}

	override fun onBillingInitialized() {}
	override fun onPurchaseHistoryRestored() {}

	open fun purchased() {}

	open fun getPurchaseLicenseKey(): String? = null

	open fun getPurchaseID(): String? = null

	/**
	 * Returns true only when the processor holds a transaction for the product ID, and it also
	 * records the purchase through AppUtils.purchased.
	 */
	fun isPurchased(): Boolean {
		if (bp != null && getPurchaseID() != null) {
			if (this.bp!!.getPurchaseTransactionDetails(getPurchaseID()) != null) {
				AppUtils.purchased(this)
				return true
			}
		}

		return false
	}

	fun purchase() {
		if (getPurchaseID() != null) {
			this.bp!!.purchase(this, getPurchaseID())
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// No billing processor exists when no license key is configured
		if (this.bp?.handleActivityResult(requestCode, resultCode, data) != true) {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}
}
