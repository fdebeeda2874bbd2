/*
 * Lists levels 1 to totalLevels in a RecyclerView. Any level number up to completedLevels counts
 * as unlocked. Position p shows level p+1. Unlocked rows hide the lock, show at full opacity and
 * pass their level number to the callback when clicked. Locked rows show the lock, are drawn at
 * half opacity and have no click listener.
 */
package com.torbevo.puzzle.blockblastpro.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbevo.puzzle.blockblastpro.R

class LevelAdapter(
    private val totalLevels: Int,
    private val completedLevels: Int,
    private val onLevelClickListener: (levelNumber: Int) -> Unit
) : RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.level_item, parent, false)
        return LevelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        val levelNumber = position + 1
        // With completedLevels 3, levels 1–3 are unlocked and level 4 is locked. With
        // completedLevels 0, every level is locked.
        holder.bind(levelNumber, levelNumber <= completedLevels)
    }

    override fun getItemCount() = totalLevels

    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val levelNumberTextView: TextView = itemView.findViewById(R.id.level_number_textview)
        private val lockIcon: ImageView = itemView.findViewById(R.id.lock_icon)

        /**
         * Each branch sets visibility, the click listener and alpha, because a recycled holder
         * otherwise keeps whatever state its previous level left behind.
         */
        fun bind(levelNumber: Int, isUnlocked: Boolean) {
            levelNumberTextView.text = levelNumber.toString()
            if (isUnlocked) {
                lockIcon.visibility = View.GONE
                itemView.setOnClickListener {
                    onLevelClickListener(levelNumber)
                }
                levelNumberTextView.alpha = 1.0f
                itemView.alpha = 1.0f
            } else {
                lockIcon.visibility = View.VISIBLE
                // Without clearing the listener, a row recycled from an unlocked level would still
                // open that old level when tapped.
                itemView.setOnClickListener(null)
                levelNumberTextView.alpha = 0.5f
                itemView.alpha = 0.5f
            }
        }
    }
}
