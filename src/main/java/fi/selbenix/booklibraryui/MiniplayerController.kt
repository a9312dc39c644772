/*
 * Drives one miniplayer binding: applyConfiguration pins the progress bar to the top or bottom of
 * its RelativeLayout, and onPlaybackStateChanged hides the miniplayer when idle or shows the title
 * and progress otherwise.
 */
package fi.selbenix.booklibraryui

import android.view.View
import android.widget.RelativeLayout
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding

/** Shows the audio player's state in a miniplayer: hidden when idle, else title and progress. */
class MiniplayerController(private val binding: BooklibraryuiMiniplayerBinding) {
    data class Config(val progressBarPosition: ProgressBarPosition) {
        enum class ProgressBarPosition { TOP, BOTTOM }
    }

    fun applyConfiguration(config: Config) {
        val params = binding.booklibraryuiMiniplayerProgress.layoutParams as RelativeLayout.LayoutParams
        // Both alignment rules go first, so a change of position never leaves the bar pinned to
        // top and bottom at once.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(
            if (config.progressBarPosition == Config.ProgressBarPosition.TOP) RelativeLayout.ALIGN_PARENT_TOP
            else RelativeLayout.ALIGN_PARENT_BOTTOM
        )
        binding.booklibraryuiMiniplayerProgress.layoutParams = params
    }

    fun onPlaybackStateChanged(state: AudioPlayerGateway.State) {
        val (title, progress) = when (state) {
            AudioPlayerGateway.State.Idle -> {
                binding.root.visibility = View.GONE
                return
            }
            is AudioPlayerGateway.State.Playing -> state.title to state.progress
            is AudioPlayerGateway.State.Paused -> state.title to state.progress
        }
        binding.root.visibility = View.VISIBLE
        binding.booklibraryuiMiniplayerTitle.text = title
        // Progress is a fraction scaled by 100 and truncated, so 0.427 sets 42.
        binding.booklibraryuiMiniplayerProgress.progress = (progress * 100).toInt()
    }
}
