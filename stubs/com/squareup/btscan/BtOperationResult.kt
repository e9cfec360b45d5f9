// Stand-in for the Bluetooth scan library's operation result (outside code, not available here).
package com.squareup.btscan

sealed class BtOperationResult<out T> {
  data class Success<out T>(val value: T) : BtOperationResult<T>()

  sealed class Failed : BtOperationResult<Nothing>() {
    object AlreadyRunning : Failed()
  }
}
