package adsource

import ads.nativead.ConfigLoader
import app.navigation2.AdLoaderFactory

/**
 * Builds every kind of ad request of a session: the AdMob request of an ad unit (ConfigLoader) and
 * the Ad Manager and cache requests of an ad format (AdLoaderFactory).
 */
interface AdRequestSource : ConfigLoader, AdLoaderFactory
