// Stand-in for the payment stack's outage mode monitor (outside code, not available here).
package com.squareup.payment.outagemode

interface OutageModeMonitor
