/*
 * Renders the popup's user list as rows, showing either mobile or name according to the popup's
 * isMobile flag. The adapter reads and changes popupWindow.userList directly, so the popup owns
 * the data. A row click reports through the popup's item listener and then dismisses the popup.
 * The close icon removes the entry from the popup's list and from the persisted cache.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.os.Build
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.ui.BaseViewHolder

class EmailListAdapter(
        private val context: Context,
        private val popupWindow: EmailListPopupWindow)
    : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.uc_email_list_popup_item, parent, false)
        val paddingStart = context.resources.getDimension(R.dimen.uc_popup_item_padding_start).toInt()
        // With a shadow, the padding on the side toward the popup's radius equals
        // popupWindow.radius, and the start side gets the dimen; RTL swaps the two sides. Without
        // a shadow, the layout's own padding is kept.
        if (popupWindow.isShowShadow) {
            if (IxriZaCore.isRTL()) {
                view.setPadding(popupWindow.radius, 0, paddingStart, 0)
            } else {
                view.setPadding(paddingStart, 0, popupWindow.radius, 0)
            }
        }
        return object : BaseViewHolder(view) {}
    }

    override fun getItemCount() = popupWindow.userList.size

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val userListInfo = popupWindow.userList[position]

        with(viewHolder) {
            setText(if (popupWindow.isMobile) userListInfo.mobile else userListInfo.name, R.id.tvEmail)
            getView<View>(R.id.ivClose)?.setOnClickListener {
                // Removes the entry from the popup's list and fires the popup's empty callback if
                // it was the last one. The cache is then rewritten without that entry, and all
                // rows are redrawn.
                popupWindow.userList.remove(userListInfo)
                if (popupWindow.userList.isEmpty()) {
                    popupWindow.onEmailEmpty()
                }
                UserLoginCacheManager().run { updateUserListCache(getCachedUserList().filter { it != userListInfo }) }
                notifyDataSetChanged()
            }
            // Only the first row hides its divider, so dividers appear only between rows.
            getView<View>(R.id.vDivider)?.visibility = if (position == 0) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                // Reports the position captured when the row was bound.
                popupWindow.onItemClickListener.onItemClicked(position, userListInfo)
                popupWindow.dismiss()
            }
            // breakStrategy exists only from API 23 (M), so simple line breaking is applied only
            // there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                getView<TextView>(R.id.tvEmail)?.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            }
        }
    }
}
