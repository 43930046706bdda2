package ads.core2

/**
 * An ad source registrar (AdSourceRegistrar registers a config's sources into the registry of their
 * kind when it is built).
 */
interface AdRegistry
