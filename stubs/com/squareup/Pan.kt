// Stand-in for the payment stack's card number type (outside code, not available here).
package com.squareup

data class Pan(val digits: String) {
  companion object {
    @JvmStatic fun fromUnmaskedDigits(digits: String) = Pan(digits)
  }
}
