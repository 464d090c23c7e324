/*
 * Loads post media and user-search results from a remote service and hands them to callbacks.
 * Every JSON field name and some URL parts come from caller-supplied string arrays read by
 * position, so each caller must pass arrays with the layout these methods index. A cached access
 * key in AppPrefs, stored as a value plus the HTTP code it came with, decides whether a request
 * goes out at once or waits for fetchDownloadLink to get a new key. Parsed media reach
 * FetchCallback.enqueueDownload one file at a time, and users reach SearchCallback as one list.
 * Requests are asynchronous Retrofit enqueues, so results arrive on callbacks after these methods
 * return, and the static mediaCount is shared by every call.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import app.media.util.AppPrefs;
import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import listeners.FetchCallback;
import listeners.FileCallback;
import model.SearchCallback;
import model.UserItem;

import js.node.media.save.okhttp.http.DHPHttp;

import remote.AdManager;
import remote.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds only static methods and one static counter, so there is no per-instance state and
 * concurrent requests share mediaCount.
 */
public class AdLoader {

    // Number of items in the carousel currently being downloaded.
    public static Integer mediaCount = 0;

    // Validates an Instagram link and strips its query part.
    public static String cleanInstagramUrl(Context context, String link) {
        // link must not be null. An empty string skips every check and ends in the "enter valid"
        // toast below.
        if (!link.isEmpty()) {
            // isValid starts false and only turns true through one of the two checks below.
            boolean isValid = false;
            if (!TextUtils.isEmpty(link)) {
                // Patterns.WEB_URL also matches links without a scheme, such as
                // "instagram.com/p/abc", so a match here does not guarantee the scheme check
                // further down passes.
                isValid = Patterns.WEB_URL.matcher(link).matches();
            }
            if (!isValid) {
                if (URLUtil.isNetworkUrl(link)) {
                    try {
                        new URL(link);
                        isValid = true;
                    } catch (Exception unused) {
                    }
                }
            }
            if (isValid) {
                // URLUtil.isValidUrl needs a recognised scheme prefix, so a scheme-less link that
                // matched WEB_URL fails here. The host test is a plain substring check, so the
                // text may appear anywhere in the link, including the path or query.
                isValid = URLUtil.isValidUrl(link) && link.contains("instagram.com");
            }
            if (isValid) {
                try {
                    URI httpUri = new URI(link);
                    URI cleanUri = new URI(httpUri.getScheme(), httpUri.getAuthority(), httpUri.getPath(), null, httpUri.getFragment());
                    return cleanUri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a URI parse failure shows the invalid-url toast. Every other rejection
                    // falls through to the enter-valid toast below.
                    MediaShareUtils.showToast(context, context.getResources().getString(R.string.invalid_url));
                    return null;
                }
            }
        }
        // Reached for an empty link and for any link that fails the checks above. Callers must
        // handle the null result.
        MediaShareUtils.showToast(context, context.getResources().getString(R.string.enter_valid));
        return null;
    }

    // Appends the request suffix and replaces the patterns given in the array.
    public static String cleanText(String text, String[] patterns) {
        // patterns needs at least 11 entries. A shorter array or a null text is caught and returns
        // null. The replacements run after the suffix is appended, so they also apply to it. Both
        // patterns are replaced by the same patterns[9].
        try {
            String result = text.concat(patterns[7]);
            if (result.contains(patterns[8])) {
                result = result.replace(patterns[8], patterns[9]);
            }
            return result.contains(patterns[10]) ? result.replace(patterns[10], patterns[9]) : result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Runs a user search, fetching a fresh key first when none is cached.
    public static void searchUsers(DHPHttp http, String[] strings, AdManager adManager, AppPrefs prefs, String query, SearchCallback searchListener) {
        // A null adManager returns without calling searchListener, so the caller gets no result
        // and no failure.
        if (adManager != null) {
            // When offline, only a toast is shown and searchListener is not called.
            if (MediaShareUtils.isNetworkConnected(http)) {
                // Keys are tried in this order: a cached key stored with code 200, then
                // MediaShareUtils.placeholder after a key-less 404, then getShowNative(). Only
                // when none of these apply is a new key requested.
                if (prefs.getRegisterCode() == 200 && prefs.getRegisterValue() != null) {
                    fetchMediaList(strings, adManager, prefs.getRegisterValue(), query, searchListener);
                } else if (prefs.getRegisterCode() == 404 && prefs.getRegisterValue() == null) {
                    fetchMediaList(strings, adManager, MediaShareUtils.placeholder, query, searchListener);
                } else if (prefs.getShowNative() != null) {
                    fetchMediaList(strings, adManager, prefs.getShowNative(), query, searchListener);
                } else {
                    // The fetched key and code are stored before the search runs, so the next call
                    // takes one of the cached branches above.
                    fetchDownloadLink(http, strings, adManager, new FileCallback<String, Integer>() {
                        @Override
                        public void onSuccess(String key, Integer code) {
                            // fetchDownloadLink also reports a 404 here, with a null key. Storing
                            // null and 404 makes the next call take the placeholder branch.
                            prefs.setRegisterValue(key);
                            prefs.setRegisterCode(code);
                            AdLoader.fetchMediaList(strings, adManager, key, query, searchListener);
                        }

                        @Override
                        public void onEmpty(Object reason) {
                            prefs.setRegisterValue(null);
                            prefs.setRegisterCode(0);
                            // An empty reply still runs the search, with an empty key, after the
                            // cache is cleared.
                            AdLoader.fetchMediaList(strings, adManager, "", query, searchListener);
                        }

                        @Override
                        public void onError(Object reason) {
                            // A null reason clears the cache without a toast.
                            prefs.setRegisterValue(null);
                            prefs.setRegisterCode(0);
                            if (reason != null && reason.equals("network")) {

                                MediaShareUtils.showNoConnectionToast(http);
                            }
                            // Unlike onEmpty, an error ends the search without a request.
                            searchListener.onFailure();
                        }
                    });
                }
            } else {
                MediaShareUtils.showNoConnectionToast(http);
            }
        }
    }

    // Builds a download file name from the title and id, capped at 100 characters plus the extension.
    public static String buildFileName(String title, String id, String extension) {
        // Keeps letters, marks, digits, punctuation, separators, format and surrogate characters
        // and whitespace. Other categories, such as math and currency symbols, are removed.
        String kept = title.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
        // Removes apostrophes, plus signs, dots, carets, colons, commas, hashes and double quotes,
        // and turns spaces into hyphens.
        String cleaned = kept.replaceAll("['+.^:,#\"]", "")
                .replace(" ", "-")
                .replace("!", "")
                .replace(":", "");
        // For example, title "My pic", id "42" and extension ".jpeg" give "My-pic+_42_+" followed
        // by the current milliseconds and ".jpeg". The timestamp keeps names apart when the same
        // post is saved again.
        String out = cleaned + "+_" + id + "_+" + System.currentTimeMillis() + extension;
        if (out.length() > 100) {
            // Truncation cuts off the extension already appended, then adds it again. The result
            // is the first 100 characters plus the extension, for example 105 characters with
            // ".jpeg", and the cut may fall inside the id or timestamp.
            out = out.substring(0, 100) + extension;
        }
        return out;
    }

    // Dispatches a media request: 1 and 2 use the random host lists, 3 uses the stored key.
    public static void fetchByMode(int mode, Context context, AdManager adManager, String url, FetchCallback callback, String[] strings) {
        // Any mode other than 1, 2 or 3 does nothing and calls no callback.
        if (mode == 1) {
            // Reset before each request so a count from an earlier carousel does not carry over.
            mediaCount = 0;
            // A null url or adManager ends mode 1 silently, without any callback.
            if (url != null && adManager != null) {
                // A host is picked at random for each request. Random.nextInt throws
                // IllegalArgumentException if ServiceLocator.hosts is empty.
                int hostIndex = new Random().nextInt(ServiceLocator.hosts.length);
                if (MediaShareUtils.isNetworkConnected(context)) {
                    adManager.fetchMedia(url, ServiceLocator.hosts[hostIndex]).enqueue(new SecondaryCheckCallback(strings, callback, context, adManager, url));
                    return;
                }
                callback.showNetworkError();
            }
        } else if (mode == 2) {
            mediaCount = 0;
            if (url != null && adManager != null) {
                int hostIndex = new Random().nextInt(ServiceLocator.hosts.length);
                if (MediaShareUtils.isNetworkConnected(context)) {
                    // Mode 2 sends MediaShareUtils.placeholder as the key and hands the reply to
                    // PrimaryCheckCallback instead of SecondaryCheckCallback.
                    adManager.fetchMediaWithKey(url, MediaShareUtils.placeholder, ServiceLocator.hosts[hostIndex]).enqueue(new PrimaryCheckCallback(strings, callback, context, adManager, url));
                    return;
                }
                callback.showNetworkError();
            }
        } else if (mode == 3) {
            mediaCount = 0;
            // A fresh AppPrefs reads the key state that earlier calls stored.
            AppPrefs prefs = new AppPrefs(context);
            int registerCode = prefs.getRegisterCode();
            // Code 0 is what failed key fetches store and 404 is what a key-less reply stores.
            // Either one, or a missing value, starts a key fetch, and RetryCallback downloads once
            // the key arrives.
            if (registerCode == 0 || registerCode == 404 || prefs.getRegisterValue() == null) {
                fetchDownloadLink(context, strings, adManager, new RetryCallback(prefs, context, adManager, url, callback, strings));
            } else if (url != null) {
                if (adManager != null) {
                    // With a cached key but a null adManager, no request is made and no callback
                    // is called.
                    downloadMediaItems(context, prefs.getRegisterValue(), adManager, url, callback, strings);
                }
            } else {
                callback.showGenericError();
            }
        }
    }

    // Queues the image, video or carousel items of a single post; returns null or an error text.
    public static String parseMediaJson(JSONObject jsonObject, String[] strings, FetchCallback downloaderListener) {
        // Returns null after queuing and also for an unknown media type or an empty carousel. It
        // returns "error" when the top-level key is missing and the exception message when parsing
        // fails, so null does not prove that anything was queued.
        try {
            if (jsonObject.has(strings[10])) {
                JSONObject media = jsonObject.getJSONObject(strings[10]).getJSONObject(strings[11]);
                String owner = media.getJSONObject(strings[12]).getString(strings[2]);
                String mediaType = media.getString(strings[13]);
                String postId = media.getString(strings[14]);
                // Images are queued as ".jpeg" and videos as ".mp4". The type values come from
                // strings[15], strings[17] and strings[34].
                if (strings[15].equals(mediaType)) {
                    downloaderListener.enqueueDownload(media.getString(strings[16]), owner, postId, ".jpeg");
                } else if (strings[17].equals(mediaType)) {
                    downloaderListener.enqueueDownload(media.getString(strings[18]), owner, postId, ".mp4");
                } else if (strings[34].equals(mediaType)) {
                    JSONArray children = media.getJSONObject(strings[19]).getJSONArray(strings[20]);
                    if (children.length() != 0) {
                        // The count includes carousel children of types that are neither image nor
                        // video, even though those are not queued.
                        mediaCount = children.length();
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject child = children.getJSONObject(i).getJSONObject(strings[21]);
                            String childType = child.getString(strings[13]);
                            // Each carousel child is queued under its own id here, unlike
                            // downloadMediaItems, which uses the parent post id.
                            String childId = child.getString(strings[14]);
                            if (childType.equals(strings[15])) {
                                downloaderListener.enqueueDownload(child.getString(strings[16]), owner, childId, ".jpeg");
                            } else if (childType.equals(strings[17])) {
                                downloaderListener.enqueueDownload(child.getString(strings[18]), owner, childId, ".mp4");
                            }
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return "error";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    // Requests a fresh access key and reports it to the callback.
    public static void fetchDownloadLink(Context context, String[] strings, AdManager adManager, FileCallback<String, Integer> fileCallback) {
        if (adManager != null) {
            if (MediaShareUtils.isNetworkConnected(context)) {
                // The request argument comes from Secure.get(2). The reply is parsed in onResponse
                // against strings[22] to strings[24].
                adManager.fetchKey(Secure.get(2)).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable th) {
                        // A failure while still connected is reported as onEmpty, so callers fall
                        // back to other keys. Only a failure while offline becomes a "network"
                        // error.
                        if (MediaShareUtils.isNetworkConnected(context)) {
                            fileCallback.onEmpty(null);
                            return;
                        }
                        fileCallback.onError("network");
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Outcomes: a true flag at strings[22] gives onSuccess(key, 200); a false
                        // flag gives onError(null); a missing flag, null body, unparsable JSON or
                        // other status gives onEmpty(null); status 404 gives onSuccess(null, 404).
                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body() != null) {
                                try {
                                    JSONObject reply = new JSONObject(response.body());
                                    if (reply.has(strings[22])) {
                                        // getBoolean throws when the value is not a boolean. The
                                        // catch below turns that into onEmpty.
                                        if (reply.getBoolean(strings[22])) {
                                            String key = reply.getJSONObject(strings[23]).getString(strings[24]);
                                            fileCallback.onSuccess(key, response.code());
                                        } else {
                                            fileCallback.onError(null);
                                        }
                                    } else {
                                        fileCallback.onEmpty(null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    fileCallback.onEmpty(null);
                                }
                            } else {
                                fileCallback.onEmpty(null);
                            }
                        } else if (response.code() == 404) {
                            // A 404 counts as success with a null key. Callers store code 404,
                            // which later selects the placeholder or triggers another fetch.
                            fileCallback.onSuccess(null, response.code());
                        } else {
                            fileCallback.onEmpty(null);
                        }
                    }
                });
            } else {
                fileCallback.onError("network");
            }
        }
    }

    // Fetches a post with the given key and queues every image or video in it.
    public static void downloadMediaItems(Context context, String key, AdManager adManager, String url, final FetchCallback downloaderListener, final String[] strings) {
        // The outer try turns synchronous failures, such as an empty hosts array or a null
        // adManager, into a generic error.
        try {
            int hostIndex = new Random().nextInt(ServiceLocator.hosts.length);
            if (MediaShareUtils.isNetworkConnected(context)) {
                adManager.fetchMediaWithKey(url, key, ServiceLocator.hosts[hostIndex]).enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable th) {
                        // A failed request while connected gives a generic error. While offline it
                        // goes to showStorageError instead of showNetworkError.
                        if (MediaShareUtils.isNetworkConnected(context)) {
                            downloaderListener.showGenericError();
                            return;
                        }
                        downloaderListener.showStorageError();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            String body = response.body();
                            if (body != null) {
                                try {
                                    // A body containing strings[26] is treated as a failure
                                    // without being parsed.
                                    if (!body.contains(strings[26])) {
                                        JSONObject reply = new JSONObject(body);
                                        if (reply.has(strings[0])) {
                                            JSONArray items = reply.getJSONArray(strings[0]);
                                            if (items.length() > 0) {
                                                for (int i = 0; i < items.length(); i++) {
                                                    // Reset for every item, so after the loop mediaCount
                                                    // holds the child count of the last item, or 0 if
                                                    // that item is not a carousel.
                                                    mediaCount = 0;
                                                    String owner = items.getJSONObject(i).getJSONObject(strings[1]).getString(strings[2]);
                                                    String mediaType = items.getJSONObject(i).getString(strings[3]);
                                                    String postId = items.getJSONObject(i).getString(strings[4]);
                                                    // Media type: "1" image, "2" video, "8" carousel.
                                                    int hashCode = mediaType.hashCode();
                                                    // The hash check narrows the candidates and equals
                                                    // confirms them, which works like a switch on the
                                                    // string. Any other type keeps -1, and the item is
                                                    // skipped without an error.
                                                    int typeIndex;
                                                    if (hashCode != 49) {
                                                        if (hashCode != 50) {
                                                            if (hashCode == 56 && mediaType.equals("8")) {
                                                                typeIndex = 2;
                                                            } else {
                                                                typeIndex = -1;
                                                            }
                                                        } else if (mediaType.equals("2")) {
                                                            typeIndex = 1;
                                                        } else {
                                                            typeIndex = -1;
                                                        }
                                                    } else if (mediaType.equals("1")) {
                                                        typeIndex = 0;
                                                    } else {
                                                        typeIndex = -1;
                                                    }
                                                    if (typeIndex != 0) {
                                                        if (typeIndex != 1) {
                                                            if (typeIndex == 2) {
                                                                // Carousel children sit under strings[9]. An empty
                                                                // array queues nothing and reports no error.
                                                                JSONArray children = items.getJSONObject(i).getJSONArray(strings[9]);
                                                                if (children.length() != 0) {
                                                                    mediaCount = children.length();
                                                                    for (int j = 0; j < children.length(); j++) {
                                                                        String childType = children.getJSONObject(j).getString(strings[3]);
                                                                        int innerHash = childType.hashCode();
                                                                        // A char cannot hold -1, so 65535 marks an unknown
                                                                        // child type. It matches neither branch below, and
                                                                        // that child is skipped.
                                                                        char innerType = 65535;
                                                                        if (innerHash != 49) {
                                                                            if (innerHash == 50 && childType.equals("2")) {
                                                                                innerType = 1;
                                                                            }

                                                                        } else if (childType.equals("1")) {
                                                                            innerType = 0;
                                                                        }
                                                                        if (innerType != 0) {
                                                                            if (innerType == 1) {
                                                                                // A video URL is taken from the first entry of the
                                                                                // strings[8] array. Children are queued with the
                                                                                // parent's postId, so only the timestamp in
                                                                                // buildFileName tells their file names apart.
                                                                                String mediaUrl = children.getJSONObject(j).getJSONArray(strings[8]).getJSONObject(0).getString(strings[7]);
                                                                                downloaderListener.enqueueDownload(mediaUrl, owner, postId, ".mp4");
                                                                            }
                                                                        } else {
                                                                            // An image URL is taken from the first entry of
                                                                            // strings[6] inside strings[5], read under key
                                                                            // strings[7], the same key used for videos.
                                                                            String mediaUrl = children.getJSONObject(j).getJSONObject(strings[5]).getJSONArray(strings[6]).getJSONObject(0).getString(strings[7]);
                                                                            downloaderListener.enqueueDownload(mediaUrl, owner, postId, ".jpeg");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            String mediaUrl = items.getJSONObject(i).getJSONArray(strings[8]).getJSONObject(0).getString(strings[7]);
                                                            downloaderListener.enqueueDownload(mediaUrl, owner, postId, ".mp4");
                                                        }
                                                    } else {
                                                        String mediaUrl = items.getJSONObject(i).getJSONObject(strings[5]).getJSONArray(strings[6]).getJSONObject(0).getString(strings[7]);
                                                        downloaderListener.enqueueDownload(mediaUrl, owner, postId, ".jpeg");
                                                    }
                                                }
                                                // After a non-empty list no error callback runs,
                                                // even if every item had an unknown type.
                                                return;
                                            }
                                            // An empty item array is reported the same way as a
                                            // missing one.
                                            downloaderListener.showGenericError();
                                            return;
                                        }
                                        downloaderListener.showGenericError();
                                        return;
                                    }
                                    downloaderListener.showGenericError();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    downloaderListener.showGenericError();
                                }
                            } else {
                                downloaderListener.showGenericError();
                            }
                        } else {
                            downloaderListener.showGenericError();
                        }
                    }
                });
            } else {
                // Here offline is reported through showNetworkError, while a failure after sending
                // uses showStorageError.
                downloaderListener.showNetworkError();
            }
        } catch (Exception e) {
            downloaderListener.showGenericError();
        }
    }

    // Searches users with the given key and hands the parsed list to the search handler.
    public static void fetchMediaList(String[] strings, AdManager adService, String key, String query, final SearchCallback searchListener) {
        // Filled only inside onResponse, so it is empty until the reply is parsed.
        final ArrayList<UserItem> users = new ArrayList<>();
        // The request path is Secure.get(7), then the query, strings[35], the current milliseconds
        // and strings[36]. The timestamp makes each request path distinct. adService is not
        // null-checked here, so callers must check it first.
        adService.searchUsers(Secure.get(7) + query + strings[35] + System.currentTimeMillis() + strings[36], key).enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable th) {
                searchListener.onFailure();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String body = response.body();
                    if (body != null) {
                        try {
                            // As in downloadMediaItems, a body containing strings[26] is treated
                            // as a failure.
                            if (!body.contains(strings[26])) {
                                JSONObject reply = new JSONObject(body);
                                if (reply.has(strings[27])) {
                                    JSONArray items = reply.getJSONArray(strings[27]);
                                    // An empty array gives onResults with an empty list. One entry
                                    // missing a field throws, and onFailure then discards the
                                    // users already parsed.
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject userJson = items.getJSONObject(i).getJSONObject(strings[1]);
                                        UserItem user = new UserItem();
                                        user.pkId = userJson.getString(strings[28]);
                                        user.profileName = userJson.getString(strings[2]);
                                        user.fullName = userJson.getString(strings[29]);
                                        user.imageUrl = userJson.getString(strings[30]);
                                        user.verified = userJson.getBoolean(strings[31]);
                                        users.add(user);
                                    }
                                    searchListener.onResults(users);
                                } else {
                                    searchListener.onFailure();
                                }
                            } else {
                                searchListener.onFailure();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            searchListener.onFailure();
                        }
                    } else {
                        searchListener.onFailure();
                    }
                } else {
                    searchListener.onFailure();
                }
            }
        });
    }

}
