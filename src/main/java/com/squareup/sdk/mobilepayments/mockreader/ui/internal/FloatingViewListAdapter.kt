/*
 * Turns the view model's list of FloatingMenuItem entries into RecyclerView rows. setItems
 * replaces the whole list. getItemViewType maps each item to its ViewType ordinal, which
 * onCreateViewHolder turns back into a layout resource. onBindViewHolder fills text, icons and
 * click handlers by item kind and forwards clicks to the model's onItemSelected.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import android.view.View

internal class FloatingViewListAdapter(
  private val model: FloatingViewModel
) : RecyclerView.Adapter<FloatingViewListAdapter.ItemViewHolder>() {
  private var menuItems: List<FloatingMenuItem> = emptyList()

  fun setItems(newItems: List<FloatingMenuItem>) {
    menuItems = newItems
    // The whole list is swapped at once, so every row is rebound.
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ItemViewHolder {
    // Reverses getItemViewType: ordinal 2 selects values()[2], so both rely on the same enum
    // order.
    val layoutId = FloatingMenuItem.ViewType.values()[viewType].resourceId
    val view = LayoutInflater.from(parent.context)
        .inflate(layoutId, parent, false)

    return ItemViewHolder(view)
  }

  override fun getItemViewType(position: Int) =
    menuItems[position].viewType.ordinal

  override fun getItemCount() = menuItems.size

  override fun onBindViewHolder(
    holder: ItemViewHolder,
    position: Int
  ) {
    when (val menuItem = menuItems[position]) {
      is FloatingMenuItem.Header -> {
        // Headers only show text and get no click listener.
        holder.text?.setText(menuItem.textId)
      }
      is FloatingMenuItem.PreviewSelectedItem -> {
        holder.text?.setText(menuItem.textId)
        holder.itemView.setOnClickListener {
          model.onItemSelected(menuItem)
        }
      }
      is FloatingMenuItem.Item -> {
        holder.text?.setText(menuItem.textId)
        holder.itemView.setOnClickListener {
          model.onItemSelected(menuItem)
        }
        holder.icon?.setImageResource(menuItem.iconId)
        holder.icon?.visibility = View.VISIBLE
      }
      is FloatingMenuItem.SelectableItem -> {
        holder.text?.setText(menuItem.textId)
        holder.itemView.setOnClickListener {
          model.onItemSelected(menuItem)
        }
        // INVISIBLE keeps the icon's space, so selected and unselected rows stay aligned.
        holder.icon?.visibility = if (menuItem.isSelected) View.VISIBLE else View.INVISIBLE
      }
      FloatingMenuItem.Divider -> {
        // Loaded from layout
      }
    }
  }

  class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Nullable because a layout without these ids, such as a divider's, yields null from
     * findViewById.
     */
    var text: TextView? = itemView.findViewById(R.id.mpsdk_menu_item_text)
    var icon: ImageView? = itemView.findViewById(R.id.mpsdk_menu_item_icon)
  }
}
