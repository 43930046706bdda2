/*
 * One serializable origin entry whose equality and hash cover all four fields, treating nulls as
 * equal.
 */
package app.tracking

import java.io.Serializable

/**
 * Position is mutable but counts in equals and hashCode, so changing it breaks lookups in
 * hash-based collections.
 */
class FromInfo(
    val name : String? = "" ,
    val id: String? = "",
    val type: String? = "",
    var position: Int?=null) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FromInfo) return false

        if (name != other.name) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (position != other.position) return false

        return true
    }

    /**
     * Folds the fields in with multiplier 31, with null as 0.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "From(name=$name, id=$id, type=$type, position=$position)"
    }
}
