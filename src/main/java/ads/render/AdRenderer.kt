package ads.render

/**
 * The renderer a session's ad settings hand their ads to; the settings only hold it.
 */
interface AdRenderer
