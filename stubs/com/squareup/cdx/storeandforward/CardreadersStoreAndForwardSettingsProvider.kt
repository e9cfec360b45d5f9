// Stand-in for the payment stack's store-and-forward settings (outside code, not available here).
package com.squareup.cdx.storeandforward

interface CardreadersStoreAndForwardSettingsProvider
