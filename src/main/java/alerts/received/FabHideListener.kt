package alerts.received

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.design.widget.FloatingActionButton

/**
 * When the fade ends, calls show() if hiding is true, otherwise hide().
 */
internal class FabHideListener(private val hiding: Boolean, private val fab: FloatingActionButton)
    : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {

        if (!hiding) {

            fab.hide()

        } else {

            fab.show()

        }

    }

}
