/*
 * When an animation ends, shows the button if visible is true and hides it otherwise, so its final
 * state matches the flag.
 */
package alerts.received

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.design.widget.FloatingActionButton

class FabHideListener2 (val visible: Boolean, val fab: FloatingActionButton): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if(!visible){
            fab.hide()
        }else fab.show()
    }
}
