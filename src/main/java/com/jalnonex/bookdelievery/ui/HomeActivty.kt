/*
 * Shows the user's home screen: a side menu, a pull-to-refresh list of gallery images loaded from
 * the server, and an app-version check. onCreate inflates the layout and hands off to initViews.
 * initViews wires the toolbar and drawer, fills in the user name and email, and builds the
 * adapter. When online, it then starts the version check and the first gallery request. The
 * gallery response replaces imageList, and the adapter's listener reads that field on every count
 * and bind, so a reassignment followed by notifyDataSetChanged redraws the list. Drawer taps
 * arrive through onDrawerItemSelected and are routed by position to the booking screen or a logout
 * dialog.
 */
package com.jalnonex.bookdelievery.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import com.bumptech.glide.Glide
import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.CustomAdapter
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.helper.ForceVersionUpdate
import com.jalnonex.bookdelievery.helper.FragmentDrawer
import com.jalnonex.bookdelievery.helper.MapDeserializerDoubleAsIntFix
import com.jalnonex.bookdelievery.viewHolder.GalleryItemViewHolder
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.Headers

/**
 * The activity is its own drawer listener and swipe-refresh listener, so menu taps land in
 * onDrawerItemSelected and pull gestures land in onRefresh.
 */
class HomeActivty: AppCompatActivity(),FragmentDrawer.FragmentDrawerListener,SwipeRefreshLayout.OnRefreshListener {
    private var drawerFragment: FragmentDrawer? = null
    private var mToolbar: Toolbar? = null
    lateinit var fragment : Fragment
    /**
     * Assigned only in initGalleryAdapter; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: CustomAdapter

    /**
     * Backing data for the gallery. galleryCallApi replaces the whole list object rather than
     * filling it, and the adapter listener reads this field on each call, so it sees whichever
     * list is current.
     */
    var imageList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        initViews()
    }
    /**
     * handle swipe refresh and send server request to update list
     */
    override fun onRefresh() {
        if (!Utils.isNetworkAvailable(this@HomeActivty)) {
            // The swipe gesture started the spinner, and no request will stop it.
            swipeGalleryLayout.isRefreshing = false
            Utils.popToast(this@HomeActivty,getString(R.string.internet_not_avail))
        } else {
            // The spinner is set before the request so every callback path below can clear it;
            // each listener method in galleryCallApi resets isRefreshing.
            swipeGalleryLayout.isRefreshing = true
            galleryCallApi(false)
        }
    }

    /**
     * ask the server whether an update is required and show the update dialog if so
     */
    private fun checkUpdateOrNot() {
        // An empty parameter map is sent; the only caller data in this request is the bearer token
        // built from the stored user data.
        val map = HashMap<String, String>()
        ApiConnection.connectPost(
            this@HomeActivty,
            "Riverside Trust",
            false,
            null,
            ApiCallBack.checkVersion("Bearer " + Constant.getUserData(this@HomeActivty).token, map),
            object : ApiConnection.ConnectListener {
                override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                    // Only the exact body "true" opens the update dialog; any other body,
                    // including "false" or padded text, leaves the screen as it is.
                    if (responseData == "true") {
                        showUpdateDialog()
                    }
                }

                override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                    Utils.popToast(this@HomeActivty,responseData)
                }

                override fun onFailure(headers: Headers) {
                    Utils.popToast(this@HomeActivty,getString(R.string.failure))
                }

                override fun onConnectionFailure() {
                    Utils.popToast(this@HomeActivty,getString(R.string.errorCheckNet))
                }

                // Exceptions are ignored here, so no toast is shown for them.
                override fun onException(headers: Headers, responseCode: Int) {
                }
            })
    }

    /**
     * Position of the most recently bound row. It starts at -1 so that the first bind, at position
     * 0, counts as moving down and uses up_from_bottom.
     */
    private var lastPosition = -1

    /**
     * set up toolbar, side menu and gallery, then check version and load gallery
     */
    private fun initViews() {
        mToolbar = findViewById(R.id.toolbarHome)

        setSupportActionBar(mToolbar)
         supportActionBar!!.setDisplayShowHomeEnabled(true)

        // The cast throws ClassCastException if the layout's drawer fragment is not a
        // FragmentDrawer.
        drawerFragment = supportFragmentManager.findFragmentById(R.id.fragment_navigation_drawer) as FragmentDrawer
        drawerFragment!!.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), mToolbar)
        // Registering this activity routes menu taps to onDrawerItemSelected.
        drawerFragment!!.setDrawerListener(this)
        /**
         * swipe refresh
         */
        swipeGalleryLayout.setOnRefreshListener(this)
        swipeGalleryLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
            R.color.colorPrimary, R.color.colorPrimary)
        /**
         * set username and email id in side menu
         */
        txtUserName!!.text = Constant.getUserData(this@HomeActivty).name
        txtUserEmail!!.text = Constant.getUserData(this@HomeActivty).email
        // The adapter must exist before galleryCallApi runs, because its success callback calls
        // adapter.notifyDataSetChanged on the lateinit field.
        initGalleryAdapter()
        // PackageInfo for this app is read so its versionName can be handed to ForceVersionUpdate;
        // a lookup failure only prints the stack trace and leaves pInfo null.
        var pInfo: PackageInfo? = null
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (!Utils.isNetworkAvailable(this@HomeActivty)) {
            Utils.popToast(this@HomeActivty,getString(R.string.internet_not_avail))
        } else {
            ForceVersionUpdate(pInfo!!.versionName.toString(),this@HomeActivty).execute()
        }
        // Connectivity is checked again for the gallery request, so when offline the toast is
        // posted twice, once for each check.
        if (!Utils.isNetworkAvailable(this@HomeActivty)) {
            Utils.popToast(this@HomeActivty,getString(R.string.internet_not_avail))
        } else {
            // true is passed as loaderFlag for the first load, while onRefresh passes false
            // because the swipe spinner already shows progress.
            galleryCallApi(true)
        }
    }

    /**
     * Get Gallery Api
     */
    private fun galleryCallApi(loaderFlag: Boolean) {
        val map = HashMap<String, String>()
        ApiConnection.connectPost(
            this@HomeActivty,
            "Riverside Trust",
            loaderFlag,
            null,
            ApiCallBack.getGallery(map),
            object : ApiConnection.ConnectListener {
                override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                    // The registered adapter is bound to the Map<String?, Any?> type token, so it
                    // does not change how this List<String> is read.
                    val gsonBuilder = GsonBuilder()
                        .registerTypeAdapter(
                            object : TypeToken<Map<String?, Any?>?>() {}.type,
                            MapDeserializerDoubleAsIntFix()
                        )
                    val listType = object: TypeToken<List<String>>(){}.type
                    // Gson builds an ArrayList for a List target, which lets the cast hold; a body
                    // that is not a JSON array makes fromJson throw JsonSyntaxException.
                    imageList = gsonBuilder.create().fromJson<Any>(responseData,listType) as ArrayList<String>
                    // Example: a body of ["a.jpg","b.jpg"] gives size 2, so the adapter redraws
                    // two rows; [] gives size 0 and shows the no-data toast instead.
                    if (imageList.size > 0) {
                        adapter.notifyDataSetChanged()
                        swipeGalleryLayout.isRefreshing = false
                    } else {
                        swipeGalleryLayout.isRefreshing = false
                        Utils.popToast(this@HomeActivty,getString(R.string._no_Data_found))
                    }
                }

                override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                    swipeGalleryLayout.isRefreshing = false
                    Utils.popToast(this@HomeActivty,responseData)
                }

                override fun onFailure(headers: Headers) {
                    swipeGalleryLayout.isRefreshing = false
                    Utils.popToast(this@HomeActivty,getString(R.string.failure))
                }

                override fun onConnectionFailure() {
                    swipeGalleryLayout.isRefreshing = false
                    Utils.popToast(this@HomeActivty,getString(R.string.errorCheckNet))
                }

                // Only the spinner is cleared; no message is shown for exceptions.
                override fun onException(headers: Headers, responseCode: Int) {
                    swipeGalleryLayout.isRefreshing = false
                }
            })
    }

    /**
     * handle adapter for gallery list
     */
    private fun initGalleryAdapter() {
            // The listener supplies the count, view type, holder creation and binding, and every
            // call reads imageList as it is at that moment.
            adapter = CustomAdapter(object : CustomAdapter.AdapterListener {
                override fun getItemCount(): Int {
                    return imageList.size
                }

                // Filtering has no effect on the gallery.
                override fun filterData(query: String) {}
                override fun getItemViewType(position: Int): Int {
                    // Every row uses the same single view type.
                    return 0
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.gallery_item, parent, false)
                    return GalleryItemViewHolder(view)
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val viewHolder = holder as GalleryItemViewHolder
                    // Glide loads each image string into the row, cropped to fill it, and shows
                    // the app icon until the image arrives.
                    Glide.with(this@HomeActivty)
                        .load(imageList.get(position))
                        .centerCrop()
                        .placeholder(R.drawable.app_icon)
                        .into(viewHolder.imgGallery)
                    // Example: binding 3 after lastPosition 2 plays up_from_bottom, and scrolling
                    // back to bind 1 after 3 plays down_from_top. A row rebound at the same
                    // position also gets down_from_top, because the comparison is strict.
                    val animation = AnimationUtils.loadAnimation(this@HomeActivty, if (position > lastPosition) R.anim.up_from_bottom else R.anim.down_from_top)
                    viewHolder.itemView.startAnimation(animation)
                    lastPosition = position
                }
                }

            )
            recyclerGallery.adapter = adapter
    }
    /**
     * side menu listener
     * @param view
     * @param position
     */
    override fun onDrawerItemSelected(view: View, position: Int) {
        displayView(position)
    }
    /**
     * handle side menu selection
     */
    @SuppressLint("WrongConstant")
    private fun displayView(position: Int) {
        // Positions other than 1 and 2 do nothing.
        when (position) {
            // first item: nothing to do
            0 -> {
            }
            1 -> startActivity(Intent(this@HomeActivty,BookServiceActivity::class.java))
            2 -> logoutDialog()
        }
    }
    private fun logoutDialog(){
        AlertDialog.Builder(this)
            .setTitle("Alert")
            .setMessage("Do you want to Logout")
            .setCancelable(false)
            .setPositiveButton("ok", object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    // Stored user data is cleared before the login screen opens, and finish
                    // removes this screen so Back does not return to it.
                    Constant.clearUserData(this@HomeActivty)
                    var intent =  Intent(this@HomeActivty,LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
            .setNegativeButton("cancel", object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                }
            })
            .show()
    }

    /**
     * The dialog cannot be closed with Back or an outside tap, so the user must choose update now
     * or cancel.
     */
    fun showUpdateDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.app_name))
        alertDialogBuilder.setMessage(getString(R.string.update_message))
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(R.string.update_now,
            DialogInterface.OnClickListener { dialog, which ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
                dialog.cancel()
            })

        alertDialogBuilder.setNegativeButton(R.string.cancel,
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        alertDialogBuilder.show()
    }

}
