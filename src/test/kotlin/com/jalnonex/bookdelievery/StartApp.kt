/*
 * Opens whichever activity the manifest marks as launcher, found through the package manager's
 * launch intent and loaded by class name. It then prints the activity's class, the server base URL
 * from the system property and the visible screen. show walks the view tree depth first and prints
 * every visible TextView, which includes buttons and edit fields, with its resource entry name,
 * text and hint.
 */
package com.jalnonex.bookdelievery

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnonex.bookdelievery.connection.ApiConnection
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: opens the manifest's launcher activity under Robolectric, against
 * the stand-in server, and prints what its screen shows. Not a test, so surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : StubServerTest() {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, Intent(launch)).setup().get()
        println("== " + activity.javaClass.simpleName + " (server " + System.getProperty(ApiConnection.BASE_URL_PROPERTY) + ")")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // getResourceEntryName throws for NO_ID, so a view without an id is printed under
            // Android's "empty" entry name.
            val name = view.resources.getResourceEntryName(view.id.takeIf { it != View.NO_ID } ?: android.R.id.empty)
            println("[" + view.javaClass.simpleName + " " + name + "] " + view.text + (view.hint?.let { " (hint: $it)" } ?: ""))
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
