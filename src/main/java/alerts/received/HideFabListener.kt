/*
 * When a fade ends, hides the button if selected is false and shows it if true, matching what
 * setFabsVisible set for delete-all.
 */
package alerts.received

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.design.widget.FloatingActionButton

class HideFabListener(private val selected: Boolean, private val fab: FloatingActionButton) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (!selected) fab.hide() else fab.show()
    }
}
