/*
 * Bundles an executor, a request state and a session factory into a RunnerConfig, exposing the
 * state as requestHandler and the factory as sessionFactory.
 */
package app.config

import app.playback.api.RequestState
import app.playback.api.RunnerConfig
import app.playback.api.SessionFactory
import java.util.concurrent.Executor

class ClientConfig(
    override val executor: Executor,
    private val requestState: RequestState,
    private val factory: SessionFactory
) : RunnerConfig {

    override val sessionFactory: SessionFactory
        get() = factory
    override val requestHandler: RequestState
        get() = requestState
}
