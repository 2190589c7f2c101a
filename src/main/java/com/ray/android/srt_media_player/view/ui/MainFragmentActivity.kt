/*
 * Hosts the app's view pager in a full-screen, keep-screen-on window and handles runtime
 * permissions, an interstitial ad and the media lifecycle around it. onCreate sets the window
 * flags and asks for any missing storage and location permissions. It then obtains
 * SharedViewModel, which wires the pager and later reports the current page and the media view
 * model. A boolean permission flag, saved across recreation, stops the request from repeating once
 * an answer arrives. The Audience Network interstitial is loaded at start-up and shown as soon as
 * it loads, while pause and destroy pause or release the player through the shared view model.
 */
package com.ray.android.srt_media_player.view.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.ray.android.srt_media_player.R
import com.ray.android.srt_media_player.view.ui.common.FragmentType
import app.task.BackPressedListener
import app.ui.adapter.SubtitlePagerAdapter
import app.viewmodel.SharedViewModel

class MainFragmentActivity : FragmentActivity() {
    private lateinit var mFragmentAdapter: SubtitlePagerAdapter
    private lateinit var mViewPager: ViewPager
    /**
     * Obtained in onCreate from ViewModelProvider, so it is scoped to this activity and survives
     * configuration changes; it is used for pager setup, page tracking and media control.
     */
    private lateinit var mSharedVM: SharedViewModel
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Identifies this activity's permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private val permissionRequestCode = 101
    /**
     * Gate for requestStoragePermissions; restored in onCreate and written in onSaveInstanceState
     * under the same key.
     */
    private var permissionGranted: Boolean = false
    private val logTag = MainFragmentActivity::class.java.simpleName
    /**
     * Page index compared with SharedViewModel.getCurrentPage in onBackPressed to decide how a
     * back press is routed.
     */
    private val subtitlePage = 2

    private fun loadInterstitialAd(){
        // Creates a new ad object on each call, with the placement id taken from string resources;
        // onDestroy destroys whichever instance this field holds last.
        interstitialAd = InterstitialAd(this, getString(R.string.fb_interstital_placement_id))
        val interstitialAdListener = object : InterstitialAdListener{
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
                Log.e(logTag, "Interstitial ad displayed.")
            }
            override fun onInterstitialDismissed(ad: Ad?) {

                // Interstitial dismissed callback
                Log.e(logTag, "Interstitial ad dismissed.")
            }

            override fun onError(ad: Ad, adError: AdError) {

                // Ad error callback
                Log.d(logTag, "Under onError: ${adError.errorMessage}")
            }

            override fun onAdLoaded(ad: Ad) {

                // Interstitial ad is loaded and ready to be displayed
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!")
                // Show the ad
                interstitialAd.show()
            }

            override fun onAdClicked(ad: Ad) {

                // Ad clicked callback
                Log.d(logTag, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.d(logTag, "Interstitial ad impression logged!")

                // Ad impression logged callback
            }
        }

        val loadAdConfig = interstitialAd.buildLoadAdConfig()
            .withAdListener(interstitialAdListener)
            .build()
        // Loading is asynchronous; results arrive through the listener above, which is attached
        // through the load config rather than set on the ad.
        interstitialAd.loadAd(loadAdConfig)
    }

    private fun markPermissionGranted(){
        permissionGranted = true
    }

    /**
     * Builds the list of missing permissions and asks only for those; for example, if only
     * READ_EXTERNAL_STORAGE is held, the request carries WRITE_EXTERNAL_STORAGE,
     * ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
     */
    private fun requestStoragePermissions(mainFragmentActivity: Activity) {
        if (permissionGranted){
            return
        }
        val permissionList = mutableListOf<String>()

        val permissionCheckResultForWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(
                mainFragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val permissionCheckResultForREAD_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(
            mainFragmentActivity, Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val permissionCheckResultForFINE_LOCATION = ContextCompat.checkSelfPermission(
            mainFragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION
        )

        val permissionCheckResultForCOARSE_LOCATION = ContextCompat.checkSelfPermission(
            mainFragmentActivity, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (permissionCheckResultForWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED){
            // no permission
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (permissionCheckResultForREAD_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED){
            // no permission
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (permissionCheckResultForFINE_LOCATION != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (permissionCheckResultForCOARSE_LOCATION != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // No dialog is started when all four permissions are already held, so
        // onRequestPermissionsResult is not called and the flag stays false.
        if (permissionList.isNotEmpty()){
            ActivityCompat.requestPermissions(
                mainFragmentActivity,
                permissionList.toTypedArray(),
                permissionRequestCode
            )
        }
    }

    private fun initAudienceNetwork(){
        // The SDK is initialized before the first ad load.
        AudienceNetworkAds.initialize(this)
        AudienceNetworkAds.isInAdsProcess(this)
        loadInterstitialAd()
    }

    private fun initViewPager(){
        // Built on supportFragmentManager, so the pager's fragments are managed by this activity.
        mFragmentAdapter = SubtitlePagerAdapter(supportFragmentManager)
        mViewPager = findViewById(R.id.container_viewpager)
        setupViewPager(mViewPager, mFragmentAdapter)
    }

    /**
     * Runs from both onCreate and onResume, so the permission request repeats on every resume
     * until the request has been answered.
     */
    fun applyWindowFlags(){

        Log.d(logTag, "MainActivity screenLayoutHandler() is called")
        window?.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!permissionGranted){
            requestStoragePermissions(this)
        }
    }

    fun setupViewPager(viewPager: ViewPager, adapter: SubtitlePagerAdapter) {
        Log.d(logTag, "MainActivity setupViewPager() is called")
        mSharedVM.setupViewPager(viewPager, adapter)
    }

    override fun onBackPressed() {
        // Looks up the fragment attached under the pager's container id, which is checked for
        // BackPressedListener below.
        val fragmentInstance = supportFragmentManager.findFragmentById(
            R.id.container_viewpager
        )
        // Default back behaviour applies on every page except subtitlePage. On that page, the
        // back press goes to the fragment and then back to the MEDIAPLAYER fragment.
        if (mSharedVM.getCurrentPage() != subtitlePage){
            super.onBackPressed()
        }
        else{
            // If the fragment does not implement BackPressedListener, a back press on the subtitle
            // page does nothing.
            val backPressedListener = fragmentInstance as? BackPressedListener
            backPressedListener?.let {
                backPressedListener.onBackPressed()
                mSharedVM.changeFragment(FragmentType.MEDIAPLAYER)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowFlags()
        requestStoragePermissions(this)
        setContentView(R.layout.viewpager_activity)
        // Must be assigned before initViewPager, because setupViewPager calls into mSharedVM.
        mSharedVM = ViewModelProvider(this).get(SharedViewModel::class.java)
        // Restores the flag after recreation, so later resumes skip the request once it has been
        // answered.
        if (savedInstanceState != null){
            permissionGranted = savedInstanceState.getBoolean("permissionGranted")

        }
        initViewPager()
        initAudienceNetwork()
        // setTurnScreenOn exists only from API 27 (O_MR1), hence the version check here and in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
        }

    }

    override fun onDestroy() {
        Log.d(logTag, "OnDestroy is called")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(false)
        }
        // Releases the ad created in loadInterstitialAd; the player is released through the media
        // view model only if SharedViewModel currently returns one.
        interstitialAd.destroy()
        mSharedVM.getMediaVM()?.releasePlayer()
        super.onDestroy()


    }


    override fun onPause() {
        Log.d(logTag, "MainFragmentActivity-OnPause() is called")

        // Playback is paused whenever the activity leaves the foreground; a null media view model
        // is skipped.
        mSharedVM.getMediaVM()?.pause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode){
            // Any answer, granted or denied, sets the flag: asking again on each resume would
            // loop for as long as the user denies. Empty results are a cancelled request.
            if (grantResults.isNotEmpty()){
                markPermissionGranted()
            }
        }
    }

    override fun onResume() {
        applyWindowFlags()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate.
        outState.putBoolean("permissionGranted", permissionGranted)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive sticky mode is reapplied on every focus change, since the system can clear
        // these visibility flags while the bars are shown.
        val decorView: View = window.decorView
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

}
