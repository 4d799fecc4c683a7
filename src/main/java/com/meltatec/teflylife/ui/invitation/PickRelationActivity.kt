/*
 * Lists every Relation value with its name and icon and lets the user pick one, which is returned
 * to the caller as an activity result. Tapping a row stores the choice and calls finish. The
 * overridden finish then puts the chosen enum's name under the "relation" extra with RESULT_OK.
 * Finishing without a pick, for example with back, sets no result, so the caller sees the default
 * cancelled outcome.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.ui.common.Relation
import com.onemenaapp.teflylife.R

class PickRelationActivity : ToolbarActivity() {

    /**
     * Built once on first access. The adapter and the click handler index this same list, so a row
     * position always maps to the Relation shown in that row.
     */
    private val relationsLazy by lazy { Relation.values().toList() }
    private val relations get() = relationsLazy
    /**
     * Stays null until a row is tapped and is read only in finish.
     */
    private var selectedRelation: Relation? = null

    class RelationAdapter(private val relations: List<Relation>) : BaseAdapter() {
        override fun getCount() = relations.size

        override fun getItem(position: Int) = relations[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val relation = relations[position]
            val v: View
            // A recycled row already has the item layout, so only its name and icon are bound
            // again.
            if (convertView != null) {
                convertView.findViewById<TextView>(ViewIds.tvNamePickRelation).text = relation.getName()
                convertView.findViewById<ImageView>(ViewIds.ivAvatarPickRelation).setImageResource(relation.iconResId)
                v = convertView
            } else {
                v = View.inflate(parent?.context, R.layout.item_pick_relation, null)
                v.findViewById<TextView>(ViewIds.tvNamePickRelation).text = relation.getName()
                v.findViewById<ImageView>(ViewIds.ivAvatarPickRelation).setImageResource(relation.iconResId)
            }
            return v
        }
    }

    override fun finish() {
        selectedRelation?.let {
            val data = Intent()
            // Stores the enum constant name rather than an ordinal, so the value can be turned
            // back with Relation.valueOf.
            data.putExtra("relation", it.name)
            setResult(Activity.RESULT_OK, data)
        }
        // setResult must run before super.finish, because a result set after finishing is not
        // delivered to the caller.
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_relation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.relationship_with_baby)
        findViewById<ListView>(ViewIds.lvPicRelation).adapter = RelationAdapter(relations)
        findViewById<ListView>(ViewIds.lvPicRelation).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectedRelation = relations[position]
            finish()
        }
    }
}
