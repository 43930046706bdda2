/*
 * Picks which PlayInfo variant to play based on the device's hardware video decoders. The
 * constructor copies the list and sorts it from most to least demanding codec profile: HEVC Main10
 * first, unknown last. next() scans MediaCodecList once, then returns the first non-rejected
 * variant whose profile the hardware supports and remembers it as current. rejectCurrent puts that
 * choice on the rejected list, so the following next() moves on. When nothing qualifies, the last
 * entry of the sorted list is returned anyway.
 */
package app.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CodecSelector {

    protected final List<PlayInfo> infos;

    /**
     * Keys are the lowercase "codec_profile" strings that isPlayable and compareCodecs build.
     * H.265 is keyed as "h265", so any other spelling maps to UNKNOWN.
     */
    private static Map<String, CodecProfile> codecProfiles = new HashMap<String, CodecProfile>();

    static {
        codecProfiles.put("h264_baseline", CodecProfile.H264_BASELINE);
        codecProfiles.put("h264_main", CodecProfile.H264_MAIN);
        codecProfiles.put("h264_high", CodecProfile.H264_HIGH);
        codecProfiles.put("h265_main", CodecProfile.HEVC_MAIN);
        codecProfiles.put("h265_main10", CodecProfile.HEVC_MAIN10);
    }

    private           boolean      h264HighSupported;
    private           boolean      h264MainSupported;
    private           boolean      hevcMainSupported;
    private           boolean      hevcMain10Supported;
    /**
     * Nothing shown here sets this to false, so H.264 Baseline variants count as playable whatever
     * the scan finds.
     */
    private           boolean      baselineAllowed = true;
    /**
     * Per instance, and set before scanning, so the scan runs at most once per selector even if it
     * fails.
     */
    private           boolean      codecsScanned;
    private           List<PlayInfo> rejected;
    private          PlayInfo currentInfo;

    public CodecSelector(List<PlayInfo> infos) {
        if (null != infos) {
            this.infos = new ArrayList<>(infos);
        } else {
            this.infos = new ArrayList<>();
        }
        // Descending profile order means the loop in next() tries the highest-quality variant
        // first.
        Collections.sort(this.infos, (o1, o2) -> compareCodecs(o1, o2));
        rejected = new ArrayList<>();
    }

    private void scanCodecs() {
        if (codecsScanned) {
            return;
        }
        codecsScanned = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                int numCodecs = MediaCodecList.getCodecCount();
                for (int i = 0; i < numCodecs; i++) {
                    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                    // Only decoders count; encoders are skipped.
                    if (codecInfo.isEncoder()) {
                        continue;
                    }
                    String codecName = codecInfo.getName();
                    // These two named decoders are skipped entirely, whatever types they list.
                    if ("OMX.Nvidia.vc1.decode".equals(codecName) || "OMX.Nvidia.mjpeg.decoder".equals(codecName)) {
                        continue;
                    }
                    String[] types = codecInfo.getSupportedTypes();
                    for (String type : types) {
                        if (type.startsWith(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                            // Software decoders do not set any flag, so a profile supported only
                            // in software counts as unsupported.
                            if (isHardwareCodec(codecName)) {
                                try {
                                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                                    for (MediaCodecInfo.CodecProfileLevel profile : capabilities.profileLevels) {
                                        // Baseline is not recorded; baselineAllowed covers it.
                                        if (profile.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                                            h264MainSupported = true;
                                        } else if (profile.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                                            h264HighSupported = true;
                                        }
                                    }
                                } catch (Exception ignore) {
                                }

                            }
                        } else if (type.startsWith(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                            if (isHardwareCodec(codecName)) {
                                try {
                                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                                    for (MediaCodecInfo.CodecProfileLevel profile : capabilities.profileLevels) {
                                        if (profile.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain) {
                                            hevcMainSupported = true;
                                        } else if (profile.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10) {
                                            // A Main10-capable decoder also marks Main as
                                            // supported.
                                            hevcMainSupported = true;
                                            hevcMain10Supported = true;
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Names must start with "OMX." or "c2." to count. Google and Android software prefixes, names
     * ending "hevcswvdec", and any dot-separated part equal to "sw" or "swdec" in any case are
     * excluded. For example, "OMX.vendor.avc.decoder" is true, "OMX.google.h264.decoder" is false,
     * and "c2.vendor.avc.SW" is false.
     */
    public static boolean isHardwareCodec(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.startsWith("OMX.") || name.startsWith("c2.")) {
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.") || name.startsWith("c2.google.")) {
                return false;
            }
            if (name.endsWith("hevcswvdec")) {
                return false;
            }
            String[] parts = name.split("\\.");
            for (String part : parts) {
                String lowerCasePart = part.toLowerCase(Locale.ENGLISH);
                if (lowerCasePart.equals("sw") || lowerCasePart.equals("swdec")) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    private boolean isPlayable(PlayInfo info) {
        // Example: codec "H265" and profile "Main10" give "h265_main10", which maps to
        // HEVC_MAIN10. Unmapped pairs are never playable.
        CodecProfile profile = CodecProfile.fromName(info.getCodec().toLowerCase(Locale.ENGLISH) + "_" + info.getProfile().toLowerCase(Locale.ENGLISH));
        if (profile == CodecProfile.UNKNOWN) {
            return false;
        }
        if (hevcMain10Supported && (profile == CodecProfile.HEVC_MAIN10)) {
            return true;
        }
        if (hevcMainSupported && (profile == CodecProfile.HEVC_MAIN)) {
            return true;
        }
        if (h264HighSupported && (profile == CodecProfile.H264_HIGH)) {
            return true;
        }
        if (h264MainSupported && (profile == CodecProfile.H264_MAIN)) {
            return true;
        }
        if (baselineAllowed && (profile == CodecProfile.H264_BASELINE)) {
            return true;
        }
        return false;
    }

    private static int compareCodecs(PlayInfo o1, PlayInfo o2) {
        // The variables are swapped, so the result is ordinal(o2) minus ordinal(o1), sorting by
        // descending ordinal. Example: o1 h264_main (2) and o2 h265_main (4) give 2, so o2 sorts
        // first.
        CodecProfile profile1 = CodecProfile.fromName(o2.getCodec().toLowerCase(Locale.ENGLISH) + "_" + o2.getProfile().toLowerCase(Locale.ENGLISH));
        CodecProfile profile2 = CodecProfile.fromName(o1.getCodec().toLowerCase(Locale.ENGLISH) + "_" + o1.getProfile().toLowerCase(Locale.ENGLISH));
        return profile1.ordinal() - profile2.ordinal();
    }

    public PlayInfo next() {
        // The chosen variant is returned again until rejectCurrent clears it.
        if (null != currentInfo) {
            return currentInfo;
        }
        // A lone variant is returned without scanning, checking playability or being stored as
        // current.
        if (infos.size() == 1) {
            return infos.get(0);
        }
        PlayInfo info;
        scanCodecs();
        for (Iterator<PlayInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
            info = iterator.next();
            // Matching uses PlayInfo.equals.
            if (rejected.contains(info)) {
                continue;
            }
            if (isPlayable(info)) {
                return currentInfo = info;
            }
        }
        // After sorting, the last entry is the least demanding one, such as Baseline or an unknown
        // profile. It is returned without being stored as current, so the next call scans the list
        // again.
        if (infos.size() > 0) {
            // None of the codecs supported, but try last one anyway
            return infos.get(infos.size() - 1);
        }
        return null;
    }

    public void rejectCurrent() {
        // Stores the current choice so later next() calls skip it; if nothing is current, null is
        // added.
        rejected.add(currentInfo);
        currentInfo = null;
    }

    /**
     * Declaration order is the ranking compareCodecs uses, so reordering constants changes which
     * variant is preferred.
     */
    private enum CodecProfile {
        UNKNOWN("unknown"),
        H264_BASELINE("h264_baseline"),         // H.264, Baseline
        H264_MAIN("h264_main"),                 // H.264, Main
        H264_HIGH("h264_high"),                 // H.264, High
        HEVC_MAIN("h265_main"),                 // H.265, Main (HEVC)
        HEVC_MAIN10("h265_main10");             // H.265, Main 10 (HEVC)

        private final String profileName;

        CodecProfile(String profileName) {
            this.profileName = profileName;
        }

        /**
         * A null or unmapped name gives UNKNOWN instead of null, so callers can compare ordinals
         * without null checks.
         */
        static CodecProfile fromName(String name) {
            try {
                CodecProfile profile = codecProfiles.get(name);
                return null == profile ? UNKNOWN : profile;
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }
}
