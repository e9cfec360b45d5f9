/*
 * Drives the single mock contactless-and-chip reader by mirroring connection changes from
 * MockCardreaders into the shared reader's state. It also turns insert, remove, tap, pairing and
 * unpairing calls into actions on MockCardreaders or on the connected reader's card messenger.
 * Every call identifies the reader by its hashCode as a string, so setDiscoverableReader, connect,
 * disconnect and the card actions all address the same BLE entry. Card actions need a reader
 * connected under that id and throw IllegalStateException otherwise. The state subscription lasts
 * from construction until clear disposes it.
 */
package com.squareup.sdk.mobilepayments.mockreader.managers

import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderAdded
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderRemoved
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.NoChange
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.sdk.mobilepayments.mockreader.MockReaderConnectedSmart
import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult
import com.squareup.util.rx2.plusAssign
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 *  For interacting with a contactless and chip reader.
 */
@SingleIn(AppScope::class)
class RealContactlessAndChipReaderManager @Inject internal constructor(
    private val cardReaders: MockCardreaders
) : ContactlessAndChipReaderManager {
    /**
     * Holds the state subscription so that clear can stop it.
     */
    private var disposables = CompositeDisposable()

    init {
        // Only updates about smart readers change this reader's state: a CardreaderAdded that
        // carries a magstripe reader leaves it untouched, while a NoChange update with no readers
        // left forces DISCONNECTED.
        disposables += cardReaders.cardreadersState
            .subscribe { datum: Cardreaders.CardreadersState ->
                when (val reason = datum.updateReason) {
                    is CardreaderAdded -> if (reason.addedCardreader is MockReaderConnectedSmart) {
                        MockReader.ContactlessAndChipReader.state = ContactlessState.CONNECTED
                    }
                    is CardreaderRemoved -> if (reason.removedCardreader is MockReaderConnectedSmart) {
                        MockReader.ContactlessAndChipReader.state = ContactlessState.DISCONNECTED
                    }
                    is NoChange -> if (datum.allCardreaders.isEmpty()) {
                        MockReader.ContactlessAndChipReader.state = ContactlessState.DISCONNECTED
                    }
                }
            }
    }

    /**
     * Looks up the connected reader under the hash id, tells its messenger to insert the card,
     * then records the insertion on the shared reader.
     */
    override fun insert(reader: MockReader.ContactlessAndChipReader, card: MockCard) {
        // start an insertion state in the reader:
        val connectedSmart = cardReaders.getBleReaderWith(reader.hashCode().toString())
            ?: throw IllegalStateException("Cannot insert card with non-existent reader")

        connectedSmart.mockReaderCardMessenger.insertCard(card)
        MockReader.ContactlessAndChipReader.cardInserted = true
    }

    override fun removeInsertedCard(reader: MockReader.ContactlessAndChipReader) {
        // start a removal state in the reader:
        val connectedSmart = cardReaders.getBleReaderWith(reader.hashCode().toString())
            ?: throw IllegalStateException("Cannot remove card with non-existent reader")

        connectedSmart.mockReaderCardMessenger.removeCard()
        // Called after the messenger removes the card and before cardInserted is cleared.
        cardReaders.updateAfterInsertionChange()
        MockReader.ContactlessAndChipReader.cardInserted = false
    }

    override fun tap(reader: MockReader.ContactlessAndChipReader, card: MockCard) {
        // start a tap event in the reader:
        val connectedSmart = cardReaders.getBleReaderWith(reader.hashCode().toString())
            ?: throw IllegalStateException("Cannot tap card with non-existent reader")
        // Starts a contactless payment with the card; unlike insert, it sets no flag on the shared
        // reader.
        connectedSmart.mockReaderCardMessenger.startContactlessPayment(card)
    }

    override fun setDiscoverableReader(reader: MockReader.ContactlessAndChipReader) {
        // Registers the reader as discoverable under its hash id with a display name such as
        // "Contactless & Chip 12345 (MOCK)", then resets its state to READY_TO_PAIR.
        cardReaders.addDiscoverableReader(
            BleCardreaderIdentifier(
                reader.hashCode().toString(),
                "Contactless & Chip ${reader.hashCode()} (MOCK)"
            )
        )
        // go back to ready to pair:
        reader.apply { state = ContactlessState.READY_TO_PAIR }
    }

    override fun connect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult {
        // Rebuilds the same identifier that setDiscoverableReader registered and returns the
        // MockCardreaders pairing result unchanged.
        return cardReaders.connectContactlessAndChip(
            BleCardreaderIdentifier(
                reader.hashCode().toString(),
                "Contactless & Chip ${reader.hashCode()} (MOCK)"
            )
        )
    }

    override fun disconnect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult {
        return cardReaders.disconnectContactlessAndChip(
            BleCardreaderIdentifier(
                reader.hashCode().toString(),
                "Contactless & Chip ${reader.hashCode()} (MOCK)"
            )
        ).also {
            // Only a Success result marks the reader DISCONNECTED here; a failed result leaves its
            // state as it was.
            if (it is MockReaderPairingResult.Success) {
                reader.apply { state = ContactlessState.DISCONNECTED }
            }
        }
    }

    override fun getContactlessAndChipReaders(): List<MockReader.ContactlessAndChipReader> {
        // Always returns exactly one reader, the shared ContactlessAndChipReader object.
        return listOf(MockReader.ContactlessAndChipReader)
    }

    override fun clear() {
        // Ends the state subscription, so later connection changes no longer reach the reader's
        // state.
        disposables.dispose()
    }
}
