/*
 * Shows the view model's menu items in a bottom-anchored dialog list and lets the view model
 * handle back presses first. Building the dialog resets the menu, attaches a RecyclerView adapter
 * and subscribes to menuItems, so each emitted list replaces the adapter's items. clear() resets
 * the menu again and disposes that subscription, so it must be called once the dialog is finished
 * or updates keep reaching the adapter.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import io.reactivex.disposables.Disposable

/**
 * A dialog to show the mock reader menu.
 */
internal class MockReaderMenu(
    context: Context,
    private val viewModel: FloatingViewModel
) : Dialog(context) {
    private val adapter = FloatingViewListAdapter(viewModel)
    private val menuList: RecyclerView
    private val disposable: Disposable

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mpsdk_menu)
        viewModel.resetMenu()
        menuList = findViewById(R.id.floater_menu_list)
        menuList.layoutManager = LinearLayoutManager(context)
        menuList.adapter = adapter
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.attributes.windowAnimations = R.style.SquareSdkMockReaderMenuAnimation

            val width = context.getScreenSize().x
            val maxWidth = context.resources.getDimensionPixelSize(R.dimen.mpsdk_max_dialog_width)
            // On wide screens the width is capped at the max dimension; for example, a 1080px
            // screen with a 600px maximum gets 600px, while a 480px screen fills its width.
            it.attributes.width = if (width >= maxWidth) maxWidth else WindowManager.LayoutParams.MATCH_PARENT
        }

        disposable = viewModel.menuItems.subscribe { items -> adapter.setItems(items) }

        setOnKeyListener { _, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // Only the key-down of back is offered to the view model; returning true consumes
                // it, otherwise false lets the dialog's default back handling run.
                if (viewModel.onBackPressed()) {
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    /**
     * Unbind all view model dependencies.
     */
    fun clear() {
        viewModel.resetMenu()
        disposable.dispose()
    }
}
