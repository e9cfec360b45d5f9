/*
 * Plays the host's part in the sandbox and prints what it sees. It builds the provider and takes
 * its Cardreaders and swipe bus. It subscribes to successful swipes as a waiting payment would,
 * authorizes, and shows the floating UI. It then taps the floater on a fresh activity and prints
 * the menu rows.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.app.Activity
import android.os.Looper
import android.view.View
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.authorization.AuthorizationState
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.RealMockReaderProvider
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Does the host SDK's part in sandbox mode, with Robolectric as Android: run it with
 * `mvn -q test -Dtest=MockReaderExample`.
 */
@RunWith(RobolectricTestRunner::class)
class MockReaderExample {
  @Test fun run() {
    val application = RuntimeEnvironment.getApplication()
    val provider = RealMockReaderProvider(application, "2.0.1")
    val cardreaders = provider.provideCardreaders()
    println("Host took ${cardreaders.javaClass.simpleName} and ${provider.provideSwipeBus().javaClass.simpleName}")
    // A payment waiting for a card listens for swipes.
    provider.provideSwipeBus().DANGERdoNotUseDirectly().successfulSwipes().subscribe()
    val authorizationManager = AuthorizationManager()
    authorizationManager.authorizationState = AuthorizationState(isAuthorized = true)

    // show is called before any activity exists; the floater is attached once the activity below
    // resumes.
    RealMockReaderUI(application, object : ReaderManager {}, authorizationManager).show()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val floater = activity.findViewById<View>(R.id.floater_logo)
    // The floater reads as activated here because successful swipes already have a subscriber.
    println("Floater on the activity: ${floater != null}; activated: ${floater.isActivated}")

    floater.performClick()
    // Idling the main looper runs the work the click posted, so the dialog exists before it is
    // read.
    shadowOf(Looper.getMainLooper()).idle()
    println("Menu after one tap:")
    // With both readers disconnected this prints the two connect rows, the dividers and the
    // payment details rows.
    ShadowDialog.getLatestDialog().menuRows().forEach { println("  ${it.rowText}") }
  }
}
