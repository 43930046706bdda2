package app.player.settings

import app.model.BasePlayer

/**
 * Told by the player settings panels what the user chose: the quality track's name, or the
 * subtitle (or audio) track with whether one is on and the subtitle that was on before.
 */
interface SettingEventListener {
    fun onSettingChanged(player: BasePlayer, name: String)

    fun onSubtitleReport(player: BasePlayer, name: String?, isSelected: Boolean, previousTitle: String?)
}
