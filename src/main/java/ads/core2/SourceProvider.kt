package ads.core2

/**
 * A source config that gathers the sources of other configs (AdSourceAggregator).
 */
interface SourceProvider : AdSourceConfig
