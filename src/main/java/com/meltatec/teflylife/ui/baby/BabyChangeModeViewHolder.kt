/*
 * Binds the row where the user confirms or cancels a baby mode change. Confirm opens the
 * mode-change screen for the baby's uuid, and the close icon runs the caller's cancel callback.
 * The close icon's padding follows the layout direction.
 */
package com.meltatec.teflylife.ui.baby

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby

class BabyChangeModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindChangeMode(baby: Baby, changeModeCancel: () -> Unit) {
        val padding10 = itemView.context.dpToPx(10f).toInt()
        // The 10 dp gap goes on the left in right-to-left layouts and on the right otherwise.
        if (App.isRtl())
            itemView.findViewById<ImageView>(ViewIds.tvChangeModeClose).setPadding(padding10,0,0,0)
        else
            itemView.findViewById<ImageView>(ViewIds.tvChangeModeClose).setPadding(0,0,padding10,0)

        itemView.findViewById<TextView>(ViewIds.tvChangeModeConfirm).setOnThrottledClick {
            AppNavigator.startChangeBabyMode(itemView.context, baby.uuid)
        }
        itemView.findViewById<ImageView>(ViewIds.tvChangeModeClose).setOnThrottledClick {
            changeModeCancel()
        }
    }
}
