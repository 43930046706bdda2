/*
 * Supplies client identity strings and the executor for background work; DEFAULT returns null for
 * id, token and platform and takes its executor from ExecutorProvider.
 */
package app.net;

import java.util.concurrent.Executor;

public interface AppConfig {
  AppConfig DEFAULT = new AppConfig() {
    @Override
    public String getClientToken() {
      return null;
    }

    @Override
    public Executor getExecutor() {
      return ExecutorProvider.getExecutor(this);
    }

    @Override
    public String getClientId() {
      return null;
    }

    @Override
    public String getPlatform() {
      return null;
    }
  };

  String getClientId();

  String getPlatform();

  String getClientToken();

  Executor getExecutor();
}
