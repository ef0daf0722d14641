/*
 * Drawer toggle that fills the navigation header with the user's name, email and profile picture
 * each time the drawer opens. The picture comes from a cached file under the app's external
 * storage folder when that file exists. Otherwise, if the user has a non-empty profileImage value,
 * it starts MainActivity.ProfileImageTask to fetch it.
 */
package za.co.zalvito.callforhelpkt.activities

import android.app.Activity
import android.net.Uri
import android.os.Environment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.ids.ViewIds
import app.data.entity.CachedUser
import java.io.File

class NavDrawerToggle(private val mainActivity: MainActivity, private val user: CachedUser?, activity: Activity?, layout: DrawerLayout?, toolbar: Toolbar?, openDrawerContentDescRes: Int, closeDrawerContentDescRes: Int) : ActionBarDrawerToggle(activity, layout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes) {
    override fun onDrawerClosed(view: View) {
        super.onDrawerClosed(view)
    }

    @Override
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        // With no cached user, the header is left as it is.
        user ?: return
        val externalStorage = Environment.getExternalStorageDirectory()
        // The path is assembled from the external storage root and the package name, e.g.
        // root/Android/data/<package>/Files/profile_image.png.
        val profileImagePath = externalStorage.absolutePath + "/Android/data/" + mainActivity.packageName + "/Files/profile_image.png"
        val file = File(profileImagePath)
        val fullName = mainActivity.firstName + " " + mainActivity.lastName
        mainActivity.findViewById<TextView>(ViewIds.name_surname).text = fullName
        mainActivity.findViewById<TextView>(ViewIds.email).text = user.email
        // Name and email come from the user; only the image waits until its file exists.
        if(file.exists()) {
            mainActivity.findViewById<ImageView>(ViewIds.profile_image).setImageURI(Uri.fromFile(file))
        }
        else if(!user.profileImage.isNullOrEmpty()) {
            // No cached image yet: download it
            val profileImageTask = MainActivity.ProfileImageTask()
            // The task gets the activity as its context before execute, and is then handed the
            // profileImage value as its argument.
            profileImageTask.setContext(mainActivity)
            profileImageTask.execute(user.profileImage)
        }
    }
}
