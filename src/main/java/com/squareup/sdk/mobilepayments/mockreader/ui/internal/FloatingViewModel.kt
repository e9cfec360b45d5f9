/*
 * Holds the state of the floating mock reader and its menu, and turns menu choices into calls on
 * the magstripe and contactless-and-chip reader managers. The page on show lives in a
 * BehaviorRelay, and menuItems maps each emitted page to its rows. The main page is rebuilt from
 * the shared MockReader objects' states every time the relay emits. Picking a row does one of
 * three things: it switches page, records the brand or behavior for the next mock card, or drives
 * a reader. It then goes back to the main page so the rows show the new reader state.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardBehavior
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import com.squareup.sdk.mobilepayments.payment.Card
import io.reactivex.Observable

/** State and actions of the floating mock reader and its menu. */
internal class FloatingViewModel(
  private val readerManager: ReaderManager,
  private val authorizationManager: AuthorizationManager,
  private val contactlessAndChipReaderManager: ContactlessAndChipReaderManager,
  private val magstripeReaderManager: MagstripeReaderManager
) {
  /** A position as fractions of the screen's width and height. */
  data class PercentPosition(val x: Float, val y: Float)

  /**
   * The page on show; CARD_BRAND and PAYMENT_BEHAVIOR are submenus reached from rows of the main
   * page.
   */
  private enum class Menu { MAIN, CARD_BRAND, PAYMENT_BEHAVIOR }

  /**
   * Public and mutable; the default puts the floater at 75% of the screen width and 50% of its
   * height.
   */
  var floaterPosition = PercentPosition(0.75f, 0.5f)

  /**
   * Starts false and replays its latest value to each new subscriber, so isActivated gives a value
   * at once.
   */
  private val inPayment = BehaviorRelay.createDefault(false)
  /**
   * Starts on MAIN; each accept, even of the page already shown, makes menuItems emit a freshly
   * built list.
   */
  private val menu = BehaviorRelay.createDefault(Menu.MAIN)
  /**
   * Together with selectedBehavior, this sets the card built for each swipe, insert or tap; it
   * stays Visa with Success until a submenu row changes it.
   */
  private var selectedBrand = Card.Brand.VISA
  private var selectedBehavior: MockCardBehavior = MockCardBehavior.Success

  init {
    // Registered once per view model; the manager reports the current value and then every change,
    // so the relay mirrors the wait for a swipe from construction on.
    magstripeReaderManager.addInPaymentCallback { inPayment.accept(it) }
  }

  /** Emits whether a payment is waiting for a swipe. */
  fun isActivated(): Observable<Boolean> = inPayment

  /**
   * Read anew on every access, so a change of authorization applies to the next tap with no
   * subscription needed.
   */
  val canShowMenu: Boolean
    get() = authorizationManager.authorizationState.isAuthorized

  /**
   * Submenu rows follow the order of BRANDS or BEHAVIORS, and only the row equal to the current
   * selection is marked; e.g. after JCB is chosen, the brand page has ten rows with only JCB
   * selected.
   */
  val menuItems: Observable<List<FloatingMenuItem>> = menu.map { menu ->
    when (menu) {
      Menu.MAIN -> mainMenu()
      Menu.CARD_BRAND -> BRANDS.map { (brand, textId) ->
        FloatingMenuItem.SelectableItem(textId, brand == selectedBrand)
      }
      Menu.PAYMENT_BEHAVIOR -> BEHAVIORS.map { (behavior, textId) ->
        FloatingMenuItem.SelectableItem(textId, behavior == selectedBehavior)
      }
    }
  }

  /**
   * Reads the shared reader objects at call time. A connected magstripe reader offers swipe and
   * disconnect; otherwise it offers connect. A connected contactless reader offers insert or
   * remove, depending on cardInserted, then tap and disconnect; any other state, READY_TO_PAIR
   * included, offers connect. Dividers separate the groups.
   */
  private fun mainMenu(): List<FloatingMenuItem> {
    val items = mutableListOf<FloatingMenuItem>()
    if (MockReader.MagstripeReader.state == MagstripeState.CONNECTED) {
      items += FloatingMenuItem.Item(R.string.mpsdk_swipe_card, R.drawable.mpsdk_ic_swipe)
      items += FloatingMenuItem.Item(R.string.mpsdk_disconnect_magstripe, R.drawable.mpsdk_ic_disconnect)
    } else {
      items += FloatingMenuItem.Item(R.string.mpsdk_connect_magstripe, R.drawable.mpsdk_ic_connect)
    }
    items += FloatingMenuItem.Divider
    val chipReader = MockReader.ContactlessAndChipReader
    if (chipReader.state == ContactlessState.CONNECTED) {
      items += if (chipReader.cardInserted) {
        FloatingMenuItem.Item(R.string.mpsdk_remove_card, R.drawable.mpsdk_ic_remove)
      } else {
        FloatingMenuItem.Item(R.string.mpsdk_insert_card, R.drawable.mpsdk_ic_insert)
      }
      items += FloatingMenuItem.Item(R.string.mpsdk_tap_card, R.drawable.mpsdk_ic_tap)
      items += FloatingMenuItem.Item(R.string.mpsdk_disconnect_contactless, R.drawable.mpsdk_ic_disconnect)
    } else {
      items += FloatingMenuItem.Item(R.string.mpsdk_connect_contactless, R.drawable.mpsdk_ic_connect)
    }
    items += FloatingMenuItem.Divider
    PaymentDetailsMenuItems(items)
    return items
  }

  /**
   * The card is built before dispatch from the current selections, so an earlier brand or behavior
   * choice applies to the next swipe, insert or tap. Submenu openers return right after switching
   * page. Header, Divider and any other row return without touching the page.
   */
  fun onItemSelected(item: FloatingMenuItem) {
    val magstripe = MockReader.MagstripeReader
    val chip = MockReader.ContactlessAndChipReader
    val card = MockCard(selectedBrand, selectedBehavior)
    when (item) {
      FloatingMenuItem.PreviewSelectedItem.CardBrand -> return menu.accept(Menu.CARD_BRAND)
      FloatingMenuItem.PreviewSelectedItem.PaymentBehavior -> return menu.accept(Menu.PAYMENT_BEHAVIOR)
      is FloatingMenuItem.SelectableItem -> if (menu.value == Menu.CARD_BRAND) {
        selectedBrand = BRANDS.first { it.second == item.textId }.first
      } else {
        selectedBehavior = BEHAVIORS.first { it.second == item.textId }.first
      }
      is FloatingMenuItem.Item -> when (item.textId) {
        R.string.mpsdk_connect_magstripe -> magstripeReaderManager.connect(magstripe)
        R.string.mpsdk_swipe_card -> magstripeReaderManager.swipe(magstripe, card)
        R.string.mpsdk_disconnect_magstripe -> magstripeReaderManager.disconnect(magstripe)
        R.string.mpsdk_connect_contactless -> contactlessAndChipReaderManager.connect(chip)
        R.string.mpsdk_insert_card -> contactlessAndChipReaderManager.insert(chip, card)
        R.string.mpsdk_remove_card -> contactlessAndChipReaderManager.removeInsertedCard(chip)
        R.string.mpsdk_tap_card -> contactlessAndChipReaderManager.tap(chip, card)
        R.string.mpsdk_disconnect_contactless -> contactlessAndChipReaderManager.disconnect(chip)
      }
      else -> return
    }
    // Accepting MAIN again rebuilds the main page after a reader action even when it is already on
    // show; after a submenu choice it also leaves the submenu.
    menu.accept(Menu.MAIN)
  }

  /** Leaves a submenu and returns true; in the main menu returns false. */
  fun onBackPressed(): Boolean {
    if (menu.value == Menu.MAIN) return false
    menu.accept(Menu.MAIN)
    return true
  }

  /**
   * Unlike onBackPressed, this also emits when the main page is already on show, which rebuilds
   * its rows.
   */
  fun resetMenu() {
    menu.accept(Menu.MAIN)
  }

  /**
   * Clears the contactless-and-chip manager and then the magstripe manager; the page and the card
   * selections are left unchanged.
   */
  fun clear() {
    contactlessAndChipReaderManager.clear()
    magstripeReaderManager.clear()
  }

  private companion object {
    /**
     * The order here is the row order of the submenus, and text ids must be unique within each
     * list, because a picked row is mapped back by its text id; BRANDS has ten entries and
     * BEHAVIORS four.
     */
    val BRANDS = listOf(
      Card.Brand.VISA to R.string.mpsdk_brand_visa,
      Card.Brand.MASTERCARD to R.string.mpsdk_brand_mastercard,
      Card.Brand.AMERICAN_EXPRESS to R.string.mpsdk_brand_american_express,
      Card.Brand.DISCOVER to R.string.mpsdk_brand_discover,
      Card.Brand.DISCOVER_DINERS to R.string.mpsdk_brand_discover_diners,
      Card.Brand.JCB to R.string.mpsdk_brand_jcb,
      Card.Brand.CHINA_UNIONPAY to R.string.mpsdk_brand_china_unionpay,
      Card.Brand.SQUARE_GIFT_CARD to R.string.mpsdk_brand_gift_card,
      Card.Brand.INTERAC to R.string.mpsdk_brand_interac,
      Card.Brand.SQUARE_CAPITAL_CARD to R.string.mpsdk_brand_capital_card
    )
    val BEHAVIORS = listOf(
      MockCardBehavior.Success to R.string.mpsdk_behavior_success,
      MockCardBehavior.Failure.CardDeclined to R.string.mpsdk_behavior_declined,
      MockCardBehavior.Failure.CardExpired to R.string.mpsdk_behavior_expired,
      MockCardBehavior.Failure.BadSwipe to R.string.mpsdk_behavior_bad_swipe
    )
  }
}
