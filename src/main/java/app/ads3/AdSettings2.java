/*
 * Holds ad request settings in one shared object that is created lazily on the first getInstance
 * call. Callers read every setting through getters but can change only cache mode, custom
 * parameters and linearity. Hash type starts as RAW and linearity as LINEAR. Every other field
 * starts null and stays null until its setter runs.
 */
package app.ads3;

import app.adconfig.CacheMode;
import app.adconfig.MediaFormat;

import java.util.Map;

public class AdSettings2 {

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check also sees the
     * object's constructed state.
     */
    private static volatile AdSettings2 instance;

    private Boolean enabled;
    private String appId;
    private CacheMode cacheMode;
    private String deviceId;
    private HashType hashType = HashType.RAW;

    private Map<String, String> customParams;
    private MediaFormat mediaFormat;
    private Linearity linearity = Linearity.LINEAR;

    private AdSettings2() {

    }

    public static AdSettings2 getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AdSettings2.class) {
                if (instance == null) {
                    instance = new AdSettings2();
                }
            }
        }
        return instance;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the stored map reference as it was set, or null if setCustomParams was never called.
     */
    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public String getAppId() {
        return appId;
    }

    public HashType getHashType() {
        return hashType;
    }

    public Linearity getLinearity() {
        return linearity;
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setCustomParams(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    public void setLinearity(Linearity linearity) {
        this.linearity = linearity;
    }

    /**
     * Each hash type carries a numeric code: RAW 1, SHA1 2, MD5 3.
     */
    public enum HashType {
        RAW(1),
        SHA1(2),
        MD5(3);

        private final int code;

        HashType(int code) {
            this.code = code;
        }
    }

    public enum Linearity {

        UNKNOWN(0),
        LINEAR(1),
        NON_LINEAR(2);

        private final int code;

        Linearity(int code) {
            this.code = code;
        }

        /**
         * Numeric form of the linearity, for example NON_LINEAR gives 2.
         */
        public int getCode() {
            return code;
        }
    }
}
