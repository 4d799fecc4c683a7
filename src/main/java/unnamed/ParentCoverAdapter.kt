/*
 * Feeds a RecyclerView with a header row holding mother and father, one row per entry in
 * relations.parents, and a trailing blank row. updateRelations refreshes the shared BabyRelations
 * in place and then redraws every row. getItemViewType returns layout resource ids, and
 * onCreateViewHolder inflates those ids directly. Both bound holder types set a "new" badge the
 * same way: it is hidden for the current user, for users that are not isNew, and when
 * relationCreatedAt is null. Otherwise it is shown only while `now` is within two days of
 * relationCreatedAt.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.BabyRelations
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.relationCreatedAt
import com.meltatec.teflylife.data.model.isNew
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime

class ParentCoverAdapter(private val mySelf : MySelf)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only this adapter can replace the object, but callers can read it; updateRelations mutates
     * it rather than assigning a new one.
     */
    var relations = BabyRelations()
        private set

    /**
     * Captured once when the adapter is created and never updated, so the two-day badge window is
     * measured from construction time, not from bind time.
     */
    private var now = DateTime.now()

    fun updateRelations(list: List<User>) {
        // notifyDataSetChanged rebinds every row, because the header and all parent rows may
        // change together.
        relations.refreshRelations(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is tested first, so the header always takes the first row, and the last row
        // is always blank.
        return when(position){
            0 -> R.layout.item_parent_cover_header
            itemCount - 1 -> R.layout.item_parent_cover_blank
            else -> R.layout.item_parent_cover
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is HeaderViewHolder -> holder.bind(relations.mother, relations.father, now,mySelf)
            is ParentViewHolder -> relations.parents?.get(position - 1)?.let{holder.bind(it, now,mySelf)}
        }
    }

    /**
     * A null parents list shows no rows at all, not even the header; an empty list still shows the
     * header and the blank row (itemCount 2).
     */
    override fun getItemCount() = if (relations.parents == null){ 0}else {2 + relations.parents!!.size}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       // viewType is the layout id itself, so it is passed straight to inflate.
       return when(viewType){
            R.layout.item_parent_cover_blank ->{
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                BlankViewHolder(view)
            }
            R.layout.item_parent_cover_header ->{
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                HeaderViewHolder(view)
            }
           else ->{
               val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
               ParentViewHolder(view)
           }
        }
    }

    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(parent: User, dateTimeNow: DateTime,mySelf: MySelf){
            // The current user's own row never shows the badge.
            if(mySelf.id == parent.id){
                itemView.findViewById<TextView>(ViewIds.tvNewParent).visibility = View.INVISIBLE
                return
            }
            if (!parent.isNew()){
                itemView.findViewById<TextView>(ViewIds.tvNewParent).visibility = View.INVISIBLE
                return
            }

            // The badge is visible strictly before relationCreatedAt plus two days; a relation
            // created at 10:00 on one day shows it until just before 10:00 two days later.
            parent.relationCreatedAt?.let{
                itemView.findViewById<TextView>(ViewIds.tvNewParent).visibility = if (dateTimeNow.isBefore(it.plusDays(2))) View.VISIBLE else View.INVISIBLE

            } ?:run{
                itemView.findViewById<TextView>(ViewIds.tvNewParent).visibility = View.INVISIBLE
            }

        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(mother: User?, father: User?, dateTimeNow: DateTime,mySelf: MySelf){
            // Unlike ParentViewHolder, this checks relationCreatedAt before the id; a null mother
            // or a null timestamp both fall through to the run branch below.
            mother?.relationCreatedAt?.let {
                if(mySelf.id == mother.id){
                    itemView.findViewById<TextView>(ViewIds.tvNewParentMother).visibility = View.INVISIBLE
                }
                else {
                    if (!mother.isNew()) {
                        itemView.findViewById<TextView>(ViewIds.tvNewParentMother).visibility =
                            View.INVISIBLE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tvNewParentMother).visibility =
                            if (dateTimeNow.isBefore(it.plusDays(2))) View.VISIBLE else View.INVISIBLE
                    }
                }
            } ?:run{
                itemView.findViewById<TextView>(ViewIds.tvNewParentMother).visibility = View.INVISIBLE
            }
            //如果id相同就不显示
            father?.relationCreatedAt?.let{
                if(mySelf.id == father.id){
                    itemView.findViewById<TextView>(ViewIds.tvNewParentFather).visibility = View.INVISIBLE
                }
                else {
                    if (!father.isNew()) {
                        itemView.findViewById<TextView>(ViewIds.tvNewParentFather).visibility =
                            View.INVISIBLE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tvNewParentFather).visibility =
                            if (dateTimeNow.isBefore(it.plusDays(2))) View.VISIBLE else View.INVISIBLE
                    }
                }
            } ?:run{
                itemView.findViewById<TextView>(ViewIds.tvNewParentFather).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Has no bind method, and onBindViewHolder's when does not handle it, so the blank row stays
     * as inflated.
     */
    class BlankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
