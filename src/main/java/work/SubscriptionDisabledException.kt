package work

/** Reported instead of a status when subscriptions are switched off in config. */
class SubscriptionDisabledException : IllegalStateException("subscriptions are disabled")
