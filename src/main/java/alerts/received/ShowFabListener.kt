/*
 * When a fade ends, hides the button if selected is true and shows it if false, matching the
 * immediate state setFabsVisible gives delete-selected.
 */
package alerts.received

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.design.widget.FloatingActionButton

class ShowFabListener(private val selected: Boolean, private val fab: FloatingActionButton) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (selected) fab.hide() else fab.show()
    }
}
