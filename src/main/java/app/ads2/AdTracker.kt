package app.ads2

import ads.core.ObstructionInfo

/**
 * Tracks one ad's events; the views it lists are registered as friendly obstructions.
 */
interface AdTracker {
    val trackingTypes: List<ObstructionInfo>
}
