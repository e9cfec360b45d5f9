/*
 * Robolectric tests of RealMockReaderUI through real views. The floater logo is looked up on
 * whichever activity is resumed. A tap opens a dialog whose RecyclerView rows are read and clicked
 * by their shown text, with dividers reading as ----. Reader effects are checked through the
 * provider's Cardreaders and swipe bus, and helpers idle the main looper after each touch so
 * posted work finishes before assertions.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnCardPresenceChanged
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnContactlessEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnEmvAuthRequest
import com.squareup.cardreaders.Cardreader
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.authorization.AuthorizationState
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.RealMockReaderProvider
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RealMockReaderUITest {
  private val application = RuntimeEnvironment.getApplication()
  private val provider = RealMockReaderProvider(application, "2.0.1")
  private val authorization = AuthorizationManager().apply { authorizationState = AuthorizationState(true) }
  private val ui = RealMockReaderUI(application, object : ReaderManager {}, authorization)

  private fun resumedActivity() = Robolectric.buildActivity(Activity::class.java).setup()
  private fun Activity.floater(): View? = findViewById(R.id.floater_logo)
  /**
   * Null until some dialog has been shown, which tapOpensTheMenuOnlyWhenAuthorized relies on.
   */
  private fun menu() = ShadowDialog.getLatestDialog()
  private fun rows() = menu().menuRows().map { it.rowText }
  /**
   * Clicks the first row with exactly that text; throws NoSuchElementException if none is shown.
   */
  private fun select(text: String) = menu().menuRows().first { it.rowText == text }.performClick()

  private fun touch(view: View, action: Int, x: Float, y: Float) {
    // Times and meta state are 0; only the action and coordinates matter to these tests.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun openMenu(activity: Activity): List<String> {
    activity.floater()!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return rows()
  }

  /**
   * The floater lives on the resumed activity only while the UI is shown. It appears on an
   * activity already resumed when show is called, and leaves an activity when that activity
   * pauses. It moves to the next resumed one. Both hide and clear remove it and keep it off new
   * activities.
   */
  @Test fun floaterFollowsTheResumedActivity() {
    val first = resumedActivity()
    assertNull(first.get().floater())
    ui.show()
    assertNotNull(first.get().floater())
    first.pause()
    assertNull(first.get().floater())
    val second = resumedActivity()
    assertNotNull(second.get().floater())
    ui.hide()
    assertNull(second.get().floater())
    assertNull(resumedActivity().get().floater())
    ui.show()
    ui.clear()
    assertNull(resumedActivity().get().floater())
  }

  /**
   * A drag from (200, 200) to (50, 100) moves the floater by (-150, -100) and opens no menu. After
   * a change of activity the floater is restored within half a pixel, and a down and up at one
   * point counts as a tap.
   */
  @Test fun dragMovesTheFloaterAndATouchIsATap() {
    ui.show()
    val activity = resumedActivity()
    val logo = activity.get().floater()!!
    val floater = logo.parent as View
    val start = floater.x to floater.y
    touch(logo, MotionEvent.ACTION_DOWN, 200f, 200f)
    touch(logo, MotionEvent.ACTION_MOVE, 230f, 230f)
    // A 30 px move each way does not yet move the floater.
    assertEquals(start, floater.x to floater.y)
    touch(logo, MotionEvent.ACTION_MOVE, 50f, 100f)
    touch(logo, MotionEvent.ACTION_UP, 50f, 100f)
    val moved = floater.x to floater.y
    assertEquals(start.first - 150f to start.second - 100f, moved)
    assertNull(menu())

    activity.pause()
    val next = resumedActivity().get().floater()!!
    val restored = next.parent as View
    // The half-pixel tolerance allows for rounding when the position is restored on the new
    // activity.
    assertEquals(moved.first, restored.x, 0.5f)
    assertEquals(moved.second, restored.y, 0.5f)
    touch(next, MotionEvent.ACTION_DOWN, 10f, 10f)
    touch(next, MotionEvent.ACTION_UP, 10f, 10f)
    assertTrue(menu().isShowing)
  }

  /**
   * When unauthorized, a tap shows the cant_show_menu toast and no dialog. Once authorized, the
   * same floater opens the main menu with both readers disconnected.
   */
  @Test fun tapOpensTheMenuOnlyWhenAuthorized() {
    ui.show()
    authorization.authorizationState = AuthorizationState(false)
    val activity = resumedActivity().get()
    activity.floater()!!.performClick()
    assertNull(menu())
    assertEquals(application.getString(R.string.mpsdk_cant_show_menu), ShadowToast.getTextOfLatestToast())

    authorization.authorizationState = AuthorizationState(true)
    val expected = listOf(
      "Connect magstripe reader", "----", "Connect contactless & chip reader", "----",
      "Payment details", "Card brand", "----", "Payment behavior"
    )
    assertEquals(expected, openMenu(activity))
  }

  /**
   * The floater's activated state follows whether successful swipes have a subscriber. Each row
   * click acts on a reader and returns to the main page, whose rows then show the new reader
   * state.
   */
  @Test fun menuRowsDriveTheReaders() {
    ui.show()
    val activity = resumedActivity().get()
    assertFalse(activity.floater()!!.isActivated)
    val swipes = provider.provideSwipeBus().DANGERdoNotUseDirectly().successfulSwipes().test()
    assertTrue(activity.floater()!!.isActivated)
    openMenu(activity)
    select("Connect magstripe reader")
    assertEquals(listOf("Swipe card", "Disconnect magstripe reader"), rows().take(2))
    select("Swipe card")
    // The default selections give a Visa card with Success.
    assertEquals("visa-card-ok", String(Base64.getDecoder().decode(swipes.values().single().emvCard.trackData)))
    select("Disconnect magstripe reader")
    assertEquals("Connect magstripe reader", rows().first())

    select("Connect contactless & chip reader")
    val reader = provider.provideCardreaders().cardreadersState.blockingFirst().allCardreaders.single()
    val messages = (reader as Cardreader.Connected.ConnectedSmart).messages.test()
    // Rows 2 to 4 come after the magstripe row and its divider.
    assertEquals(listOf("Insert card", "Tap card", "Disconnect contactless & chip reader"), rows().subList(2, 5))
    select("Insert card")
    assertEquals("Remove card", rows()[2])
    select("Remove card")
    select("Tap card")
    select("Disconnect contactless & chip reader")
    assertEquals("Connect contactless & chip reader", rows()[2])
    // Insert gives a presence change and an auth request, remove gives a presence change, and tap
    // gives a contactless auth request; disconnect adds no message.
    val kinds = messages.values().map { it::class }
    assertEquals(
      listOf(OnCardPresenceChanged::class, OnEmvAuthRequest::class, OnCardPresenceChanged::class, OnContactlessEmvAuthRequest::class),
      kinds
    )
  }

  /**
   * The brand page lists ten rows with only Visa marked. Choosing JCB and then Declined makes the
   * next swipe jcb-card-declined. Back on a submenu is consumed and returns to the main page. Back
   * on the main page closes the dialog, and a later tap opens the menu again.
   */
  @Test fun cardBrandAndBehaviorChangeTheNextCard() {
    ui.show()
    val swipes = provider.provideSwipeBus().DANGERdoNotUseDirectly().successfulSwipes().test()
    val activity = resumedActivity().get()
    openMenu(activity)
    select("Card brand")
    val brands = menu().menuRows()
    assertEquals(10, brands.size)
    // A selected row is told apart by its icon being visible.
    val marked = brands.filter { it.findViewById<View>(R.id.mpsdk_menu_item_icon).visibility == View.VISIBLE }
    assertEquals(listOf("Visa"), marked.map { it.rowText })
    select("JCB")
    select("Payment behavior")
    assertEquals(listOf("Success", "Declined", "Expired", "Bad swipe"), rows())
    select("Declined")
    select("Connect magstripe reader")
    select("Swipe card")
    assertEquals("jcb-card-declined", String(Base64.getDecoder().decode(swipes.values().single().emvCard.trackData)))

    select("Card brand")
    val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
    // Returns true because back on a submenu is handled by leaving it.
    assertTrue(menu().dispatchKeyEvent(back))
    assertEquals("Swipe card", rows().first())
    menu().dispatchKeyEvent(back)
    // On the main page the key down is not consumed, so the Dialog's default back handling
    // dismisses it on the matching key up; idling lets the dismissal finish.
    menu().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse(menu().isShowing)
    assertNotEquals(emptyList<String>(), openMenu(activity))
  }
}
