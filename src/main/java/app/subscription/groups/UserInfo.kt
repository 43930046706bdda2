/*
 * Holds a user's profile fields, all nullable, with value equality over all six; svod is the only
 * mutable one.
 */
package app.subscription.groups

class UserInfo(
    val name: String?,
    val email: String?,
    val phone: String?,
    val avatar: String?,
    val userId: String?,
    var svod: String?
) {

    /**
     * Because svod takes part in equality, changing it after the object is used as a hash key
     * makes that entry unreachable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfo) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (phone != other.phone) return false
        if (avatar != other.avatar) return false
        if (userId != other.userId) return false
        if (svod != other.svod) return false
        return true
    }

    /**
     * Combines the six hashes in declaration order with multiplier 31, counting null as 0,
     * matching the fields compared in equals.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (svod?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserInfo(name=$name, email=$email, phone=$phone, avatar=$avatar, userId=$userId, svod=$svod)"
    }
}
