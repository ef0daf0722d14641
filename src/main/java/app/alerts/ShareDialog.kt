/*
 * Starts a QR-only scan from a fragment when asked for SCAN_MODE; the scanner's answer arrives
 * later in that fragment's onActivityResult, not here.
 */
package app.alerts

import android.support.v4.app.Fragment
import com.google.zxing.integration.android.IntentIntegrator

/**
 * Opens the code screens for a fragment. In SCAN_MODE it starts zxing's QR scanner, whose result
 * comes back to the fragment's onActivityResult with IntentIntegrator.REQUEST_CODE.
 */
class ShareDialog(private val fragment: Fragment) {

    fun show(mode: Int) {
        // Any other mode shows nothing.
        if (mode == SCAN_MODE) {
            IntentIntegrator.forSupportFragment(fragment)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .initiateScan()
        }
    }

    companion object {
        const val SCAN_MODE = 1
    }
}
