// Stand-in for the shared utility library's Rx helper (outside code, not available here).
package com.squareup.util.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
  add(disposable)
}
