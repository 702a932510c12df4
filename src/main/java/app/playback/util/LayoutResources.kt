/*
 * Returns the layout resource ids for the go-back, folder and song list rows.
 */
package app.playback.util

import com.mivonia.music.player.R

object LayoutResources {
    
    fun getGoBackLayoutId(): Int = R.layout.item_goback
    fun getFolderLayoutId(): Int = R.layout.item_folder
    fun getSongLayoutId(): Int = R.layout.item_song
}
