/*
 * Drives the single mock magstripe reader. A subscription to MockCardreaders copies magstripe
 * connects and removals into the shared reader's state. Swipes go through MockReaderSwipeBus, and
 * pairing calls go to MockCardreaders under an audio identifier built from the reader's hashCode.
 * Payment-status callbacks share one CompositeDisposable with the state subscription, so clear
 * stops both.
 */
package com.squareup.sdk.mobilepayments.mockreader.managers

import com.squareup.cardreaders.Cardreader.Connected
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderAdded
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderRemoved
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.NoChange
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.environment.MockReaderSwipeBus
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult
import com.squareup.util.rx2.plusAssign
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 *  For interacting with a magstripe reader.
 */
@SingleIn(AppScope::class)
class RealMagstripeReaderManager @Inject internal constructor(
    private val cardReaders: MockCardreaders,
    private val swipeBus: MockReaderSwipeBus
) : MagstripeReaderManager {
    private var disposables = CompositeDisposable()

    init {
        // Reacts only when ConnectedMagstripe readers are added or removed, or when a NoChange
        // update arrives with an empty reader list, which forces DISCONNECTED.
        disposables += cardReaders.cardreadersState
            .subscribe { datum: Cardreaders.CardreadersState ->
                when (val reason = datum.updateReason) {
                    is CardreaderAdded -> if (reason.addedCardreader is Connected.ConnectedMagstripe) {
                        MockReader.MagstripeReader.state = MagstripeState.CONNECTED
                    }
                    is CardreaderRemoved -> if (reason.removedCardreader is Connected.ConnectedMagstripe) {
                        MockReader.MagstripeReader.state = MagstripeState.DISCONNECTED
                    }
                    is NoChange -> if (datum.allCardreaders.isEmpty()) {
                        MockReader.MagstripeReader.state = MagstripeState.DISCONNECTED
                    }
                }
            }
    }

    override fun swipe(reader: MockReader.MagstripeReader, card: MockCard) {
        // Hands the swipe to the bus; this class keeps no swipe state of its own.
        swipeBus.swipe(reader, card)
    }

    override fun connect(reader: MockReader.MagstripeReader): MockReaderPairingResult {
        // The audio identifier carries only the hash string and no display name, unlike the
        // contactless identifier.
        return cardReaders.connectMagstripe(
            AudioCardreaderIdentifier(
                reader.hashCode().toString()
            )
        )
    }


    override fun disconnect(reader: MockReader.MagstripeReader): MockReaderPairingResult {
        // Sets no state itself, even on Success; the reader becomes DISCONNECTED only through the
        // cardreadersState subscription.
        return cardReaders.disconnectMagstripe(
            AudioCardreaderIdentifier(
                reader.hashCode().toString()
            )
        )
    }

    override fun getMagstripeReaders(): List<MockReader.MagstripeReader> {
        return listOf(MockReader.MagstripeReader)
    }

    override fun addInPaymentCallback(callback: (Boolean) -> Unit) {
        // Each call adds another subscription that forwards every isInPayment value; once clear
        // has run, RxJava disposes such additions at once.
        disposables += swipeBus.isInPayment.subscribe { callback(it) }
    }

    override fun clear() {
        // Stops the state subscription and every payment callback together.
        disposables.dispose()
    }
}
