// Stand-in for the card reader library's reader environment (outside code, not available here).
package com.squareup.cardreaders

import com.squareup.btscan.BtOperationResult
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.TcpCardreaderIdentifier
import com.squareup.cdx.storeandforward.CardreadersStoreAndForwardSettingsProvider
import com.squareup.payment.outagemode.OutageModeMonitor
import dagger.Lazy
import io.reactivex.Observable

interface Cardreaders {
  val cardreadersState: Observable<CardreadersState>
  val currentCardreadersState: CardreadersState

  fun initialize(params: CardreaderInitParameters)
  fun isInitialized(): Boolean
  fun getInitializationState(): Observable<InitializationStatus>
  fun retrySecureSession(cardreader: CardreaderIdentifier?)
  fun destroy()
  fun discoverBleCardreaders(timeoutMillis: Int): BtOperationResult<Observable<List<BleCardreaderIdentifier>>>
  fun cancelBleDiscovery()
  fun connect(cardreader: BleCardreaderIdentifier): BtOperationResult<Observable<PairingState>>
  fun disconnect(cardreader: BleCardreaderIdentifier)
  fun forget(cardreader: BleCardreaderIdentifier)
  fun reboot(cardreader: BleCardreaderIdentifier)
  fun updateReaderName(cardreader: BleCardreaderIdentifier, name: String): Boolean
  fun connectTcpReader(cardreader: TcpCardreaderIdentifier)
  fun disconnectTcpReader(cardreader: TcpCardreaderIdentifier)

  data class CardreadersState(
    val allCardreaders: List<Cardreader>,
    val updateReason: StateUpdateReason
  ) {
    sealed class StateUpdateReason {
      data class CardreaderAdded(val addedCardreader: Cardreader) : StateUpdateReason()
      data class CardreaderRemoved(val removedCardreader: Cardreader) : StateUpdateReason()
      object NoChange : StateUpdateReason()
    }
  }

  sealed class InitializationStatus {
    data class INITIALIZED(val params: CardreaderInitParameters) : InitializationStatus()
  }
}

class CardreaderInitParameters(
  val readerFeatureFlags: () -> Map<String, Boolean>,
  val readerSettings: () -> Map<String, String>,
  val merchantCategoryCode: Int,
  val currencyCode: Int,
  val userToken: String?,
  val merchantToken: String,
  val isSandbox: Boolean,
  val isContactlessEnabled: Boolean,
  val isStoreAndForwardEnabled: Boolean,
  val storeAndForwardSettingsProvider: CardreadersStoreAndForwardSettingsProvider,
  val outageModeMonitor: OutageModeMonitor,
  val featureFlagNotifier: Lazy<FeatureFlagNotifier>
)

interface FeatureFlagNotifier

sealed class PairingState {
  object Connected : PairingState()
}
