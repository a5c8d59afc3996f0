/*
 * The area-code picker's rows: a group's title (a String) or a country with its calling code. A
 * tap on a country goes to the listener.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.ui.BaseViewHolder
import com.ixriza.sdk.user.ui.ItemClickListener

class CountryPickerAdapter(
    private val context: Context,
    private val itemClickListener: ItemClickListener<CountryMobileAreaCodeInfo>
) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Group titles are Strings and countries are CountryMobileAreaCodeInfo, in display order;
     * changeData replaces the whole list.
     */
    private var rows: List<Any> = emptyList()

    fun changeData(list: List<Any>) {
        rows = list
        // The list is kept as given, not copied, and every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * The view type follows the row's class: a String gets the group layout and anything else gets
     * the country layout.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is String) TYPE_GROUP else TYPE_COUNTRY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layout = if (viewType == TYPE_GROUP) R.layout.uc_country_picker_group else R.layout.uc_country_picker_item
        return object : BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val row = rows[position]
        if (row is CountryMobileAreaCodeInfo) {
            holder.setText(row.name, R.id.tvCountryName)
            holder.setText(row.areaCode, R.id.tvCountryCode)
            // position is captured at bind time; for example, a country bound at row 5 reports 5.
            // Group titles get no click listener, so a tap on them does nothing.
            holder.itemView.setOnClickListener { itemClickListener.onItemClicked(position, row) }
        } else {
            holder.setText(row as String, R.id.tvGroupTitle)
        }
    }

    companion object {
        /**
         * Distinct values, so RecyclerView keeps separate view pools for the two layouts.
         */
        private const val TYPE_GROUP = 0
        private const val TYPE_COUNTRY = 1
    }
}
