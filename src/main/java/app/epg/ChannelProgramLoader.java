/*
 * Pages through one channel's program guide from the segment on screen, keeping a chain of linked
 * ProgramSegments per channel in a small LRU cache keyed by channel id. setInitialData seeds the
 * cache. loadNext and loadPrevious then cancel earlier requests, fetch the channel list if none is
 * held, and fetch the adjacent segment from a URL on the current one. The fetched segment is
 * linked into the cached chain and that data applied, and the listener hears onPositionChanged
 * once the channel list and the program data are both in. A loadState of -1 marks a reported
 * error.
 */
package app.epg;

import api.ApiRequest;
import api.ApiRequest.ApiRequestBuilder;
import api.TypedApiCallback;

import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;

import app.epg.ChannelDataLoader.ResourceData;
import app.media.info.SneakyThrows;
import app.playback.NullChecks;
import app.subscription.groups.TimeProvider;
import app.util3.TaskUtils;
import app.util3.UrlBuilder;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class ChannelProgramLoader implements Serializable
{
    private TVChannel channel;
    private List<ProgramSegment> segments;
    private List<TVChannel> channels;
    private List<String> categories;
    private ApiRequest resourcesRequest;
    private ApiRequest programRequest;
    /**
     * Holds at most ten channels' data, since LruCache counts each entry as one by default. Both
     * load methods read their channel's entry without a null check, so setInitialData must have
     * seeded it.
     */
    private LruCache<String, ResourceData> cache;
    private ProgramSegment currentSegment;
    /**
     * 1 for loadNext, 2 for loadPrevious; returned unchanged through onPositionChanged.
     */
    private int loadMode;
    private LoaderListener listener;
    /**
     * 0 when a load starts, or 1 when the channel list is already held; each finished part adds
     * one, and -1 marks an error already reported.
     */
    private int loadState;
    private Handler handler;
    
    public ChannelProgramLoader(final TVChannel channel) {
        this.channels = new ArrayList<TVChannel>();
        this.segments = new ArrayList<ProgramSegment>(1);
        this.channel = channel;
        this.cache = new LruCache<String, ResourceData>(10);
        this.handler = new Handler();
    }
    
    private void applyResources(final ChannelCategories channelCategories) {
        // The double cast checks no elements; the list holds whatever the resource list held.
        this.channels = (List<TVChannel>)(List)channelCategories.getResources();
        this.categories = channelCategories.getCategories();
        // After an error the new channel list is still kept, but the listener is not called again.
        if (this.loadState < 0) {
            return;
        }
        // Example: with channels already held, loadState starts at 1, so program data alone lifts
        // it to 2 and fires the listener; without them, both parts are needed.
        this.loadState++;
        if (this.loadState > 1 && NullChecks.isNotNull(this.listener)) {
            this.listener.onPositionChanged(this.loadMode);
        }
    }
    
    /**
     * Called as dayDifference(current, candidate), so -1 means the candidate starts one calendar
     * day after the current segment and 1 means one day before.
     */
    private int dayDifference(final DateTime dateTime, final DateTime dateTime2) {
        // Difference of calendar dates in the shared zone; day 100 against day 101 gives -1.
        return Days.daysBetween(dateTime2.toDateTime(DateTimeUtils.zone).toLocalDate(), dateTime.toDateTime(DateTimeUtils.zone).toLocalDate()).getDays();
    }
    
    private void applyProgramData(final ResourceData resourceData) {
        // The channel changes only when the data carries one, while segments always takes the
        // data's list, so the loader then shares the cached list object.
        if (resourceData != null && resourceData.getChannel() != null) {
            this.channel = resourceData.getChannel();
        }
        if (resourceData != null) {
            this.segments = resourceData.getSegments();
        }
        if (this.loadState < 0) {
            return;
        }
        this.loadState++;
        if (this.loadState > 1 && NullChecks.isNotNull(this.listener)) {
            this.listener.onPositionChanged(this.loadMode);
        }
    }
    
    private void attachChannel(final ResourceData resourceData) {
        // Falls back to the loader's channel when the data has none, then sets that channel on
        // every segment and every program in it; with no channel at all nothing changes.
        if (resourceData == null) {
            return;
        }
        final List<ProgramSegment> segments = resourceData.getSegments();
        TVChannel channel = resourceData.getChannel();
        if (channel == null) {
            if (this.channel != null) {
                channel = this.channel;
            }
        }
        if (channel != null) {
            if (segments != null) {
                final Iterator<ProgramSegment> iterator = segments.iterator();
                while (iterator.hasNext()) {
                    final ProgramSegment programSegment = iterator.next();
                    programSegment.setChannel(channel);
                    final Iterator<TVProgram> programIterator = programSegment.getPrograms().iterator();
                    while (programIterator.hasNext()) {
                        programIterator.next().setChannel(channel);
                    }
                }
            }
        }
    }
    
    public static ChannelProgramLoader create(final TVChannel tvChannel) {
        return new ChannelProgramLoader(tvChannel);
    }
    
    private void requestChannels() {
        final String url = UrlBuilder.buildLiveChannelsUrl();
        // The channel-list request is kept in programRequest, so cancelRequests releases it
        // together with the segment request.
        this.programRequest = new ApiRequestBuilder().useGet().setUrl(url).build();
        this.programRequest.start(new TypedApiCallback<ChannelCategories>() {
            @Override
            public ChannelCategories onAPILoadAsync(final String response) {
                try {
                    return new ChannelCategories(OnlineResource.from(new JSONObject(response).getJSONArray("resources")));
                }
                catch (Exception ex) {
                    SneakyThrows.sneakyThrow(ex);
                    throw new RuntimeException();
                }
            }
            
            @Override
            public void onAPISuccessful(final ApiRequest apiRequest, final ChannelCategories channelCategories) {
                ChannelProgramLoader.this.applyResources(channelCategories);
            }
            
            @Override
            public void onAPIError(final ApiRequest apiRequest, final Throwable t) {
                // Only the first failure of a load is reported, as code 5; loadState stays -1
                // until the next load resets it to 0.
                if (ChannelProgramLoader.this.loadState < 0) {
                    return;
                }
                ChannelProgramLoader.this.loadState = -1;
                if (NullChecks.isNotNull(ChannelProgramLoader.this.listener)) {
                    ChannelProgramLoader.this.listener.onError(5);
                }
            }
        });
    }
    
    private void cancelRequests() {
        TaskUtils.releaseAll(this.resourcesRequest);
        TaskUtils.releaseAll(this.programRequest);
    }
    
    public List<TVChannel> getChannels() {
        // A null list reads as empty, and an empty list is what makes a load fetch the channel
        // list.
        if (this.channels == null) {
            return Collections.emptyList();
        }
        return this.channels;
    }
    
    public List<ProgramSegment> getSegments() {
        if (this.segments == null) {
            return Collections.emptyList();
        }
        return this.segments;
    }
    
    /**
     * Fetches from currentSegment's nextUrl and appends the result at the end of the cached chain,
     * linking it as the previous of the former last segment.
     */
    public void loadPrevious(final ProgramSegment currentSegment) {
        this.cancelRequests();
        // Captured now, so the cache entry updated later belongs to this channel even if
        // applyProgramData replaces this.channel meanwhile.
        final TVChannel channel = this.channel;
        this.currentSegment = currentSegment;
        this.loadMode = 2;
        this.loadState = 0;
        // The channel list is fetched alongside when none is held; otherwise that part counts as
        // done from the start.
        if (this.getChannels().isEmpty()) {
            this.requestChannels();
        }
        else {
            this.loadState = 1;
        }
        if (this.listener != null) {
            this.listener.onLoading();
        }
        if (!this.getSegments().isEmpty()) {
            // While loading, getSegments reads as empty; applyProgramData sets the cached list
            // again when the response arrives.
            this.segments = Collections.emptyList();
        }
        // Read before the request starts and changed in the callback, so the cache must hold this
        // channel at this point.
        final ResourceData cachedData = this.cache.get(channel.getId());
        final String nextUrl = currentSegment.getNextUrl();
        this.resourcesRequest = new ApiRequestBuilder().useGet().setUrl(nextUrl).build();
        this.resourcesRequest.start(new TypedApiCallback<ResourceData>() {
            @Override
            public ResourceData onAPILoadAsync(final String response) {
                final ResourceData data = new ResourceData();
                // The channel is preset so it survives a response without one; a parse failure is
                // only logged and the partly filled data is still returned.
                data.setChannel(ChannelProgramLoader.this.channel);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        data.parse(new JSONObject(response));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ChannelProgramLoader.this.attachChannel(data);
                return data;
            }
            
            @Override
            public void onAPISuccessful(final ApiRequest apiRequest, final ResourceData resourceData) {
                // When a response holds several segments, only those starting one calendar day
                // after currentSegment are linked in; a single segment is linked in without any
                // date check.
                if (ChannelProgramLoader.this.loadMode == 2 && resourceData.getSegments().size() > 1) {
                    final Iterator<ProgramSegment> iterator = resourceData.getSegments().iterator();
                    while (iterator.hasNext()) {
                        final ProgramSegment programSegment = iterator.next();
                        if (ChannelProgramLoader.this.dayDifference(ChannelProgramLoader.this.currentSegment.getStartTime().toDateTime(DateTimeUtils.zone), programSegment.getStartTime().toDateTime(DateTimeUtils.zone)) == -1) {
                            final List<ProgramSegment> segments = cachedData.getSegments();
                            // ProgramSegment does not override equals, so contains looks for this
                            // exact object; if the chain lacks the segment on screen, it is reset
                            // to hold only that segment before linking.
                            if (segments != null && !segments.contains(ChannelProgramLoader.this.currentSegment)) {
                                segments.clear();
                                segments.add(ChannelProgramLoader.this.currentSegment);
                            }
                            if (segments != null && !segments.isEmpty()) {
                                final ProgramSegment previous = segments.get(segments.size() - 1);
                                programSegment.setNext(previous);
                                previous.setPrevious(programSegment);
                            }
                            cachedData.getSegments().add(programSegment);
                        }
                    }
                    // The same changed object is stored again under the captured channel id.
                    ChannelProgramLoader.this.cache.remove(channel.getId());
                    ChannelProgramLoader.this.cache.put(channel.getId(), cachedData);
                } else if (resourceData.getSegments().size() == 1) {
                    final ProgramSegment programSegment = resourceData.getSegments().get(0);
                    final List<ProgramSegment> segments = cachedData.getSegments();
                    if (segments != null && !segments.contains(ChannelProgramLoader.this.currentSegment)) {
                        segments.clear();
                        segments.add(ChannelProgramLoader.this.currentSegment);
                    }
                    if (segments != null && !segments.isEmpty()) {
                        final ProgramSegment previous = segments.get(segments.size() - 1);
                        programSegment.setNext(previous);
                        previous.setPrevious(programSegment);
                    }
                    cachedData.getSegments().add(programSegment);
                    ChannelProgramLoader.this.cache.remove(channel.getId());
                    ChannelProgramLoader.this.cache.put(channel.getId(), cachedData);
                }
                // Runs even when nothing was linked, so an empty result still counts as a finished
                // part.
                ChannelProgramLoader.this.applyProgramData(cachedData);
            }
            
            @Override
            public void onAPIError(final ApiRequest apiRequest, final Throwable t) {
                if (ChannelProgramLoader.this.loadState < 0) {
                    return;
                }
                ChannelProgramLoader.this.loadState = -1;
                if (NullChecks.isNotNull(ChannelProgramLoader.this.listener)) {
                    ChannelProgramLoader.this.listener.onError(5);
                }
            }
        });
    }
    
    /**
     * Mirror of loadPrevious that fetches from currentSegment's previousUrl and puts the result at
     * the front of the cached chain, linked as the next of the former first segment.
     */
    public void loadNext(final ProgramSegment currentSegment) {
        this.cancelRequests();
        this.currentSegment = currentSegment;
        final TVChannel channel = this.channel;
        this.loadMode = 1;
        this.loadState = 0;
        if (this.getChannels().isEmpty()) {
            this.requestChannels();
        }
        else {
            this.loadState = 1;
        }
        if (this.listener != null) {
            this.listener.onLoading();
        }
        if (!this.getSegments().isEmpty()) {
            this.segments = Collections.emptyList();
        }
        final ResourceData cachedData = this.cache.get(channel.getId());
        final String previousUrl = currentSegment.getPreviousUrl();
        this.resourcesRequest = new ApiRequestBuilder().useGet().setUrl(previousUrl).build();
        this.resourcesRequest.start(new TypedApiCallback<ResourceData>() {
            @Override
            public ResourceData onAPILoadAsync(final String response) {
                final ResourceData data = new ResourceData();
                data.setChannel(ChannelProgramLoader.this.channel);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        data.parse(new JSONObject(response));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ChannelProgramLoader.this.attachChannel(data);
                return data;
            }
            
            @Override
            public void onAPISuccessful(final ApiRequest apiRequest, final ResourceData resourceData) {
                // Here the date filter keeps segments starting one calendar day before
                // currentSegment.
                if (ChannelProgramLoader.this.loadMode == 1 && resourceData.getSegments().size() > 1) {
                    for (final ProgramSegment programSegment : resourceData.getSegments()) {
                        if (ChannelProgramLoader.this.dayDifference(ChannelProgramLoader.this.currentSegment.getStartTime().toDateTime(DateTimeUtils.zone), programSegment.getStartTime().toDateTime(DateTimeUtils.zone)) == 1) {
                            final List<ProgramSegment> segments = cachedData.getSegments();
                            if (segments != null && !segments.contains(ChannelProgramLoader.this.currentSegment)) {
                                segments.clear();
                                segments.add(ChannelProgramLoader.this.currentSegment);
                            }
                            if (segments != null && !segments.isEmpty()) {
                                final ProgramSegment previous = segments.get(0);
                                programSegment.setPrevious(previous);
                                previous.setNext(programSegment);
                            }
                            // Front insertion makes the list run from the latest loadNext result
                            // to the latest loadPrevious result.
                            cachedData.getSegments().add(0, programSegment);
                        }
                    }
                    ChannelProgramLoader.this.cache.remove(channel.getId());
                    ChannelProgramLoader.this.cache.put(channel.getId(), cachedData);
                } else if (resourceData.getSegments().size() == 1) {
                    final ProgramSegment programSegment = resourceData.getSegments().get(0);
                    final List<ProgramSegment> segments = cachedData.getSegments();
                    if (segments != null && !segments.contains(ChannelProgramLoader.this.currentSegment)) {
                        segments.clear();
                        segments.add(ChannelProgramLoader.this.currentSegment);
                    }
                    if (segments != null && !segments.isEmpty()) {
                        final ProgramSegment previous = segments.get(0);
                        programSegment.setPrevious(previous);
                        previous.setNext(programSegment);
                    }
                    cachedData.getSegments().add(0, programSegment);
                    ChannelProgramLoader.this.cache.remove(channel.getId());
                    ChannelProgramLoader.this.cache.put(channel.getId(), cachedData);
                }
                ChannelProgramLoader.this.applyProgramData(cachedData);
            }
            
            @Override
            public void onAPIError(final ApiRequest apiRequest, final Throwable t) {
                if (ChannelProgramLoader.this.loadState < 0) {
                    return;
                }
                ChannelProgramLoader.this.loadState = -1;
                if (NullChecks.isNotNull(ChannelProgramLoader.this.listener)) {
                    ChannelProgramLoader.this.listener.onError(5);
                }
            }
        });
    }
    
    /**
     * Releases both requests but leaves loadState, loadMode and the listener as they are.
     */
    public void cancel() {
        this.cancelRequests();
    }
    
    public void setChannels(final List<TVChannel> channels) {
        this.channels = channels;
    }
    
    /**
     * The cache is seeded only when it has nothing for this channel, so an existing chain is kept
     * while this.segments switches to the given data's segments.
     */
    public void setInitialData(final TVChannel channel, final ResourceData resourceData) {
        this.channel = channel;
        this.segments = resourceData.getSegments();
        if (this.cache.get(channel.getId()) == null) {
            this.cache.put(channel.getId(), resourceData);
        }
    }
    
    public void setListener(final LoaderListener listener) {
        this.listener = listener;
    }
    
    /**
     * onLoading fires at the start of every load, onPositionChanged carries the load mode once
     * both parts finish, and onError carries code 5 for a failed request.
     */
    public interface LoaderListener
    {
        void onError(final int errorCode);
        
        void onPositionChanged(final int mode);
        
        void onLoading();
    }
    
    /**
     * Ordered programs plus paging links: URLs for fetching neighbours, and direct references once
     * the loader has linked those neighbours.
     */
    public static class ProgramSegment implements Serializable
    {
        private String previousUrl;
        private ProgramSegment previous;
        private String nextUrl;
        private ProgramSegment next;
        private List<TVProgram> programs;
        private TVChannel channel;
        
        public ProgramSegment() {
            this.programs = new ArrayList<TVProgram>();
        }
        
        public void addProgram(final TVProgram tvProgram) {
            this.programs.add(tvProgram);
        }
        
        public TVProgram getCurrentProgram() {
            return this.findProgramAt(TimeProvider.currentTimeMillis());
        }
        
        public TVProgram findProgramAt(final long timeMs) {
            for (final TVProgram tvProgram : this.getPrograms()) {
                // Start is inclusive and stop exclusive, and the first match in list order wins;
                // for a program from 10:00 to 11:00, 10:00 matches and 11:00 does not.
                if (tvProgram.getStartTime().getMillis() <= timeMs && tvProgram.getStopTime().isAfter(timeMs)) {
                    return tvProgram;
                }
            }
            return null;
        }
        
        public String getPreviousUrl() {
            return this.previousUrl;
        }
        
        public ProgramSegment getPrevious() {
            return this.previous;
        }
        
        public String getNextUrl() {
            return this.nextUrl;
        }
        
        public ProgramSegment getNext() {
            return this.next;
        }
        
        public List<TVProgram> getPrograms() {
            return this.programs;
        }
        
        /**
         * Taken from the last program in the list, or the current time in the shared zone when the
         * list is empty; the loader compares these by calendar date.
         */
        public DateTime getStartTime() {
            DateTime dateTime;
            if (this.programs.isEmpty()) {
                dateTime = DateTimeUtils.now();
            }
            else {
                dateTime = this.programs.get(this.programs.size() - 1).getStartTime();
            }
            return dateTime;
        }
        
        /**
         * True when a nextUrl can be fetched or a previous segment has already been linked.
         */
        public boolean hasNext() {
            return !TextUtils.isEmpty(this.nextUrl) || this.previous != null;
        }
        
        /**
         * True when a previousUrl can be fetched or a next segment has already been linked.
         */
        public boolean hasPrevious() {
            return !TextUtils.isEmpty(this.previousUrl) || this.next != null;
        }
        
        public void setPreviousUrl(final String previousUrl) {
            this.previousUrl = previousUrl;
        }
        
        public void setPrevious(final ProgramSegment previous) {
            this.previous = previous;
        }
        
        public void setNextUrl(final String nextUrl) {
            this.nextUrl = nextUrl;
        }
        
        public void setNext(final ProgramSegment next) {
            this.next = next;
        }
        
        public void setChannel(final TVChannel channel) {
            this.channel = channel;
        }
    }
}
