/*
 * Stores auth values in AppInfo only when they differ from what is already stored. Changes to
 * token, state, referrer and the login flag also push an analytics update. A null token or profile
 * is stored as an empty string.
 */
package tp.auth

import app.media.info.AnalyticsPusher
import app.util3.AppInfo

object TpSettings {
	fun setToken(token: String?) {
		val data = token ?: ""
		if (AppInfo.getToken() != data) {
			AppInfo.setToken(data)
			AnalyticsPusher.pushName()
		}
	}

	fun setState(state: String?) {
		if (AppInfo.getState() != state) {
			AppInfo.setState(state)
			AnalyticsPusher.pushEmail()
		}
		// Runs even when the state was unchanged; setLoggedIn then pushes only if the flag was
		// still true.
		if (state == "OPEN") {
			setLoggedIn(false)
		}
	}

	fun setExpiry(expiry: Long) {
		if (AppInfo.getExpiry() != expiry) {
			AppInfo.setExpiry(expiry)
		}
	}

	fun setReferrer(token: String?) {
		if (AppInfo.getReferrer() != token) {
			AppInfo.setReferrer(token)
			AnalyticsPusher.pushReferrer()
		}
	}

	fun setLoggedIn(flag: Boolean) {
		if (AppInfo.isLoggedIn() != flag) {
			AppInfo.setLoggedIn(flag)
			AnalyticsPusher.pushPhone()
		}
	}

	fun setProfile(profile: String?) {
		val data = profile ?: ""
		if (AppInfo.getProfile() != data) {
			AppInfo.setProfile(data)
		}
	}
}
