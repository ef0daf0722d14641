/*
 * Walks once through the app under Robolectric and builds a text report of each screen in screens.
 * run() taps sign-in, answers the account picker, and starts whatever activity sign-in launched.
 * It then answers a permission request if one was made, and selects each drawer item in turn.
 * start() builds any activity from its intent's component class. show() writes a heading and the
 * action-bar title. dump() walks a view tree depth first. All three append to the same
 * StringBuilder, and nothing is printed or written to disk until the walk has finished.
 */
package za.co.zalvito.callforhelpkt

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import app.ui.ids.ViewIds
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app from its launcher activity, as a device would, and prints each screen it reaches.
 * The host's part only: Play services are installed (TestApp), FCM is the local stand-in, the
 * Google account picker answers with a demo account, the user grants the permissions, and the
 * messaging service that FCM starts with a new token is run.
 * Run: mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 * The screens are printed and written to target/app-screens.txt.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {

    /**
     * The whole report. show() and dump() append to it in the order screens are reached, so the
     * output reads in the same order as the walk.
     */
    private val screens = StringBuilder()

    @Test
    fun run() {
        val fcm = Host.startFcm()
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the !! then fails the test at once.
        val launch = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        val signIn = start(launch)
        show("Sign-in screen", signIn)

        signIn.findViewById<View>(R.id.sign_in_button).performClick()
        // The click must have started the picker for a result. Its recorded intent is what
        // receiveResult needs in order to deliver the account to that same request.
        val picker = shadowOf(signIn).nextStartedActivityForResult
        shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_OK,
            Host.pickedAccount("demo-uid", "Demo User", "demo@example.com"))
        Host.idle()
        // nextStartedActivity takes the intent that sign-in started after the picker answered.
        // start() needs that intent to name an explicit class.
        val main = start(shadowOf(signIn).nextStartedActivity)
        // lastRequestedPermission is null when the activity asked for nothing, so the grant step
        // below runs only when a request was made.
        val request = shadowOf(main).lastRequestedPermission
        if (request != null) {
            Host.grantPermissions()
            // An IntArray of zeros grants every permission, since PERMISSION_GRANTED is 0: three
            // requested permissions give [0, 0, 0].
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            Host.idle()
        }
        Host.runMessagingService()
        show("Main screen", main)
        // Opened with animate = false, so the drawer is fully open at once, before its header is
        // dumped.
        main.findViewById<DrawerLayout>(ViewIds.drawer_layout).openDrawer(GravityCompat.START, false)
        screens.append("\n=== Drawer header (MainActivity) ===\n")
        // The header is dumped directly because show() would dump the content frame instead, and
        // the header is not inside it.
        dump(main.findViewById<NavigationView>(ViewIds.nav_view).getHeaderView(0), "")

        val menu = main.findViewById<NavigationView>(ViewIds.nav_view).menu
        // Each item is selected through the menu as a tap would select it, and the screen is shown
        // after each one. For example, four items give four more sections in the report.
        for (i in 0 until menu.size()) {
            menu.performIdentifierAction(menu.getItem(i).itemId, 0)
            Host.idle()
            show("Drawer: ${menu.getItem(i).title}", main)
        }
        fcm.stop()
        print(screens)
        // A relative path, so it resolves against the working directory, which is the project
        // folder when the test is run through Maven.
        java.io.File("target/app-screens.txt").writeText(screens.toString())
    }

    /**
     * Needs an explicit intent: an implicit one has no component, and the !! throws.
     */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // fully on screen before it is dumped.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        Host.idle()
        return activity
    }

    private fun show(title: String, activity: Activity) {
        screens.append("\n=== $title (${activity.javaClass.simpleName}) ===\n")
        (activity as? AppCompatActivity)?.supportActionBar?.title?.let { screens.append("[title] $it\n") }
        // Activities with a content_frame are dumped from there. Any other activity falls back to
        // its whole decor view.
        dump(activity.findViewById(R.id.content_frame) ?: activity.window.decorView, "")
    }

    private fun dump(view: View, indent: String) {
        // Invisible and gone views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // TextView also matches buttons and edit fields, since they extend it. Views with empty
        // text are left out.
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) screens.append("$indent[${view.javaClass.simpleName}] ${view.text}\n")
            is ImageButton -> screens.append("$indent[button] ${view.contentDescription}\n")
        }
        // Each level adds two spaces: a TextView inside two nested layouts below the root is
        // printed with four spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
