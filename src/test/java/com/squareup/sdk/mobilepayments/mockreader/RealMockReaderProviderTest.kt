/*
 * Robolectric tests of the mock environment that RealMockReaderProvider builds. The tests drive
 * the manager calls the floating menu makes and check what the host side sees. Connections appear
 * in cardreadersState, swipes come out of the swipe bus, and inserts and taps come out as messages
 * of a ConnectedSmart reader. A TestScheduler replaces RxJava's computation scheduler, so scan
 * timing advances only by hand, and the hook is reset after each test.
 */
package com.squareup.sdk.mobilepayments.mockreader

import com.squareup.btscan.BtOperationResult
import com.squareup.cardreader.CardBrand
import com.squareup.cardreader.PaymentFeatureMessage.CancelPayment
import com.squareup.cardreader.PaymentFeatureMessage.ProcessARPC
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnCardPresenceChanged
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnContactlessEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnPaymentComplete
import com.squareup.cardreader.PaymentFeatureOutput.PaymentFeatureResult
import com.squareup.cardreader.PaymentFeatureOutput.PaymentResult
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderAdded
import com.squareup.cardreaders.Cardreaders.InitializationStatus.INITIALIZED
import com.squareup.cardreaders.PairingState
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardBehavior
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader.ContactlessAndChipReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader.MagstripeReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult
import com.squareup.sdk.mobilepayments.payment.Card
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.Base64
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealMockReaderProviderTest {
  /**
   * Installed while the fields initialize, before the provider is built, so computation-scheduler
   * timers in the environment move only when advanceTimeBy is called.
   */
  private val scheduler = TestScheduler().also { s -> RxJavaPlugins.setComputationSchedulerHandler { s } }
  /**
   * The provider is created before the managers are fetched below; NoProviderTest shows both
   * getters throw IllegalStateException when no provider has been made.
   */
  private val provider = RealMockReaderProvider(RuntimeEnvironment.getApplication(), "2.0.1")
  private val cardreaders = provider.provideCardreaders()
  private val magstripe = MockReaderManager.getMagstripeReaderManager()
  private val chip = MockReaderManager.getContactlessAndChipReaderManager()

  /**
   * Removes the scheduler hook so it does not carry into later tests.
   */
  @After fun resetRx() = RxJavaPlugins.reset()

  /**
   * Takes the first state the stream gives, which these tests treat as the current set of
   * connected readers.
   */
  private fun connectedReaders() = cardreaders.cardreadersState.blockingFirst().allCardreaders

  /**
   * Repeat calls on the one provider return the same objects, and a second provider is refused
   * with IllegalStateException even with a different version string.
   */
  @Test fun providerHandsOutOneEnvironment() {
    assertSame(cardreaders, provider.provideCardreaders())
    assertSame(provider.provideSwipeBus(), provider.provideSwipeBus())
    assertSame(magstripe, MockReaderManager.getMagstripeReaderManager())
    assertThrows(IllegalStateException::class.java) {
      RealMockReaderProvider(RuntimeEnvironment.getApplication(), "2.0.0")
    }
  }

  /**
   * Connecting emits a state with the CardreaderAdded reason and exactly one ConnectedMagstripe. A
   * second connect gives ReaderAlreadyConnected and adds nothing. Disconnecting twice gives
   * Success and then NoSuchReaderFound.
   */
  @Test fun magstripeReaderConnectsAndDisconnects() {
    val states = cardreaders.cardreadersState.test()
    assertEquals(MockReaderPairingResult.Success, magstripe.connect(MagstripeReader))
    assertTrue(states.values().last().updateReason is CardreaderAdded)
    assertTrue(connectedReaders().single() is Cardreader.Connected.ConnectedMagstripe)
    assertEquals(MagstripeState.CONNECTED, MagstripeReader.state)
    assertEquals(MockReaderPairingResult.Failure.ReaderAlreadyConnected, magstripe.connect(MagstripeReader))

    assertEquals(MockReaderPairingResult.Success, magstripe.disconnect(MagstripeReader))
    assertTrue(connectedReaders().isEmpty())
    assertEquals(MagstripeState.DISCONNECTED, MagstripeReader.state)
    assertEquals(MockReaderPairingResult.Failure.NoSuchReaderFound, magstripe.disconnect(MagstripeReader))
  }

  /**
   * One swipe per behavior: Success, CardDeclined and CardExpired all arrive as successful swipes,
   * and only BadSwipe arrives as a failed swipe. For example, CHINA_UNIONPAY with CardDeclined has
   * track text union-pay-card-declined and the brand UNION_PAY.
   */
  @Test fun swipesReachTheHostWithTheChosenCard() {
    val bus = provider.provideSwipeBus().DANGERdoNotUseDirectly()
    val inPayment = mutableListOf<Boolean>()
    magstripe.addInPaymentCallback { inPayment += it }
    val swipes = bus.successfulSwipes().test()
    val failures = bus.failedSwipes().test()
    val behaviors = listOf(
      MockCardBehavior.Success, MockCardBehavior.Failure.CardDeclined,
      MockCardBehavior.Failure.CardExpired, MockCardBehavior.Failure.BadSwipe
    )
    behaviors.forEach { magstripe.swipe(MagstripeReader, MockCard(Card.Brand.CHINA_UNIONPAY, it)) }

    // Track data is Base64 encoded, so it is decoded before comparing.
    val tracks = swipes.values().map { String(Base64.getDecoder().decode(it.emvCard.trackData)) }
    assertEquals(listOf("union-pay-card-ok", "union-pay-card-declined", "union-pay-card-expired"), tracks)
    assertTrue(swipes.values().all { it.emvCard.brand == shadow.com.squareup.Card.Brand.UNION_PAY })
    failures.assertValueCount(1)
    swipes.dispose()
    // The values are: false when the callback is added, true once successfulSwipes has a
    // subscriber, and false after that subscription is disposed; the swipes themselves do not
    // change it.
    assertEquals(listOf(false, true, false), inPayment)
  }

  /**
   * Six messages come out in order. Insert gives a presence change and an EMV auth request.
   * Answering with ProcessARPC completes the payment with the same card description. Removal gives
   * a presence change, a tap gives a contactless auth request, and CancelPayment is answered with
   * a Success result echoing the message.
   */
  @Test fun contactlessAndChipReaderPaysWithInsertedAndTappedCards() {
    assertEquals(MockReaderPairingResult.Success, chip.connect(ContactlessAndChipReader))
    assertEquals(ContactlessState.CONNECTED, ContactlessAndChipReader.state)
    val reader = connectedReaders().single() as Cardreader.Connected.ConnectedSmart
    val messages = reader.messages.test()

    chip.insert(ContactlessAndChipReader, MockCard(Card.Brand.VISA, MockCardBehavior.Success))
    assertTrue(ContactlessAndChipReader.cardInserted && reader.cardInserted)
    // Accepted because an auth request is pending; chipReaderRulesAndErrors shows the same message
    // throws before any card is inserted.
    reader.sendMessage(ProcessARPC(emptyList()))
    chip.removeInsertedCard(ContactlessAndChipReader)
    assertFalse(ContactlessAndChipReader.cardInserted || reader.cardInserted)
    chip.tap(ContactlessAndChipReader, MockCard(Card.Brand.JCB, MockCardBehavior.Failure.CardDeclined))
    reader.sendMessage(CancelPayment)

    // Destructuring expects at least six messages, taken in order; component6 below supplies the
    // sixth.
    val (inserted, auth, complete, removed, tap, cancel) = messages.values()
    assertEquals(OnCardPresenceChanged(true, false), inserted)
    auth as OnEmvAuthRequest
    assertEquals("visa-card-ok", String(auth.data.toByteArray()))
    // A Visa card with Success is described as VISA ending in 1111.
    assertEquals(CardBrand.VISA to "1111", auth.cardDescription.run { cardBrand to last4 })
    assertEquals(auth.cardDescription, (complete as OnPaymentComplete).cardDescription)
    assertEquals(OnCardPresenceChanged(false, false), removed)
    assertEquals("jcb-card-declined", String((tap as OnContactlessEmvAuthRequest).data.toByteArray()))
    assertEquals(PaymentFeatureResult(PaymentResult.Success, CancelPayment), cancel)

    assertEquals(MockReaderPairingResult.Success, chip.disconnect(ContactlessAndChipReader))
    assertEquals(ContactlessState.DISCONNECTED, ContactlessAndChipReader.state)
  }

  /**
   * Kotlin's List defines component1 to component5 only, so this extension lets destructuring take
   * a sixth element.
   */
  private operator fun <T> List<T>.component6() = this[5]

  /**
   * With no connected reader, insert and remove throw IllegalStateException, and insert carries a
   * fixed message. Once connected, a second insert and a tap while a card is in emit nothing:
   * after the Discover insert's two messages the count stays 2. Tapping with BadSwipe throws
   * IllegalArgumentException.
   */
  @Test fun chipReaderRulesAndErrors() {
    val insert = assertThrows(IllegalStateException::class.java) {
      chip.insert(ContactlessAndChipReader, MockCard(Card.Brand.VISA, MockCardBehavior.Success))
    }
    assertEquals("Cannot insert card with non-existent reader", insert.message)
    assertThrows(IllegalStateException::class.java) { chip.removeInsertedCard(ContactlessAndChipReader) }

    chip.connect(ContactlessAndChipReader)
    assertEquals(MockReaderPairingResult.Failure.ReaderAlreadyConnected, chip.connect(ContactlessAndChipReader))
    val reader = connectedReaders().single() as Cardreader.Connected.ConnectedSmart
    assertThrows(IllegalStateException::class.java) { reader.sendMessage(ProcessARPC(emptyList())) }
    val messages = reader.messages.test()
    chip.insert(ContactlessAndChipReader, MockCard(Card.Brand.DISCOVER, MockCardBehavior.Failure.CardExpired))
    chip.insert(ContactlessAndChipReader, MockCard(Card.Brand.VISA, MockCardBehavior.Success))
    chip.tap(ContactlessAndChipReader, MockCard(Card.Brand.VISA, MockCardBehavior.Success))
    assertEquals(2, messages.valueCount())
    // Index 1 is the first insert's auth request, which shows the Visa insert and tap that
    // followed were ignored.
    assertEquals("discover-card-expired", String((messages.values()[1] as OnEmvAuthRequest).data.toByteArray()))
    chip.removeInsertedCard(ContactlessAndChipReader)
    assertThrows(IllegalArgumentException::class.java) {
      chip.tap(ContactlessAndChipReader, MockCard(Card.Brand.VISA, MockCardBehavior.Failure.BadSwipe))
    }
    chip.disconnect(ContactlessAndChipReader)
    assertEquals(MockReaderPairingResult.Failure.NoSuchReaderFound, chip.disconnect(ContactlessAndChipReader))
  }

  /**
   * A HashSet filled before the insert still finds the reader afterwards, so its equality does not
   * follow the card state. Submitting CancelPayment through the messenger is answered at once with
   * a Success result.
   */
  @Test fun chipReaderKeepsItsIdentityAndAnswersSubmits() {
    chip.connect(ContactlessAndChipReader)
    val reader = connectedReaders().single() as MockReaderConnectedSmart
    val held = hashSetOf<Cardreader>(reader)
    chip.insert(ContactlessAndChipReader, MockCard(Card.Brand.VISA, MockCardBehavior.Success))
    assertTrue(reader in held)

    reader.mockReaderCardMessenger.submit(CancelPayment).test()
      .assertValue(PaymentFeatureResult(PaymentResult.Success, CancelPayment))
  }

  /**
   * After setDiscoverableReader puts the reader in READY_TO_PAIR, the host's scan finds it and
   * pairs. Forget and destroy then remove readers and mark the mock states DISCONNECTED, while
   * initialization still reads INITIALIZED.
   */
  @Test fun hostPairsWithTheDiscoverableReader() {
    chip.setDiscoverableReader(ContactlessAndChipReader)
    assertEquals(ContactlessState.READY_TO_PAIR, ContactlessAndChipReader.state)
    // The cast assumes the scan starts; its stream emits lists of found readers and is empty until
    // scheduler time moves.
    val scan = (cardreaders.discoverBleCardreaders(5000) as BtOperationResult.Success).value.test()
    scan.assertNoValues()
    scheduler.advanceTimeBy(2, TimeUnit.SECONDS)
    // Exactly one emission after 2 seconds of scheduler time, holding exactly one reader.
    val found = scan.values().single().single()
    // Seven seconds in total passes the 5000 ms scan length, so the scan completes.
    scheduler.advanceTimeBy(5, TimeUnit.SECONDS)
    scan.assertComplete()

    val pairing = cardreaders.connect(found) as BtOperationResult.Success
    pairing.value.test().assertValue(PairingState.Connected)
    assertEquals(ContactlessState.CONNECTED, ContactlessAndChipReader.state)
    // A second connect to a reader already paired gives AlreadyRunning rather than pairing again.
    assertEquals(BtOperationResult.Failed.AlreadyRunning, cardreaders.connect(found))
    cardreaders.forget(found)
    assertTrue(connectedReaders().isEmpty())
    assertEquals(ContactlessState.DISCONNECTED, ContactlessAndChipReader.state)

    magstripe.connect(MagstripeReader)
    // destroy drops every reader, including the magstripe one connected just before.
    cardreaders.destroy()
    assertTrue(connectedReaders().isEmpty())
    assertEquals(MagstripeState.DISCONNECTED, MagstripeReader.state)
    assertTrue(cardreaders.getInitializationState().blockingFirst() is INITIALIZED)
  }
}
