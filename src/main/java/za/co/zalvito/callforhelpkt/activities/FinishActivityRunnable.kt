/*
 * Posted by DialogDismissListener; finishes that listener's activity when run.
 */
package za.co.zalvito.callforhelpkt.activities

internal class FinishActivityRunnable(val outer: DialogDismissListener) : Runnable {
    override fun run() {
        outer.mainActivity.finish()
    }
}
