package app.tracking

/** One entry of a from-trail: the FromInfo type under the name the player screen uses. */
typealias FromEntry = FromInfo
