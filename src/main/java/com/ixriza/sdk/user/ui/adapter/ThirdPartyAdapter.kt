/*
 * One cell per third-party platform that the SDK integrates, its brand and name, marked bound when
 * the account holds a name on that platform. A tap on a platform not bound yet goes to the
 * listener; with isShowOnly no tap does.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.ui.BaseViewHolder
import com.ixriza.sdk.user.ui.ItemClickListener

class ThirdPartyAdapter(
    private val context: Context,
    private val accountInfo: AccountInfo?,
    private val list: List<LoginTypeInfo?>,
    private val isHorizontalLayout: Boolean,
    private val horizontalItemBrandImageHeight: Int,
    private val isShowOnly: Boolean,
    private val itemClickListener: ItemClickListener<LoginTypeInfo>
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        object : BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.uc_third_party_item, parent, false)) {}

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = list[position] ?: return
        val bound = !boundName(item.platform).isNullOrEmpty()
        holder.setText(item.platform, R.id.tvThirdName)
        if (isHorizontalLayout) {
            // Horizontal cells size the brand in units of the brand's size.
            holder.setImageSize(horizontalItemBrandImageHeight * context.resources.getDimensionPixelSize(R.dimen.uc_third_brand_size), R.id.ivThirdBrand)
        }
        holder.itemView.isSelected = bound
        holder.itemView.setOnClickListener(if (isShowOnly || bound) null else ({ itemClickListener.onItemClicked(position, item) }))
    }

    private fun boundName(platform: String?): String? = when (platform) {
        "google" -> accountInfo?.googleName
        "facebook" -> accountInfo?.facebookName
        "huawei" -> accountInfo?.huaWeiName
        "wechat" -> accountInfo?.wechatName
        "qq" -> accountInfo?.qqName
        "instagram" -> accountInfo?.instagramName
        "twitter" -> accountInfo?.twitterName
        else -> null
    }
}
