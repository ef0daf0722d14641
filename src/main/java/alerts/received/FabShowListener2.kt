/*
 * When an animation ends, hides the button if visible is true and shows it otherwise, the inverse
 * of FabHideListener2's rule.
 */
package alerts.received

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.design.widget.FloatingActionButton

class FabShowListener2(val visible: Boolean, val fab: FloatingActionButton): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if(visible){
            fab.hide()
        }else fab.show()
    }
}
