/*
 * Simulates the card reader layer in memory by keeping connected readers in a mutable list and
 * republishing that list through a BehaviorRelay as a CardreadersState after each change.
 * Magstripe and BLE readers can be connected directly, or BLE identifiers can be registered as
 * discoverable. discoverBleCardreaders then publishes the registered identifiers through a delayed
 * scan relay, and connect moves one of them into the connected list as a MockReaderConnectedSmart.
 * Readers are matched by identifier name everywhere except getBleReaderWith, which matches by
 * address. Lifecycle methods are mostly no-ops that report success.
 */
package com.squareup.sdk.mobilepayments.mockreader.environment

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.btscan.BtOperationResult
import com.squareup.cardreader.CardreaderType
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderConnectionId
import com.squareup.cardreaders.CardreaderFeatures
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.TcpCardreaderIdentifier
import com.squareup.cardreaders.CardreaderInitParameters
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.Cardreaders.CardreadersState
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderAdded
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason.CardreaderRemoved
import com.squareup.cardreaders.Cardreaders.InitializationStatus
import com.squareup.cardreaders.Cardreaders.InitializationStatus.INITIALIZED
import com.squareup.cardreaders.FeatureFlagNotifier
import com.squareup.cardreaders.PairingState
import com.squareup.cardreaders.SecureSessionType
import com.squareup.cdx.storeandforward.CardreadersStoreAndForwardSettingsProvider
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.payment.outagemode.OutageModeMonitor
import com.squareup.sdk.mobilepayments.mockreader.MockReaderCardMessenger
import com.squareup.sdk.mobilepayments.mockreader.MockReaderConnectedSmart
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult
import com.squareup.util.allMethodsThrowUnsupportedOperation
import dagger.Lazy
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Mock for connecting and disconnecting any type of reader
 */
@SingleIn(AppScope::class)
internal class MockCardreaders(
    private val delayTimeMs: Int
) : Cardreaders {
    /**
     * The injected constructor uses DEFAULT_DELAY_TIME_MS, so scan results from
     * discoverBleCardreaders arrive 2000 ms after subscription.
     */
    @Inject constructor() : this(DEFAULT_DELAY_TIME_MS)

    /**
     * Mutated in place, and every state emission hands this same list object to CardreadersState.
     */
    private val listOfConnectedReaders = mutableListOf<Cardreader>()
    /**
     * Keyed by identifier name, so registering a second identifier with an existing name replaces
     * the first.
     */
    private val discoverableReaders =
        mutableMapOf<String, BleCardreaderIdentifier>()

    /**
     * Seeded with the empty list and NoChange, so the relay always holds a value and the !! in
     * currentCardreadersState cannot fail.
     */
    private val cardreadersStateRelay: BehaviorRelay<CardreadersState> =
        BehaviorRelay.createDefault(
            CardreadersState(listOfConnectedReaders, CardreadersState.StateUpdateReason.NoChange)
        )

    /**
     * Holds the latest discoverable list, starting empty; discoverBleCardreaders, connect and
     * destroy publish to it.
     */
    private val fakeBleScanRelay: BehaviorRelay<List<BleCardreaderIdentifier>> =
        BehaviorRelay.createDefault(listOf())

    /**
     * The current state of all connected readers.
     */
    override val cardreadersState: Observable<CardreadersState> = cardreadersStateRelay
    /**
     * The latest state of all connected readers.
     */
    override val currentCardreadersState: CardreadersState
        get() = cardreadersStateRelay.value!!

    /**
     * Succeeds only when no connected reader shares the identifier's name; a duplicate returns
     * ReaderAlreadyConnected and emits nothing.
     */
    fun connectMagstripe(cardreaderIdentifier: AudioCardreaderIdentifier): MockReaderPairingResult {
        return if (!findReaderWith(
                listOfConnectedReaders,
                cardreaderIdentifier
            )
        ) {
            val magstripeCardReader = cardreaderIdentifier.toConnectedMagstripe()
            listOfConnectedReaders.add(magstripeCardReader)
            MockReaderPairingResult.Success.also {
                cardreadersStateRelay.accept(
                    CardreadersState(
                        listOfConnectedReaders,
                        CardreaderAdded(magstripeCardReader)
                    )
                )
            }
        } else {
            MockReaderPairingResult.Failure.ReaderAlreadyConnected
        }
    }

    /**
     * Success is decided by the name check alone. Removal passes a newly built ConnectedMagstripe
     * to list.remove, so an element leaves the list only if it equals that new object, and
     * CardreaderRemoved is emitted either way.
     */
    fun disconnectMagstripe(cardreaderIdentifier: AudioCardreaderIdentifier): MockReaderPairingResult {
        return if (findReaderWith(
                listOfConnectedReaders,
                cardreaderIdentifier
            )
        ) {
            val magstripeCardReader = cardreaderIdentifier.toConnectedMagstripe()
            listOfConnectedReaders.remove(magstripeCardReader)
            MockReaderPairingResult.Success.also {
                cardreadersStateRelay.accept(
                    CardreadersState(
                        listOfConnectedReaders,
                        CardreaderRemoved(magstripeCardReader)
                    )
                )
            }
        } else {
            MockReaderPairingResult.Failure.NoSuchReaderFound
        }
    }

    /**
     * Removal and the CardreaderRemoved emission happen inside forget, which matches by name
     * again.
     */
    fun disconnectContactlessAndChip(cardreaderIdentifier: BleCardreaderIdentifier): MockReaderPairingResult {
        return if (findReaderWith(
                listOfConnectedReaders,
                cardreaderIdentifier
            )
        ) {
            forget(cardreaderIdentifier)
            MockReaderPairingResult.Success
        } else {
            MockReaderPairingResult.Failure.NoSuchReaderFound
        }
    }

    /**
     * Bypasses the discoverable map, so the reader need not have been registered or scanned first.
     */
    fun connectContactlessAndChip(cardreaderIdentifier: BleCardreaderIdentifier): MockReaderPairingResult {
        return if (!findReaderWith(
                listOfConnectedReaders,
                cardreaderIdentifier
            )
        ) {
            addBleReader(cardreaderIdentifier)
            MockReaderPairingResult.Success
        } else {
            MockReaderPairingResult.Failure.ReaderAlreadyConnected
        }
    }

    /**
     * Only stores the identifier; scan observers see it after the next discoverBleCardreaders or
     * connect republishes the map.
     */
    fun addDiscoverableReader(cardreaderIdentifier: BleCardreaderIdentifier) {
        discoverableReaders[cardreaderIdentifier.name] = cardreaderIdentifier
    }

    override fun initialize(params: CardreaderInitParameters) {}

    /**
     * Always reports true, since initialize keeps no state.
     */
    override fun isInitialized(): Boolean = true

    override fun retrySecureSession(cardreader: CardreaderIdentifier?) {}

    /**
     * Emits an empty state before clearing the list; discoverableReaders is left intact, so later
     * scans still find registered readers.
     */
    override fun destroy() {
        cardreadersStateRelay.accept(CardreadersState(listOf(), CardreadersState.StateUpdateReason.NoChange))
        fakeBleScanRelay.accept(listOf())
        listOfConnectedReaders.clear()
    }

    /**
     * Subscribers get the relay's latest list shifted by delayTimeMs, and timeout completes the
     * stream empty if no item arrives in time. With delay 2000 and timeoutMillis 1000, the first
     * item would land at 2000 ms, so the timeout fires at 1000 ms and the stream ends with no
     * list. With timeoutMillis 5000, the list arrives at 2000 ms, and the stream then completes if
     * no new list follows within 5000 ms.
     */
    override fun discoverBleCardreaders(timeoutMillis: Int): BtOperationResult<Observable<List<BleCardreaderIdentifier>>> {
        val delayedScan = BtOperationResult.Success(
            fakeBleScanRelay
                .delay(delayTimeMs.toLong(), TimeUnit.MILLISECONDS)
                .timeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS, Observable.empty())
        )

        // Publishing after building the stream still reaches later subscribers, because the
        // BehaviorRelay replays this latest list.
        fakeBleScanRelay.accept(discoverableReaders.valuesToList())

        return delayedScan
    }

    override fun cancelBleDiscovery() {}

    override fun connect(cardreader: BleCardreaderIdentifier): BtOperationResult<Observable<PairingState>> {

        // Looks up by name only; an unregistered name and an already-connected reader both yield
        // Failed.AlreadyRunning.
        return discoverableReaders[cardreader.name]?.let {
            if (!findReaderWith(listOfConnectedReaders, it)) {
                // Removing the entry and republishing drops the reader from scan results, so a
                // second connect with the same name fails.
                discoverableReaders.remove(it.name)
                fakeBleScanRelay.accept(discoverableReaders.valuesToList())
                // The argument identifier is added, not the registered one, so a registered entry
                // that shares only the name is replaced by the caller's address.
                addBleReader(cardreader)

                val connected: PairingState = PairingState.Connected
                BtOperationResult.Success(Observable.just(connected))
            } else BtOperationResult.Failed.AlreadyRunning
        } ?: BtOperationResult.Failed.AlreadyRunning
    }

    /**
     * Matches by name; when no reader matches, it returns without emitting anything.
     */
    override fun forget(cardreader: BleCardreaderIdentifier) {
        val cardReader = listOfConnectedReaders.firstOrNull {
            it.identifier.name == cardreader.name
        } ?: return

        listOfConnectedReaders.remove(cardReader)
        cardreadersStateRelay.accept(CardreadersState(listOfConnectedReaders, CardreaderRemoved(cardReader)))
    }

    override fun reboot(cardreader: BleCardreaderIdentifier) {}

    /**
     * Emits a single INITIALIZED with fixed parameters. Its store-and-forward, outage and
     * feature-flag collaborators are objects delegating to allMethodsThrowUnsupportedOperation.
     */
    override fun getInitializationState(): Observable<InitializationStatus> {
        return Observable.just(
            INITIALIZED(
                CardreaderInitParameters(
                    { emptyMap() },
                    { emptyMap() },
                    0,
                    0,
                    null,
                    "merchant",
                    true,
                    true,
                    false,
                    object : CardreadersStoreAndForwardSettingsProvider by
                        allMethodsThrowUnsupportedOperation<CardreadersStoreAndForwardSettingsProvider>() {},
                    object : OutageModeMonitor by
                        allMethodsThrowUnsupportedOperation<OutageModeMonitor>() {},
                    Lazy {
                        // Wrapped in Lazy, so this object is only built when the parameter's get()
                        // is called.
                        object : FeatureFlagNotifier by
                            allMethodsThrowUnsupportedOperation<FeatureFlagNotifier>() {}
                    }
                )
            )
        )
    }

    /**
     * The address is parsed with toInt, so a non-numeric address throws NumberFormatException.
     * Address "7", for example, gives messenger id 7 and reader name "7 MOCK".
     */
    private fun addBleReader(id: BleCardreaderIdentifier) {
        val messenger = MockReaderCardMessenger(id.address.toInt(), id)
        val mockReaderConnectedSmart = MockReaderConnectedSmart(
            id,
            CardreaderType.R12,
            String.format(MOCK_READER_NAME_FORMAT, id.address),
            mockReaderCardMessenger = messenger,
        )

        // Every reader added here is typed R12, whatever the identifier.
        listOfConnectedReaders.add(mockReaderConnectedSmart)
        cardreadersStateRelay.accept(
            CardreadersState(
                listOfConnectedReaders,
                CardreaderAdded(mockReaderConnectedSmart)
            )
        )
    }

    // Re-emits the current list of readers so that listeners observe insertion changes.
    fun updateAfterInsertionChange() {
        // Reuses the unchanged list with NoChange so observers re-read reader state without an add
        // or remove reason.
        cardreadersStateRelay.accept(
            CardreadersState(
                listOfConnectedReaders,
                CardreadersState.StateUpdateReason.NoChange
            )
        )
    }

    /**
     * Reports success without storing the name anywhere.
     */
    override fun updateReaderName(cardreader: BleCardreaderIdentifier, name: String): Boolean {
        return true
    }

    /**
     * TCP readers are never added to the list, so they never appear in emitted states.
     */
    override fun connectTcpReader(cardreader: TcpCardreaderIdentifier) {

    }

    override fun disconnectTcpReader(cardreader: TcpCardreaderIdentifier) {

    }

    fun getBleReaderWith(id: String): MockReaderConnectedSmart? {
        // A missing match, or a matching reader that is not MockReaderConnectedSmart, gives null.
        return listOfConnectedReaders
            .firstOrNull {
                val identifier: CardreaderIdentifier = it.identifier
                // Compares address with id, unlike the name matching used by findReaderWith and
                // forget.
                identifier is BleCardreaderIdentifier && identifier.address == id
            } as? MockReaderConnectedSmart
    }

    override fun disconnect(cardreader: BleCardreaderIdentifier) {
        // Always throws; callers disconnect BLE readers through forget or
        // disconnectContactlessAndChip instead.
        throw IllegalStateException("Deprecated method disconnect() should not be used in MPSDK")
    }

    companion object {
        /**
         * Filled with the BLE address in addBleReader.
         */
        const val MOCK_READER_NAME_FORMAT = "%s MOCK"
        const val DEFAULT_DELAY_TIME_MS = 2000
    }
}

/**
 * Feature set given to every magstripe reader built by toConnectedMagstripe: swipes are the only
 * supported capability.
 */
val mockR4CardreaderFeatures = object : CardreaderFeatures {
  override val supportsEmvDips: Boolean = false
  override val supportsEmvTaps: Boolean = false
  override val supportsEmvStoreAndForward: Boolean = false
  override val supportsSwipes: Boolean = true
  override val supportsTmnTaps: Boolean = false
  override val hasBattery: Boolean = false
  override val secureSessionType: SecureSessionType = SecureSessionType.None
  override val supportsNfcTimeouts: Boolean = false
  override val supportsFirmwareUpdate: Boolean = false
  override val supportsTamper: Boolean = false
  override val supportsCoreDump: Boolean = false
  override val supportsRecord: Boolean = false
  override val supportsAppleVas: Boolean = false
}

/**
 * Keeps the map's iteration order, which for the mutableMapOf in MockCardreaders is insertion
 * order.
 */
internal fun Map<String, CardreaderIdentifier.BleCardreaderIdentifier>.valuesToList(): List<CardreaderIdentifier.BleCardreaderIdentifier> =
    this.values.toList()

/**
 * Compares only names, so identifiers of different kinds that share a name count as the same
 * reader.
 */
internal fun findReaderWith(readers: List<Cardreader>, cardReaderIdentifier: CardreaderIdentifier): Boolean {
  return readers.any { it.identifier.name == cardReaderIdentifier.name }
}

/**
 * Every converted reader gets sessionId 1, type R4, an empty name and the fixed device id, so
 * readers built from the same identifier differ only by that identifier.
 */
internal fun CardreaderIdentifier.AudioCardreaderIdentifier.toConnectedMagstripe(): Cardreader.Connected.ConnectedMagstripe {
  return Cardreader.Connected.ConnectedMagstripe(
      connectionId = CardreaderConnectionId(
          sessionId = 1,
          identifier = this
      ),
      cardreaderType = CardreaderType.R4,
      name = "",
      deviceId = "device-id",
      cardreaderFeatures = mockR4CardreaderFeatures
  )
}
