/*
 * Renders the header row of a detail page from a DetailRow: logo or title, description with
 * rating, cast, an expandable text button and a column of action buttons. Each row holder embeds
 * one actions view, created once by a shared ActionsPresenter. On each full bind it rebuilds the
 * actions through a new ActionsBinding. Focus on an action is written back into the row's
 * selectedIndex, and the next bind passes that value back as the focus target. Action clicks and
 * detail-button clicks are both reported to the row holder's onItemViewClickedListener.
 */
package detail

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import app.util3.PosterImages
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.view.TextButton

/**
 * A presenter for rendering the detail page header: the show's logo, title info and the available actions.
 */
class DetailOverviewPresenter(private val context: Context) : RowPresenter() {

    /**
     * One instance serves all row holders, so its click listener is shared by them.
     */
    private val actionsPresenter = ActionsPresenter()
    private val actionCallback = ActionClickRelay()

    class DetailOverviewViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        // Set in createRowViewHolder before any bind; actionsBinding stays null until the first
        // onBindRowViewHolder.
        lateinit var actionsViewHolder: Presenter.ViewHolder
        var actionsBinding: ActionsPresenter.ActionsBinding? = null
        // Each lookup asserts non-null, so the layout must contain every id or holder creation
        // throws.
        val logoView: ImageView = view.findViewById(R.id.iv_original_show_logo)!!
        val titleView: TextView = view.findViewById(R.id.iv_title_name)!!
        val dramaAgeRow: View = view.findViewById(R.id.ll_drama_age)!!
        val dramaView: TextView = dramaAgeRow.findViewById(R.id.tv_drama)!!
        val ageView: TextView = dramaAgeRow.findViewById(R.id.tv_age)!!
        val actorsView: TextView = view.findViewById(R.id.tv_actors)!!
        val directorsView: TextView = view.findViewById(R.id.tv_directors)!!
        val detailButton: TextButton = view.findViewById(R.id.tv_detail)!!
        val actionsContainer: LinearLayout = view.findViewById(R.id.actionsContainer)!!

    }

    init {
        // No header is drawn and selection does not dim the row.
        headerPresenter = null
        selectEffectEnabled = false
    }

    /**
     * Runs once per holder at creation, so rebinds reuse the same actions view and only refill it.
     */
    private fun bindActions(vh: DetailOverviewViewHolder) {
        vh.actionsViewHolder = actionsPresenter.onCreateViewHolder(vh.actionsContainer)
        val actionsView = vh.actionsViewHolder.view
        vh.actionsContainer.addView(actionsView)
    }

    override fun onBindViewHolder(group: Presenter.ViewHolder, container: Any, payloads: MutableList<Any>) {
        // Only the watchlist payload is handled here. actionUpdatePlayAction and other payloads go
        // to super, which performs a full bind.
        if (payloads.isNotEmpty() && payloads[0] == DetailFragment.actionUpdateWatchlist) {
            val viewHolder = group as DetailOverviewViewHolder
            // Uses the binding saved at the last full bind and ignores container, so a full bind
            // must have happened first.
            actionsPresenter.onBindViewHolder(viewHolder.actionsViewHolder, viewHolder.actionsBinding!!, payloads)
        } else {
            super.onBindViewHolder(group, container, payloads)
        }
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.e_detail_overview, parent, false)
        val vh = DetailOverviewViewHolder(view)
        bindActions(vh)
        return vh
    }

    @SuppressLint("SetTextI18n")
    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)
        val vh = viewHolder as DetailOverviewViewHolder
        val detail = item as DetailRow
        // selectedIndex becomes the id the focus tracker restores. ProgressSeeker then feeds each
        // focused button id back into the row.
        vh.actionsBinding = ActionsPresenter.ActionsBinding(detail.getActionList(), vh, detail.selectedIndex, ProgressSeeker(detail))

        vh.titleView.text = detail.displayName ?: ""
        vh.titleView.visibility = View.VISIBLE
        vh.dramaView.text = detail.description
        vh.dramaView.visibility = View.VISIBLE
        // The age label shows detail.rating. When it is empty, the label is hidden and no
        // separator is added to the drama text.
        val rating = detail.rating
        // With description "Drama" and rating "16+", the drama text becomes "Drama • " and the age
        // label shows "16+". With an empty rating, the text stays "Drama".
        if (TextUtils.isEmpty(rating)) {
            vh.ageView.visibility = View.GONE
        } else {
            vh.ageView.visibility = View.VISIBLE
            vh.dramaView.text = "${vh.dramaView.text} • "
            vh.ageView.text = rating
        }
        if (!TextUtils.isEmpty(detail.actors)) {
            vh.actorsView.visibility = View.VISIBLE
            vh.actorsView.text = "Actors: ${detail.actors}"
        } else {
            vh.actorsView.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(detail.directors)) {
            vh.directorsView.visibility = View.VISIBLE
            vh.directorsView.text = "Directors: ${detail.directors}"
        } else {
            vh.directorsView.visibility = View.GONE
        }

        // Holders are reused, so visibility is reset before the logo check.
        vh.titleView.visibility = View.VISIBLE
        vh.dramaAgeRow.visibility = View.VISIBLE
        val logos = detail.logos
        // When logos exist, the logo replaces the title; otherwise the logo is hidden and the
        // title is shown.
        if (!logos.isNullOrEmpty()) {
            vh.titleView.visibility = View.GONE
            vh.logoView.visibility = View.VISIBLE
            vh.dramaAgeRow.visibility = View.VISIBLE
            PosterImages.loadOriginalLogo(context, logos, vh.logoView)
        } else {
            vh.logoView.visibility = View.GONE
            vh.titleView.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(detail.extraInfo)) {
            val extraInfo = detail.extraInfo!!
            // Text is cut to 210 characters. The three appended spaces are removed again by trim,
            // which also strips the text's own leading and trailing whitespace.
            val info = if (extraInfo.length > 210) {
                "${extraInfo.substring(0, 210)}   "
            } else {
                "${extraInfo}   "
            }
            vh.detailButton.setContent(info.trim(), detail.resource.getType())
            vh.detailButton.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            vh.detailButton.visibility = View.INVISIBLE
        }
        vh.detailButton.setOnClickListener { view -> onDetailClick(viewHolder, detail, view) }
        actionsPresenter.onBindViewHolder(vh.actionsViewHolder, vh.actionsBinding!!)
        // The listener is read at click time, so setting it after binding the actions still covers
        // their clicks.
        actionsPresenter.setActionClickListener(actionCallback)
    }

    /**
     * The value received is a button id, which is the action id, not a list position. It is stored
     * as selectedIndex and passed to onSelected.
     */
    private class ProgressSeeker(private val row: DetailRow) : (Int) -> Unit {
        fun onIndexChanged(index: Int) {
            row.selectedIndex = index
            row.onSelected(index)
        }

        override fun invoke(focusedId: Int) {
            onIndexChanged(focusedId)
        }
    }

    private class ActionClickRelay : ActionsPresenter.ActionClickListener {

        /**
         * Reports the action holder, the clicked DetailAction, the row holder and its row; if no
         * listener is set, the click is ignored.
         */
        override fun onAction(actionViewHolder: Presenter.ViewHolder, actionItem: Any, binding: ActionsPresenter.ActionsBinding) {
            val holder = binding.detailViewHolder
            holder.onItemViewClickedListener?.onItemClicked(actionViewHolder, actionItem, holder, holder.row)
        }

    }

    companion object {
        private fun onDetailClick(viewHolder: RowPresenter.ViewHolder, detail: DetailRow, view: View) {
            // The detail button click is sent as a new DetailAction with id 101, so the listener
            // handles it like an action click.
            viewHolder.onItemViewClickedListener?.onItemClicked(viewHolder, DetailAction(101L), viewHolder, detail)
        }
    }
}
