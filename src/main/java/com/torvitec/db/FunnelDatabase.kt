/*
 * Abstract Room database base with an empty companion object; it declares no DAO accessors.
 */
package com.torvitec.db

import androidx.room.RoomDatabase

abstract class FunnelDatabase : RoomDatabase() {
    companion object
}
