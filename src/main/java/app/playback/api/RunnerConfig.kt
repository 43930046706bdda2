/*
 * Bundles the three collaborators a ClientSession is created from. FACTORY builds one by passing
 * the executor, request state and session factory straight into a ClientConfig, in that order.
 */
package app.playback.api

import app.config.ClientConfig
import java.util.concurrent.Executor

/**
 * Executor, request state and session factory used by a client session.
 */
interface RunnerConfig {
  val executor: Executor
  val requestHandler: RequestState
  val sessionFactory: SessionFactory

  companion object {
    @JvmField
    val FACTORY = RunnerConfigFactory
  }

  object RunnerConfigFactory {
    fun create(
      executor: Executor,
      requestState: RequestState,
      sessionFactory: SessionFactory
    ): RunnerConfig {
      return ClientConfig(executor, requestState, sessionFactory)
    }
  }
}
