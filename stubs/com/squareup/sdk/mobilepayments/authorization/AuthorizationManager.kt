// Stand-in for the host SDK's authorization manager (the host program, not available here).
package com.squareup.sdk.mobilepayments.authorization

/** Holds whether the host SDK is authorized; the host sets it when a seller signs in or out. */
class AuthorizationManager {
  var authorizationState: AuthorizationState = AuthorizationState(isAuthorized = false)
}

data class AuthorizationState(val isAuthorized: Boolean)
