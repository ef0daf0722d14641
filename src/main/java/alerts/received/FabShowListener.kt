package alerts.received

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.design.widget.FloatingActionButton

/**
 * When the fade ends, calls hide() if showing is true, otherwise show().
 */
internal class FabShowListener(private val showing: Boolean, private val fab: FloatingActionButton)
        : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {

        if (showing) {

            fab.hide()

        } else {

            fab.show()

        }

    }

}
