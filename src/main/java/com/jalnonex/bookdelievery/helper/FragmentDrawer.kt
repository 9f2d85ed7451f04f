/*
 * A Fragment whose whole view is a ListView of the nav_drawer_labels strings. A click reports the
 * tapped row's view and position to the FragmentDrawerListener and then closes the drawer at the
 * start edge. setUp must be called with the activity's DrawerLayout before the click can close
 * anything. It also ties an ActionBarDrawerToggle between that layout and the toolbar, so the
 * toolbar icon opens and closes the drawer.
 */
package com.jalnonex.bookdelievery.helper

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jalnonex.bookdelievery.R

/**
 * The side menu: lists nav_drawer_labels and tells the listener which item was chosen.
 */
class FragmentDrawer : Fragment() {

    private var drawerListener: FragmentDrawerListener? = null
    /**
     * Null until setUp. Clicks before then only reach the listener, and the drawer stays open.
     */
    private var mDrawerLayout: DrawerLayout? = null

    interface FragmentDrawerListener {
        fun onDrawerItemSelected(view: View, position: Int)
    }

    fun setDrawerListener(listener: FragmentDrawerListener) {
        drawerListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a ListView, or this cast throws.
        val drawerList = inflater.inflate(R.layout.fragment_navigation_drawer, container, false) as ListView
        drawerList.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.nav_drawer_labels))
        // position is the index into nav_drawer_labels; HomeTest picks 1 for Book Service and 2
        // for Logout.
        drawerList.setOnItemClickListener { _, view, position, _ ->
            drawerListener?.onDrawerItemSelected(view, position)
            mDrawerLayout?.closeDrawer(GravityCompat.START)
        }
        return drawerList
    }

    /**
     * Joins the menu to the activity's drawer and gives the toolbar its drawer toggle.
     */
    fun setUp(fragmentId: Int, drawerLayout: DrawerLayout, toolbar: Toolbar?) {
        mDrawerLayout = drawerLayout
        // The string resources are the accessibility texts the toggle announces on open and close.
        val drawerToggle = ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        drawerLayout.addDrawerListener(drawerToggle)
        // syncState is posted so it runs after the layout pass, when the drawer's open or closed
        // state is settled and the toggle icon can match it.
        drawerLayout.post { drawerToggle.syncState() }
    }
}
