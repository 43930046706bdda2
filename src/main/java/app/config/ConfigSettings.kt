package app.config

import com.google.firebase.FirebaseApp

/**
 * Which Firebase app a remote config source reads: the default one, or the one registered under
 * a namespace.
 */
class ConfigSettings private constructor(val app: FirebaseApp?) {

    companion object {
        fun defaultSettings(): ConfigSettings = ConfigSettings(FirebaseApp.getInstance())

        fun settingsFor(namespace: String): ConfigSettings = ConfigSettings(FirebaseApp.getInstance(namespace))
    }
}
