/*
 * Supplies the ad client's identity to AppConfig users: a user token with a fixed fallback, the
 * device id, an executor got by passing this config to ExecutorProvider, and a fixed platform
 * string.
 */
package app.ads

import android.content.Context
import android.text.TextUtils
import device.DeviceInfoProvider
import app.media.info.AppUserManager
import app.net.AppConfig
import app.net.ExecutorProvider
import java.util.concurrent.Executor

class AdClientConfig(private val context: Context): AppConfig {
  override fun getClientToken(): String? {
    // getToken() is read twice; a null or empty token gives the literal "UNKNOWN" instead.
    return if (!TextUtils.isEmpty(AppUserManager.getToken())) {
      AppUserManager.getToken()
    }else {
      "UNKNOWN"
    }
  }
  
  override fun getClientId(): String? {
    return DeviceInfoProvider.getDeviceId(context)
  }
  
  override fun getExecutor(): Executor? {
    return ExecutorProvider.getExecutor(this)
  }
  
  override fun getPlatform(): String = "StreamAppAd"
}
