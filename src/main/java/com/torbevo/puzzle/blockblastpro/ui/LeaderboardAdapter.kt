/*
 * Shows a fixed list of leaderboard entries in a RecyclerView, one leaderboard_item row per entry
 * in list order. Each holder looks up its three text views once when it is created, and bind
 * writes the rank, name and score into them, turning the numbers into text. The item count and the
 * contents come from the list passed to the constructor, and the adapter has no way to replace
 * that list.
 */
package com.torbevo.puzzle.blockblastpro.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbevo.puzzle.blockblastpro.R
import com.torbevo.puzzle.blockblastpro.model.LeaderboardEntry

class LeaderboardAdapter(private val entries: List<LeaderboardEntry>) :
    RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.leaderboard_item, parent, false)
        return LeaderboardViewHolder(view)
    }

    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        // position indexes the list directly. The rank shown comes from entry.rank, not from the
        // row position, so the two can differ if the list is not ordered by rank.
        holder.bind(entries[position])
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    /**
     * The view lookups happen once per holder and are reused each time a recycled row is bound
     * again.
     */
    inner class LeaderboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rankTextView: TextView = itemView.findViewById(R.id.rank_textview)
        private val playerNameTextView: TextView = itemView.findViewById(R.id.player_name_textview)
        private val scoreTextView: TextView = itemView.findViewById(R.id.score_textview)

        fun bind(entry: LeaderboardEntry) {
            rankTextView.text = entry.rank.toString()
            playerNameTextView.text = entry.playerName
            scoreTextView.text = entry.score.toString()
        }
    }
}
