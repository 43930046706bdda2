package ads.core2;

/**
 * Keeps the process's ad session once AdManager has built it; null before that.
 */
public final class AdSessionHolder {
    private static volatile AppComponents session;

    private AdSessionHolder() {
    }

    public static AppComponents getSession() {
        return session;
    }

    public static void setSession(AppComponents appComponents) {
        session = appComponents;
    }
}
