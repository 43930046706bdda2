/*
 * Keeps a user's language and genre preferences, loads them from a server and posts changes back.
 * Public methods queue messages to a handler on the main looper, and that handler changes all edit
 * and post state. Network requests are started from a worker HandlerThread, and post results
 * return to the main handler as messages. Per-category change masks and a two-entry post status
 * array let one post() send languages and genres together and report a single combined result once
 * both finish; categories that failed get their pending changes restored. Listeners registered as
 * PrefCallback receive every result, and dump() tears the threads down once no listener remains.
 */
package com.torvonex.videoplayer.tv.setting.model;

import api.ApiRequest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.media.info.GsonHolder;

import app.resource2.LanguageCodes;

import util.crypto.NetworkUtil;
import app.util3.PlayAdPrefs;

import com.torvonex.videoplayer.tv.TVApp;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Single shared instance: obtain() creates it lazily, and dump() clears the static reference so a
 * later obtain() builds a fresh manager with new threads.
 */
public class PrefManager {

    private static final String TAG = "PrefManager";

    /**
     * Result codes handed to onGetRet and onPostRet; RET_LANG_IS_EMPTY is produced only by post(),
     * when the language selection changed but ended up empty.
     */
    public static final int RET_SUCC = 0;

    public static final int RET_GENERIC_FAIL = 1;

    public static final int RET_NO_NETWORK_FAIL = 2;

    public static final int RET_LANG_IS_EMPTY = 3;
    private static PrefManager instance;
    /**
     * Codes below 100 are handled by mainHandler, and the 101 to 103 codes by workerHandler, which
     * only starts network requests.
     */
    private static final int MSG_GET = 2;
    private static final int MSG_POST = 3;
    private static final int MSG_POST_GENRE = 4;
    private static final int MSG_UPDATE_GENRE_ITEM = 6;
    private static final int MSG_UPDATE_LANG_ITEM = 7;
    private static final int MSG_GET_WORKER = 101;
    private static final int MSG_POST_LANG_WORKER = 102;
    private static final int MSG_POST_GENRE_WORKER = 103;
    private static final int MSG_DUMP = 1;
    private static final int MSG_ON_POST_LANG_RET = 8;
    private static final int MSG_ON_POST_GENRE_RET = 9;
    private Handler mainHandler;
    private InputPrefer inputPrefer;
    /**
     * Selected language codes in the order they were picked; getLangList returns this same list
     * object, and fetchAndStore replaces its contents.
     */
    private List<String> langList = new LinkedList<>();
    /**
     * Indexed by INDEX_LANG and INDEX_GENRE; the order must match those constants and
     * postStatusArr, because remarkFailedStatus pairs the two arrays by position.
     */
    private ChangeStatusHelper[] changeStatusArr = {
            new LangChangeStatus(),
            new GenreChangeStatus()
    };
    private static final int INDEX_LANG = 0;
    private static final int INDEX_GENRE = 1;

    private HandlerThread workerThread;
    private Handler workerHandler;
    private enum PostStatus {IDLE, POSTING, SUCC, FAILED_NETWORK, FAILED}
    /**
     * One post state per category, at the same indexes as changeStatusArr; both IDLE means no post
     * is in flight, which post() and postGenre() require before sending anything.
     */
    private PostStatus[] postStatusArr = {PostStatus.IDLE, PostStatus.IDLE};
    public List<PrefCallback> callbackList = new LinkedList<>();
    /**
     * Set by dump(); request methods and post callbacks check it so that no message is sent to a
     * handler after teardown.
     */
    private boolean isFinished;

    public interface PrefCallback {

        void onLangChanged();

        void onGenreItemChanged(int genreIndex, int position);

        void onGetRet(int ret);

        void onPostRet(int ret);

    }

    /**
     * contains() uses equals, so registering the same listener twice still delivers each event to
     * it once.
     */
    public void addCallback(PrefCallback callback) {
        Log.d(TAG, "addCallback: " + callback);
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void removeCallback(PrefCallback callback) {
        Log.d(TAG, "removeCallback: " + callback);
        if (callbackList.contains(callback)) {
            callbackList.remove(callback);
        }
    }

    /**
     * The worker thread must be started before its looper is read for workerHandler; mainHandler
     * uses the main looper, so state changes and dispatches made from it run on the main thread.
     */
    private PrefManager() {
        workerThread = new HandlerThread("worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "workerHandler handleMessage: " + msg.what);
                switch (msg.what) {
                    case MSG_GET_WORKER:
                        getInternal();
                        break;
                    case MSG_POST_LANG_WORKER:
                        postLangInternal((String[]) msg.obj);
                        break;
                    case MSG_POST_GENRE_WORKER:
                        postGenreInternal(msg.arg1, msg.arg2);
                        break;
                }
            }
        };

        mainHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "mainHandler handleMessage: " + msg.what);
                switch (msg.what) {
                    case MSG_ON_POST_LANG_RET:
                        handlePostRet(INDEX_LANG, (PostStatus) msg.obj);
                        break;
                    case MSG_ON_POST_GENRE_RET:
                        handlePostRet(INDEX_GENRE, (PostStatus) msg.obj);
                        break;
                    // No network gives an immediate failure; an already loaded inputPrefer gives
                    // success without a request; otherwise the worker fetches.
                    case MSG_GET:
                        if (!NetworkUtil.isNetworkAvailable(TVApp.instance)) {
                            dispatchGetRet(RET_NO_NETWORK_FAIL);
                        } else {
                            if (inputPrefer != null) {
                                dispatchGetRet(RET_SUCC);
                            } else {
                                Message m = Message.obtain(workerHandler, MSG_GET_WORKER);
                                workerHandler.sendMessageDelayed(m, 0);
                            }
                        }
                        break;
                    // Nothing is sent and no result is dispatched unless both categories are IDLE,
                    // so a post() during a running post has no effect.
                    case MSG_POST:

                        if (!NetworkUtil.isNetworkAvailable(TVApp.instance)) {
                            dispatchPostRet(RET_NO_NETWORK_FAIL);
                            return;
                        }

                        if (isPostingIdle()) {
                            // Tracks whether any request was started; if neither category has
                            // pending changes, success is reported at once.
                            boolean use = false;
                            if (changeStatusArr[INDEX_LANG].isChanged()) {
                                use = true;
                                // When every language was toggled off, the pending flag stays set
                                // because resetChange is not reached, so fixing the selection and
                                // posting again will still send it.
                                if (langList.isEmpty()) {
                                    dispatchPostRet(RET_LANG_IS_EMPTY);
                                    return;
                                }
                                // Moving the pending flag into the backup lets revertChange
                                // restore it on failure; setting POSTING before sending keeps
                                // getPostingRet at POSTING until the reply arrives.
                                changeStatusArr[INDEX_LANG].resetChange();
                                postStatusArr[INDEX_LANG] = PostStatus.POSTING;
                                LanguageUtil.saveDefaultLanguage(langList);

                                if (!PlayAdPrefs.isLangDefaultShown()) {
                                    PlayAdPrefs.markLangDefaultShown();
                                }

                                // The worker receives an array taken now, so toggles made while
                                // the request runs do not change what is sent.
                                Message m = Message.obtain(
                                        workerHandler,
                                        MSG_POST_LANG_WORKER,
                                        langList.toArray(new String[langList.size()]));
                                m.sendToTarget();
                            }

                            if (changeStatusArr[INDEX_GENRE].isChanged()) {
                                use = true;
                                changeStatusArr[INDEX_GENRE].resetChange();
                                postStatusArr[INDEX_GENRE] = PostStatus.POSTING;
                                // CHANGE_INDEX_ALL (-1) as arg1 makes buildGenrePostString include
                                // every genre whose bit is in the backup mask just set by
                                // resetChange.
                                Message m = Message.obtain(workerHandler, MSG_POST_GENRE_WORKER,
                                        BaseChangeStatus.CHANGE_INDEX_ALL, 0);
                                m.sendToTarget();
                            }

                            if (!use) {
                                dispatchPostRet(RET_SUCC);
                            }
                        }

                        break;
                    // Sends one genre, with arg1 as its index, and leaves the change masks and
                    // postStatusArr untouched; the reply is still handled by handlePostRet as a
                    // genre result.
                    case MSG_POST_GENRE:
                        if (!NetworkUtil.isNetworkAvailable(TVApp.instance)) {
                            dispatchPostRet(RET_NO_NETWORK_FAIL);
                            return;
                        }

                        if (isPostingIdle()) {
                            int genreIndex = msg.arg1;
                            int position = msg.arg2;
                            Message m = Message.obtain(workerHandler, MSG_POST_GENRE_WORKER,
                                    genreIndex, position);
                            m.sendToTarget();
                        }
                        break;
                    case MSG_UPDATE_GENRE_ITEM:
                        updateGenreItemInternal(msg.arg1, msg.arg2);
                        break;
                    case MSG_UPDATE_LANG_ITEM:
                        updateLangItemInternal((String) msg.obj);
                        break;
                    // Runs on the main looper, so main messages queued before it are handled
                    // first; pending worker messages are dropped before that looper quits.
                    case MSG_DUMP:
                        workerHandler.removeCallbacksAndMessages(null);
                        workerThread.quit();
                        workerHandler = null;
                        workerThread = null;

                        this.removeCallbacksAndMessages(null);
                        mainHandler = null;
                        break;
                }
            }

            // Records one category's reply and dispatches only after no entry is POSTING. Example:
            // language SUCC while genre is still POSTING dispatches nothing; genre then
            // FAILED_NETWORK combines to FAILED_NETWORK, the genre backup is merged back into
            // pending, both entries return to IDLE, and RET_NO_NETWORK_FAIL goes out.
            private void handlePostRet(int index, PostStatus ret) {
                postStatusArr[index] = ret;
                // Clearing the backup on success means a later revert of this category restores
                // nothing from this post.
                if (ret == PostStatus.SUCC) {
                    ((BaseChangeStatus) changeStatusArr[index]).backupChangeStatus =
                            BaseChangeStatus.STATUS_INIT;
                }
                PostStatus postRet = getPostingRet();
                if (postRet != PostStatus.IDLE && postRet != PostStatus.POSTING) {
                    if (postRet != PostStatus.SUCC) {
                        remarkFailedStatus();
                    }
                    resetAndDispatchPostingRet(postRet);
                }
            }

            // Statuses go back to IDLE before listeners hear the result, so a post() issued from
            // onPostRet is accepted.
            private void resetAndDispatchPostingRet(PostStatus postRet) {
                resetPostingRet();
                switch (postRet) {
                    case SUCC:
                        dispatchPostRet(RET_SUCC);
                        break;
                    case FAILED:
                        dispatchPostRet(RET_GENERIC_FAIL);
                        break;
                    case FAILED_NETWORK:
                        dispatchPostRet(RET_NO_NETWORK_FAIL);
                        break;
                }
            }
        };
    }

    private void dispatchLangChanged() {
        for (PrefCallback callback : callbackList) {
            callback.onLangChanged();
        }
    }

    private void dispatchGenreItemChanged(int genreIndex, int position) {
        for (PrefCallback callback : callbackList) {
            callback.onGenreItemChanged(genreIndex, position);
        }
    }

    private void resetPostingRet() {
        for (int i = 0; i < postStatusArr.length; i++) {
            postStatusArr[i] = PostStatus.IDLE;
        }
    }

    // Combined result of all posts: POSTING while any is running, else the worst outcome.
    private PostStatus getPostingRet() {
        // Any POSTING entry ends the scan with POSTING. Otherwise the worst result wins:
        // FAILED_NETWORK over FAILED over SUCC. Example: {SUCC, FAILED} gives FAILED, and {IDLE,
        // IDLE} gives IDLE.
        PostStatus ret = null;
        boolean hasNetworkFailed = false;
        boolean hasFailed = false;
        boolean hasSucc = false;
        for (int i = 0; i < postStatusArr.length; i++) {
            Log.d(TAG, "getPostingRet: " + i + " " + postStatusArr[i]);
            switch (postStatusArr[i]) {
                case FAILED_NETWORK:
                    hasNetworkFailed = true;
                    break;
                case FAILED:
                    hasFailed = true;
                    break;
                case SUCC:
                    hasSucc = true;
                    break;
                case POSTING:
                    ret = PostStatus.POSTING;
                    break;
            }
            if (ret != null) {
                break;
            }
        }

        if (ret == null) {
            if (hasNetworkFailed) {
                ret = PostStatus.FAILED_NETWORK;
            } else if (hasFailed) {
                ret = PostStatus.FAILED;
            } else if (hasSucc) {
                ret = PostStatus.SUCC;
            } else {
                ret = PostStatus.IDLE;
            }
        }

        Log.d(TAG, "getPostingRet: " + ret);
        return ret;
    }

    private boolean isPostingIdle() {
        return getPostingRet() == PostStatus.IDLE;
    }

    /**
     * Only FAILED and FAILED_NETWORK categories are reverted, so a category that succeeded is not
     * sent again by the next post().
     */
    private void remarkFailedStatus() {
        for (int i = 0; i < postStatusArr.length; i++) {
            if (postStatusArr[i] != PostStatus.FAILED
                    && postStatusArr[i] != PostStatus.FAILED_NETWORK) {
                continue;
            }
            changeStatusArr[i].revertChange();
        }
    }

    /**
     * Toggles membership: a present code is removed and an absent one is appended. The language
     * flag is set either way, so adding then removing the same code still counts as a change.
     */
    private void updateLangItemInternal(String lang) {
        if (langList.contains(lang)) {
            langList.remove(lang);
        } else {
            langList.add(lang);
        }

        changeStatusArr[INDEX_LANG].updateChanged();
        dispatchLangChanged();
    }

    /**
     * Requires inputPrefer, so a get() must have succeeded first. Example: genreIndex 2 ORs 0b100
     * into the genre mask.
     */
    private void updateGenreItemInternal(int genreIndex, int position) {
        Genre genre = inputPrefer.genre[genreIndex];
        GenreItem item = genre.list[position];
        item.moveToNextStatus();
        changeStatusArr[INDEX_GENRE].updateChanged(genreIndex);
        dispatchGenreItemChanged(genreIndex, position);
    }

    /**
     * Only queues the change; langList is updated later on the main thread, so reading getLangList
     * right after this call does not yet show it.
     */
    public void updateLangItem(String lang) {
        if (!isFinished) {
            Message msg = Message.obtain(mainHandler, MSG_UPDATE_LANG_ITEM, lang);
            msg.sendToTarget();
        }
    }

    public void updateGenreItem(int genreIndex, int position) {
        if (!isFinished) {
            Message msg = Message.obtain(mainHandler, MSG_UPDATE_GENRE_ITEM, genreIndex, position);
            msg.sendToTarget();
        }
    }

    public List<String> getLangList() {
        return langList;
    }

    /**
     * Teardown happens only when no listener is registered; otherwise this just logs. The static
     * reference is cleared before the teardown message runs, so obtain() afterwards builds a new
     * manager.
     */
    public void dump() {
        Log.d(TAG, "dump: " + callbackList.size());
        for (PrefCallback callback : callbackList) {
            Log.d(TAG, "PrefCallback here: " + callback);
        }

        if (callbackList.isEmpty()) {
            isFinished = true;
            instance = null;
            Message msg = Message.obtain(mainHandler, MSG_DUMP);
            msg.sendToTarget();
        }
    }

    public void get() {
        if (!isFinished) {
            Message msg = Message.obtain(mainHandler, MSG_GET);
            msg.sendToTarget();
        }
    }

    /**
     * Lazily creates the shared instance and returns the same one until dump() clears it.
     */
    public static PrefManager obtain() {
        if (instance == null) {
            instance = new PrefManager();
        }
        return instance;
    }

    /**
     * The post runs only if both statuses are IDLE when the main handler processes the message.
     */
    public void postGenre(int genreIndex, int position) {
        if (!isFinished) {
            Message msg = Message.obtain(mainHandler, MSG_POST_GENRE, genreIndex, position);
            msg.sendToTarget();
        }
    }

    public void post() {
        if (!isFinished) {
            Message msg = Message.obtain(mainHandler, MSG_POST);
            msg.sendToTarget();
        }
    }

    private void dispatchGetRet(int ret) {
        for (PrefCallback callback : callbackList) {
            callback.onGetRet(ret);
        }
    }

    private void dispatchPostRet(int ret) {
        for (PrefCallback callback : callbackList) {
            callback.onPostRet(ret);
        }
    }

    /**
     * Stamps each genre and item with its array position, so the index pairs used by
     * updateGenreItem and postGenre match these arrays. isRecom is captured from the loaded
     * status, so later status cycling does not change it. Always returns true.
     */
    private boolean fetchAndStore(InputPrefer data) {
        for (int i = 0; i < data.genre.length; i++) {
            Genre genre = data.genre[i];
            genre.index = i;
            for (int j = 0; j < genre.list.length; j++) {
                genre.list[j].index = j;
                genre.list[j].isRecom = genre.list[j].status == ItemStatus.STATUS_PROBABLY;
            }
        }

        langList.clear();
        for (String lang : data.langs) {
            langList.add(lang);
        }

        // Two default codes are filled in only when the server returned none and the default has
        // not been marked as shown; post() sets that mark when languages are sent.
        if (langList.isEmpty() && !PlayAdPrefs.isLangDefaultShown()) {
            langList.add("hindi");
            langList.add("english");
        }

        Log.d(TAG, "fetchAndStore: " + Arrays.toString(langList.toArray(
                new String[langList.size()])));

        // Assigned last; a non-null inputPrefer is what lets MSG_GET answer success without
        // another request.
        inputPrefer = data;
        return true;
    }

    /**
     * Returns null until a get() has loaded data.
     */
    public Genre[] getGenre() {
        if (inputPrefer != null) {
            return inputPrefer.genre;
        } else {
            return null;
        }
    }

    // changeStatus holds pending changes; backupChangeStatus keeps the ones being posted so they can be reverted.
    private abstract static class BaseChangeStatus implements ChangeStatusHelper {

        private static final String TAG = "BaseChangeStatus";

        public static final int STATUS_INIT = 0;

        public static final int CHANGE_INDEX_ALL = -1;

        /**
         * Bit layout depends on the subclass: a single flag for languages and a per-genre bit mask
         * for genres.
         */
        protected int changeStatus = STATUS_INIT;

        protected int backupChangeStatus = STATUS_INIT;

        @Override
        public boolean isChanged() {
            return isChanged(CHANGE_INDEX_ALL);
        }

        /**
         * Example: a genre mask of 0b101 becomes backup 0b101 with pending 0, so changes made
         * during the post start from a clean mask.
         */
        @Override
        public void resetChange() {
            backupChangeStatus = changeStatus;
            changeStatus = STATUS_INIT;
        }

        /**
         * OR keeps edits made while the post ran. Example: pending 0b010 with backup 0b101 becomes
         * 0b111, so the next post resends all three genres.
         */
        @Override
        public void revertChange() {
            changeStatus = changeStatus | backupChangeStatus;
            backupChangeStatus = STATUS_INIT;
            Log.d(TAG, "revertChange: " + changeStatus + " " + backupChangeStatus);
        }

        @Override
        public void updateChanged() {
            updateChanged(CHANGE_INDEX_ALL);
        }
    }

    /**
     * Languages are posted as a whole list, so the index argument is ignored and a single flag
     * value is kept.
     */
    private static class LangChangeStatus extends BaseChangeStatus {
        private static final int STATUS_CHANGED = 1;

        @Override
        public boolean isChanged(int index) {
            return changeStatus > 0;
        }

        @Override
        public boolean isBackupChanged(int index) {
            return backupChangeStatus > 0;
        }

        @Override
        public void updateChanged(int index) {
            changeStatus = STATUS_CHANGED;
        }
    }

    // Tracks changed genres as a bit mask of genre indexes.
    private static class GenreChangeStatus extends BaseChangeStatus {

        private static final String TAG = "GenreChangeStatus";

        /**
         * Index -1 asks whether any bit is set; an index of 0 or more tests that genre's bit; any
         * other negative index returns false.
         */
        private boolean isChangedInternal(int status, int index) {
            boolean ret = false;
            if (index == CHANGE_INDEX_ALL) {
                ret = status > 0;
            } else if (index >= 0) {
                ret = (status & 1 << index) > 0;
            }

            Log.d(TAG, "isChanged: " + index + " " + ret);
            return ret;
        }

        @Override
        public boolean isBackupChanged(int index) {
            return isChangedInternal(backupChangeStatus, index);
        }

        @Override
        public boolean isChanged(int index) {
            return isChangedInternal(changeStatus, index);
        }

        @Override
        public void updateChanged(int index) {
            changeStatus = changeStatus | (1 << index);
        }

    }

    public interface ChangeStatusHelper {
        boolean isChanged();
        boolean isChanged(int index);
        boolean isBackupChanged(int index);
        void resetChange();
        void updateChanged();
        void updateChanged(int index);
        void revertChange();
    }

    /**
     * Runs on the worker thread and sends the codes as a LanguageCodes JSON body. Success, or
     * failure classified as network when the error is UnknownHostException, is forwarded to the
     * main handler as MSG_ON_POST_LANG_RET; it is skipped after dump().
     */
    public void postLangInternal(String[] body) {
        new ApiRequest.ApiRequestBuilder().usePost()
                .setUrl("https://androidapi.tvapp.example/v1/user/config")
                .setJsonBody(new LanguageCodes(body))
                .build()
                .start(new ApiRequest.ApiCallback() {
                    @Override
                    public void onAPISuccessful(ApiRequest apiRequest, Object response) {
                        if (!isFinished) {
                            Message msg = Message.obtain(mainHandler, MSG_ON_POST_LANG_RET,
                                    PostStatus.SUCC);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onAPIError(ApiRequest apiRequest, Throwable error) {
                        if (!isFinished) {
                            Message msg = Message.obtain(mainHandler,
                                    MSG_ON_POST_LANG_RET,
                                    error instanceof UnknownHostException ?
                                            PostStatus.FAILED_NETWORK : PostStatus.FAILED);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public Object onAPILoadAsync(String responseBody) {
                        Log.d(TAG, "onAPILoadAsync post: " + responseBody);
                        return responseBody;
                    }
                });
    }

    /**
     * A negative genreIndex sends every genre whose bit is in the backup mask (example: backup
     * 0b101 sends genres 0 and 2); any other index sends just that genre.
     */
    private OutputPrefer buildGenrePostString(int genreIndex, int position) {
        List<OutputPrefer.OutputGenre> list = new LinkedList<>();
        if (genreIndex < 0) {
            for (int i = 0; i < inputPrefer.genre.length; i++) {
                if (changeStatusArr[INDEX_GENRE].isBackupChanged(i)) {
                    fetchOutputGenre(list, inputPrefer.genre[i], false);
                }
            }
        } else {
            fetchOutputGenre(list, inputPrefer.genre[genreIndex], true);
        }
        return new OutputPrefer(list.toArray(new OutputPrefer.OutputGenre[list.size()]));
    }

    /**
     * Only ids of selected items go into the entry, in list order; a genre with no selected items
     * still adds an entry with an empty array.
     */
    private void fetchOutputGenre(List<OutputPrefer.OutputGenre> list, Genre genre, boolean uniqueRecomValue) {
        List<String> valueList = new LinkedList<>();
        List<String> nameList = new LinkedList<>();
        for (GenreItem item : genre.list) {
            if (item.status == ItemStatus.STATUS_SELECTED) {
                valueList.add(item.id);
                nameList.add(item.name);
                boolean isRecom = item.isRecom;
            }
        }

        OutputPrefer.OutputGenre outputGenre = new OutputPrefer.OutputGenre(genre.type,
                valueList.toArray(new String[valueList.size()]));

        list.add(outputGenre);
    }

    /**
     * Runs on the worker thread, and onAPILoadAsync parses the body with Gson. A non-null result
     * is stored and reported as success. UnknownHostException or ConnectException is reported as
     * no network, and any other error as a generic failure. Results go straight to the listeners
     * rather than through mainHandler.
     */
    private void getInternal() {
        new ApiRequest.ApiRequestBuilder().useGet()
                .setUrl("https://androidapi.tvapp.example/v1/user_prefer")
                .build()
                .start(new ApiRequest.ApiCallback<InputPrefer>() {
                    @Override
                    public void onAPISuccessful(ApiRequest apiRequest, InputPrefer response) {
                        Log.d(TAG, "onAPISuccessful get.");
                        if (response != null && fetchAndStore(response)) {
                            dispatchGetRet(RET_SUCC);
                        } else {
                            dispatchGetRet(RET_GENERIC_FAIL);
                        }
                    }

                    @Override
                    public void onAPIError(ApiRequest apiRequest, Throwable error) {
                        Log.d(TAG, "onAPIError: " + error);
                        if (error instanceof UnknownHostException
                                || error instanceof ConnectException) {
                            dispatchGetRet(RET_NO_NETWORK_FAIL);
                        } else {
                            dispatchGetRet(RET_GENERIC_FAIL);
                        }
                    }

                    @Override
                    public InputPrefer onAPILoadAsync(String responseBody) {
                        InputPrefer ret = GsonHolder.getGson()
                                .fromJson(responseBody, InputPrefer.class);
                        Log.d(TAG, "onAPILoadAsync get: " + ret);
                        return ret;
                    }
                });
    }

    /**
     * The request body is built here on the worker thread, so it reflects the backup mask and item
     * statuses at send time.
     */
    private void postGenreInternal(int genreIndex, int position) {
        new ApiRequest.ApiRequestBuilder().usePost()
                .setUrl("https://androidapi.tvapp.example/v1/user_prefer_config")
                .setJsonBody(buildGenrePostString(genreIndex, position))
                .build()
                .start(new ApiRequest.ApiCallback() {
                    @Override
                    public void onAPISuccessful(ApiRequest apiRequest, Object response) {
                        if (!isFinished) {
                            Message msg = Message.obtain(mainHandler, MSG_ON_POST_GENRE_RET,
                                    PostStatus.SUCC);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onAPIError(ApiRequest apiRequest, Throwable error) {
                        if (!isFinished) {
                            Message msg = Message.obtain(mainHandler,
                                    MSG_ON_POST_GENRE_RET,
                                    error instanceof UnknownHostException ?
                                            PostStatus.FAILED_NETWORK : PostStatus.FAILED);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public Object onAPILoadAsync(String responseBody) {
                        Log.d(TAG, "onAPILoadAsync post: " + responseBody);
                        return responseBody;
                    }
                });
    }

}
