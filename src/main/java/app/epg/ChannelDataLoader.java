/*
 * Gathers what a live-TV detail view needs for one resource by running two request branches at
 * once. One branch loads the live channel list; the other loads the resource's own detail and, for
 * a program with a channel, goes on to fetch that channel's detail. Each branch writes into a
 * shared LoadState and raises loadedCount. checkComplete waits for a count of two, normalizes the
 * state and passes it to onLoaded, while any request failure cancels the requests and goes to
 * onError. start must run before cancel, since cancel releases the first two requests without null
 * checks.
 */
package app.epg;

import api.ApiRequest;
import api.ApiRequest.ApiRequestBuilder;
import api.TypedApiCallback;

import app.epg.ChannelProgramLoader.ProgramSegment;
import app.media.info.JsonUtil;
import app.media.info.SneakyThrows;
import app.util3.UrlBuilder;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDataLoader implements Serializable
{
    /**
     * Decides the detail URL, and when it is a TVProgram it also supplies the channel id and the
     * offset copied onto loaded programs.
     */
    private final OnlineResource resource;
    private final LoadCallback callback;
    private ApiRequest resourcesRequest;
    private ApiRequest programRequest;
    private ApiRequest channelRequest;
    /**
     * Replaced by start on each run; every request callback writes into the current instance.
     */
    private LoadState loadState;
    /**
     * Counts finished branches: the channel-list branch adds one, and the program branch adds one
     * either directly or through requestChannel.
     */
    private int loadedCount;
    
    public ChannelDataLoader(final OnlineResource resource, final LoadCallback callback) {
        this.resource = resource;
        this.callback = callback;
    }
    
    private void requestResources() {
        final String url = UrlBuilder.buildLiveChannelsUrl();
        this.resourcesRequest = new ApiRequestBuilder().useGet().setUrl(url).build();
        this.resourcesRequest.start(new TypedApiCallback<ChannelCategories>() {
            @Override
            public ChannelCategories onAPILoadAsync(final String response) {
                try {
                    // Besides the categories, the whole response object becomes one resource
                    // inside a new ResourceFlow on the load state; the categories come from its
                    // resources array.
                    final JSONObject jsonObject = new JSONObject(response);
                    final JSONArray jsonArray = jsonObject.getJSONArray("resources");
                    final ArrayList<OnlineResource> list = new ArrayList<OnlineResource>();
                    list.add(OnlineResource.from(jsonObject));
                    loadState.flow = new ResourceFlow();
                    loadState.flow.setResourceList(list);
                    return new ChannelCategories(OnlineResource.from(jsonArray));
                }
                catch (Exception ex) {
                    SneakyThrows.sneakyThrow(ex);
                    throw new RuntimeException();
                }
            }
            
            @Override
            public void onAPISuccessful(final ApiRequest apiRequest, final ChannelCategories channelCategories) {
                // Results are stored before counting, so checkComplete finds them whether this
                // branch finishes first or last.
                ChannelDataLoader.this.loadState.resources = channelCategories.getResources();
                ChannelDataLoader.this.loadState.categories = channelCategories.getCategories();
                ++ChannelDataLoader.this.loadedCount;
                ChannelDataLoader.this.checkComplete();
            }
            
            @Override
            public void onAPIError(final ApiRequest apiRequest, final Throwable t) {
                ChannelDataLoader.this.fail(t);
            }
        });
    }
    
    private void requestProgram() {
        // The URL comes from the resource's type name and id; for a TVProgram that knows its
        // channel, the channel id is appended too.
        final String detailUrl = UrlBuilder.buildDetailUrl(this.resource.getType().typeName(), this.resource.getId());
        String requestUrl = detailUrl;
        if (this.resource instanceof TVProgram) {
            requestUrl = detailUrl;
            if (((TVProgram)this.resource).getChannel() != null) {
                requestUrl = UrlBuilder.appendChannelId(detailUrl, ((TVProgram)this.resource).getChannel().getId());
            }
        }
        this.programRequest = new ApiRequestBuilder().useGet().setUrl(requestUrl).build();
        this.programRequest.start(new TypedApiCallback<ResourceData>() {
            @Override
            public ResourceData onAPILoadAsync(final String response) {
                final ResourceData resourceData = new ResourceData();
                try {
                    resourceData.parse(new JSONObject(response));
                }
                catch (Exception ex) {
                    SneakyThrows.sneakyThrow(ex);
                }
                return resourceData;
            }
            
            @Override
            public void onAPISuccessful(final ApiRequest apiRequest, final ResourceData resourceData) {
                // loadedSegments keeps this response's segments, while segments is filled later
                // from either this response or the channel response.
                ChannelDataLoader.this.loadState.channel = resourceData.getChannel();
                ChannelDataLoader.this.loadState.data = resourceData;
                ChannelDataLoader.this.loadState.program = resourceData.getProgram();
                // The offset of the requested program is carried onto the loaded one before
                // anything else reads it.
                ChannelDataLoader.this.applyOffset(ChannelDataLoader.this.loadState.program);
                ChannelDataLoader.this.loadState.loadedSegments = resourceData.getSegments();
                // Without both a program and a channel there is nothing to query further, so this
                // branch completes here with its own segments. Example: a response whose profile
                // is a channel has no TVProgram, so getProgram is null and the count rises now.
                if (ChannelDataLoader.this.loadState.program == null || ChannelDataLoader.this.loadState.channel == null) {
                    ChannelDataLoader.this.loadState.segments = resourceData.getSegments();
                    ++ChannelDataLoader.this.loadedCount;
                    ChannelDataLoader.this.checkComplete();
                }
                else {
                    // The count is not raised here; requestChannel raises it once the channel's
                    // schedule arrives.
                    ChannelDataLoader.this.requestChannel();
                }
            }
            
            @Override
            public void onAPIError(final ApiRequest apiRequest, final Throwable t) {
                ChannelDataLoader.this.fail(t);
            }
        });
    }
    
    private void requestChannel() {
        // Needs loadState.program to be non-null, which the caller checked before calling.
        final String detailUrl = UrlBuilder.buildDetailUrl(ResourceType.RealType.TV_CHANNEL.typeName(), this.loadState.program.getChannelId());
        this.channelRequest = new ApiRequestBuilder().useGet().setUrl(detailUrl).build();
        this.channelRequest.start(new TypedApiCallback<ResourceData>() {
            @Override
            public ResourceData onAPILoadAsync(final String response) {
                final ResourceData resourceData = new ResourceData();
                try {
                    resourceData.parse(new JSONObject(response));
                }
                catch (Exception ex) {
                    SneakyThrows.sneakyThrow(ex);
                }
                return resourceData;
            }
            
            @Override
            public void onAPISuccessful(final ApiRequest apiRequest, final ResourceData resourceData) {
                // The channel response replaces the program only when it carries one, and the
                // offset is applied again because that is a new object.
                if (resourceData.getProgram() != null) {
                    ChannelDataLoader.this.loadState.program = resourceData.getProgram();
                    ChannelDataLoader.this.applyOffset(ChannelDataLoader.this.loadState.program);
                }
                // The channel's own schedule becomes segments, while loadedSegments still holds
                // the program response's segments.
                ChannelDataLoader.this.loadState.segments = resourceData.getSegments();
                ++ChannelDataLoader.this.loadedCount;
                ChannelDataLoader.this.checkComplete();
            }
            
            @Override
            public void onAPIError(final ApiRequest apiRequest, final Throwable t) {
                ChannelDataLoader.this.fail(t);
            }
        });
    }
    
    private void fail(final Throwable t) {
        // Cancels before notifying, so the callback hears of the error only after every request
        // held here has been released.
        this.cancel();
        this.callback.onError(t);
    }
    
    private void checkComplete() {
        // Two is the number of branches start launches. Example: the program detail returns first
        // and makes the count 1, so this returns; the channel list then makes it 2 and onLoaded
        // fires.
        if (this.loadedCount < 2) {
            return;
        }
        // normalize runs once per completed load, just before the state is handed out.
        this.loadState.normalize();
        this.callback.onLoaded(this.loadState);
    }
    
    private void applyOffset(final TVProgram tvProgram) {
        // Only a TVProgram passed to the constructor supplies an offset; other resources leave the
        // loaded program untouched.
        if (tvProgram != null) {
            if (this.resource != null) {
                if (this.resource instanceof TVProgram) {
                    tvProgram.setOffset(((TVProgram)this.resource).getOffset());
                }
            }
        }
    }
    
    public void cancel() {
        // Both request fields are set only by start; channelRequest exists only when the program
        // branch reached requestChannel.
        this.resourcesRequest.release();
        this.programRequest.release();
        if (this.channelRequest != null) {
            this.channelRequest.release();
        }
    }
    
    public void start() {
        // A fresh state and a zero count keep results of an earlier run from counting toward this
        // one.
        this.loadState = new LoadState();
        this.loadedCount = 0;
        // Both requests start together and may finish in either order, which is why each branch
        // only counts and defers to checkComplete.
        this.requestResources();
        this.requestProgram();
    }
    
    /**
     * Results written by the request callbacks; its fields are package-private so the loader sets
     * them directly.
     */
    public static class LoadState implements Serializable
    {
        List<String> categories;
        List<OnlineResource> resources;
        TVChannel channel;
        List<ProgramSegment> segments;
        List<ProgramSegment> loadedSegments;
        TVProgram program;
        ResourceData data;
        ResourceFlow flow;
        private boolean refreshNeeded;
        
        public LoadState() {
            this.refreshNeeded = false;
        }
        
        /**
         * Runs only from checkComplete, after both branches have written their fields.
         */
        private void normalize() {
            if (this.program != null) {
                // A program that reports itself as current is dropped, so getProgram returns null;
                // any other program is given the loaded channel.
                if (this.program.isCurrentProgram()) {
                    this.program = null;
                }
                else {
                    this.program.setChannel(this.channel);
                }
            }
            // Matching is by id and only against TVChannel entries; a null channel never matches.
            boolean channelFound = false;
            if (this.resources != null) {
                for (final OnlineResource onlineResource : this.resources) {
                    if (onlineResource instanceof TVChannel) {
                        if (this.channel != null && this.channel.getId().equals(onlineResource.getId())) {
                            channelFound = true;
                        }
                    }
                }
            }
            // The channel list does not contain the loaded channel.
            if (!channelFound && this.resources != null && this.resources.size() > 0) {
                this.refreshNeeded = true;
            }
            // Every loaded program gets the channel, and the one with the selected program's id
            // passes its index on. Example: a selected program sitting third in the segment ends
            // with index 2.
            if (!app.media.info.CollectionUtils.isEmpty(this.loadedSegments)) {
                for (final ProgramSegment programSegment : this.loadedSegments) {
                    programSegment.setChannel(this.channel);
                    for (final TVProgram tvProgram : programSegment.getPrograms()) {
                        tvProgram.setChannel(this.channel);
                        if (this.program != null && tvProgram.getId().equals(this.program.getId())) {
                            this.program.setIndex(tvProgram.getIndex());
                        }
                    }
                }
            }
            if (this.segments != null) {
                // When the program branch completed by itself, segments is the same list object as
                // loadedSegments, so this reference check avoids updating it twice.
                if (this.segments != this.loadedSegments) {
                    final Iterator<ProgramSegment> segmentIterator = this.segments.iterator();
                    while (segmentIterator.hasNext()) {
                        final ProgramSegment programSegment = segmentIterator.next();
                        programSegment.setChannel(this.channel);
                        final Iterator<TVProgram> programIterator = programSegment.getPrograms().iterator();
                        while (programIterator.hasNext()) {
                            programIterator.next().setChannel(this.channel);
                        }
                    }
                }
            }
        }
        
        public void clearProgram() {
            this.program = null;
        }
        
        public ResourceFlow getFlow() {
            return this.flow;
        }
        
        public List<OnlineResource> getResources() {
            return this.resources;
        }
        
        public TVChannel getChannel() {
            return this.channel;
        }
        
        public ResourceData getData() {
            return this.data;
        }
        
        public ProgramSegment getFirstLoadedSegment() {
            ProgramSegment programSegment;
            // Expects loadedSegments to be non-null; an empty list yields a new empty segment
            // instead of null.
            if (this.loadedSegments.isEmpty()) {
                programSegment = new ProgramSegment();
            }
            else {
                programSegment = this.loadedSegments.get(0);
            }
            return programSegment;
        }
        
        public TVProgram getProgram() {
            return this.program;
        }
        
        public ProgramSegment getFirstSegment() {
            // Unlike getFirstLoadedSegment, this also tolerates a null list.
            if (this.segments != null) {
                if (!this.segments.isEmpty()) {
                    return this.segments.get(0);
                }
            }
            return new ProgramSegment();
        }
    }
    
    /**
     * Parsed form of one detail response: a profile resource, its programs grouped into segments,
     * paging URLs and an optional channel.
     */
    public static class ResourceData implements Serializable
    {
        private OnlineResource resource;
        private List<ChannelProgramLoader.ProgramSegment> segments;
        private String lastUrl;
        private String nextUrl;
        private TVChannel channel;
        
        public TVProgram getProgram() {
            if (this.resource instanceof TVProgram) {
                return (TVProgram)this.resource;
            }
            return null;
        }
        
        /**
         * A channel that was set or parsed wins; otherwise the profile is returned when it is
         * itself a channel.
         */
        public TVChannel getChannel() {
            final TVChannel channel = this.channel;
            if (channel == null) {
                if (this.resource != null && this.resource instanceof TVChannel) {
                    return (TVChannel)this.resource;
                }
            }
            return channel;
        }
        
        public List<ChannelProgramLoader.ProgramSegment> getSegments() {
            return this.segments;
        }
        
        /**
         * Only the first entry of programs is read; when that array is missing or empty, the
         * paging URLs and resources come from the top level.
         */
        public void parse(final JSONObject jsonObject) throws JSONException {
            final JSONObject profileJson = jsonObject.optJSONObject("profile");
            if (profileJson != null) {
                this.resource = OnlineResource.from(profileJson);
            }
            final JSONArray programsArray = jsonObject.optJSONArray("programs");
            // Replaced on every parse, so a reused instance loses earlier segments.
            this.segments = new ArrayList<ChannelProgramLoader.ProgramSegment>(1);
            JSONArray resourcesArray = null;
            if (programsArray != null && programsArray.length() > 0) {
                final JSONObject firstProgramsJson = programsArray.getJSONObject(0);
                this.nextUrl = JsonUtil.optStringOrNull(firstProgramsJson, "nextUrl");
                this.lastUrl = JsonUtil.optStringOrNull(firstProgramsJson, "lastUrl");
                resourcesArray = firstProgramsJson.optJSONArray("resources");
            }
            else {
                this.nextUrl = JsonUtil.optStringOrNull(jsonObject, "nextUrl");
                this.lastUrl = JsonUtil.optStringOrNull(jsonObject, "lastUrl");
                resourcesArray = jsonObject.optJSONArray("resources");
            }
            // Every program goes into one segment created for the first of them, and entries of
            // other kinds are skipped. Example: [program A, channel X, program B] gives one
            // segment with A at index 0 and B at index 1. With no programs the list stays empty.
            if (resourcesArray != null && resourcesArray.length() > 0) {
                final List<OnlineResource> resourceList = OnlineResource.from(resourcesArray);
                ChannelProgramLoader.ProgramSegment segment = null;
                for (final OnlineResource onlineResource : resourceList) {
                    if (onlineResource instanceof TVProgram) {
                        final TVProgram tvProgram = (TVProgram)onlineResource;
                        ChannelProgramLoader.ProgramSegment programSegment;
                        if ((programSegment = segment) == null) {
                            programSegment = new ChannelProgramLoader.ProgramSegment();
                            programSegment.setNextUrl(this.nextUrl);
                            programSegment.setPreviousUrl(this.lastUrl);
                            this.segments.add(programSegment);
                        }
                        tvProgram.setIndex(programSegment.getPrograms().size());
                        programSegment.addProgram(tvProgram);
                        segment = programSegment;
                    }
                }
            }
            // The channel is overwritten only when the response has one, so a channel set through
            // setChannel before parsing otherwise survives.
            final JSONObject channelJson = jsonObject.optJSONObject("channel");
            if (channelJson != null) {
                this.channel = (TVChannel)OnlineResource.from(channelJson);
            }
        }
        
        public void setChannel(final TVChannel channel) {
            this.channel = channel;
        }
    }
    
    /**
     * onLoaded receives the normalized state once both branches finish; onError receives each
     * failure passed to fail.
     */
    public interface LoadCallback
    {
        void onError(final Throwable error);
        
        void onLoaded(final LoadState state);
    }
}
