/*
 * Attaches a floating mock-reader view to whichever activity is resumed, using activity lifecycle
 * callbacks registered at construction. show() and hide() switch an enabled flag. While the flag
 * is on, each resume adds a newly created view to the activity's content root and each pause
 * removes it, so the view follows the foreground activity. One FloatingViewModel, built from the
 * reader managers, is shared by every view created, and clear() unregisters the callbacks and
 * clears that model.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.MockReaderManager

/**
 * A floating mock reader UI.
 *
 * This implementation will listen for activity lifecycle events so it can add and remove the
 * floating view from the activity that is currently displayed.
 */
class RealMockReaderUI(
    private val application: Application,
    readerManager: ReaderManager,
    val authorizationManager: AuthorizationManager,
    private var viewCreator: ((Activity) -> View)? = null
) : Application.ActivityLifecycleCallbacks {

    private val model = FloatingViewModel(
        readerManager, authorizationManager,
        MockReaderManager.getContactlessAndChipReaderManager(),
        MockReaderManager.getMagstripeReaderManager()
    )
    private var floatingView: View? = null
    private var floaterUiEnabled = false
    private var currentActivity: Activity? = null

    init {
        if (viewCreator == null) {
            // The default creator builds a FloatingView on the shared model; a creator passed in
            // replaces it.
            viewCreator = { activity -> FloatingView(activity, model) }
        }
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        showFloater()
    }

    override fun onActivityPaused(activity: Activity) {
        hideFloater()
        currentActivity = null
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    private fun showFloater() {
        // Checking floatingView stops a repeated call from adding a second view; with no resumed
        // activity, the view is added at the next resume.
        if (!floaterUiEnabled || floatingView != null) return
        val activity = currentActivity ?: return
        floatingView = viewCreator!!(activity)
        activity.root.addView(floatingView)
    }

    private fun hideFloater() {
        // While disabled no view was added, so pausing has nothing to remove.
        if (!floaterUiEnabled) return
        val activity = currentActivity ?: return
        val viewToRemove = floatingView ?: return
        activity.root.removeView(viewToRemove)
        floatingView = null
    }

    /** Shows the floating view. */
    fun show() {
        if (floaterUiEnabled) return
        floaterUiEnabled = true
        showFloater()
    }

    /** Hides the floating view. */
    fun hide() {
        if (!floaterUiEnabled) return
        hideFloater()
        // The flag is cleared only after hideFloater, which returns early when disabled; swapping
        // these lines would leave the view attached.
        floaterUiEnabled = false
    }

    /** Unregisters and clears any dependencies of this UI. */
    fun clear() {
        application.unregisterActivityLifecycleCallbacks(this)
        model.clear()
    }

    private val Activity.root: ViewGroup get() = findViewById(android.R.id.content)

}
