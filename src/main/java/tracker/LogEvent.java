/*
 * Describes one tracked event by name and parameters, stamped with creation time and a random id;
 * identity and hashing rest on that id alone.
 */
package tracker;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import util.crypto.NetworkUtil;

/**
 * 事件收集，调用方通过event和param来描述一个事件
 */
public class LogEvent {
    //消息编号
    public int tmpId;

    /**
     * 日志唯一标识
     */
    public String logId;

    /**
     * 本地时间戳，标示事件的产生时间，根据 iso8601格式来
     */
    public String clientTime;

    /**
     * 事件类型
     */
    public String event;

    /**
     * 事件附加参数
     */
    public Map<String,Object> params;

    /**
     * clientTime and logId are filled here, so a freshly built event passes checkCorrectness
     * unless event is empty or null.
     */
    public LogEvent(String event) {
        this.event = event;
        this.clientTime = NetworkUtil.formatIso8601(Calendar.getInstance().getTime());
        this.logId = UUID.randomUUID() + "";
    }

    /**
     * 校验是否合法，合法时返回自身，否则返回null
     */
    public LogEvent checkCorrectness() {
        // Returns null rather than throwing, so callers can filter out invalid events by a null
        // check.
        return !TextUtils.isEmpty(clientTime) && !TextUtils.isEmpty(event) && !TextUtils.isEmpty(logId) ? this : null;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof LogEvent)) {
            return false;
        }

        // Two events with the same logId are equal even if their event names, params or times
        // differ.
        return ((LogEvent) obj).logId.equals(this.logId);
    }

    @Override
    public int hashCode() {
        return logId.hashCode();
    }
}
