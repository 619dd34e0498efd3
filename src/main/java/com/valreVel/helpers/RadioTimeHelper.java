/*
 * Browses, searches and describes stations of a web radio directory through a JSON API, and turns
 * a station into a playable media item. Each API call builds a fresh Retrofit service from the
 * base URL setting, and these calls block while the request runs. Favorites are a set of station
 * ids kept in Prefs. browseStations reads that set, RadioMediaDomain.setRating writes it and can
 * mirror the change to Firestore, and StationsEventListener merges Firestore snapshots back into
 * it. RadioPlayQueue keeps only a station id; getCurrentItem resolves it through
 * RadioMediaDomain.getItem, describeStation and RadioMediaItem, whose getRemoteUri then follows
 * playlists to a stream URL.
 */
package com.valreVel.helpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valreVel.cloudPlayer.PlayQueue;
import com.valreVel.cloudPlayer.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import unnamed.AppInfo;
import unnamed.AppSettings;
import unnamed.Base64Strings;
import unnamed.BaseMediaDomain;
import unnamed.CryptoUtils;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MediaEntity;
import unnamed.Prefs;
import unnamed.PremiumUtils;

public final class RadioTimeHelper {

    /**
     * Decoded once at class load. Through the setting of getBaseUrl it gives both the Retrofit
     * base URL and the prefix of Tune URLs.
     */
    private static final String baseUrl = Base64Strings.decode("aHR0cDovL29wbWwucmFkaW90aW1lLmNvbQ==");
    /**
     * Sent as the partnerId query parameter on every directory request, and embedded in each Tune
     * URL built by RadioMediaItem.
     */
    private static final String partnerId = Base64Strings.decode("V09WMUlqMk4=");


    /**
     * Returns the same id on every call once one is cached. On the first call it hashes the user
     * email, or failing that the MAC address value; if neither exists, or hashing gives null, it
     * falls back to a random UUID, which is then stored. searchStations sends this value as the
     * serial parameter.
     */
    public static String getFavoritesUid(Context context) {
        String uid = Prefs.getCachedString(context, "RadioFavoritesUID", null);
        if (uid != null) {
            return uid;
        }
        uid = AppSettings.getUserEmail(context);
        if (uid == null) {
            uid = AppInfo.getMacAddress2(context);
        }
        if (uid != null) {
            uid = CryptoUtils.hashString(uid);
        }
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        Prefs.putString(context, "RadioFavoritesUID", uid);
        return uid;
    }

    /**
     * Blocking call. Groups are flattened: an item with children becomes a header item carrying
     * its text, followed by the children. For example, [group A{s1, s2}, s3] becomes [header A,
     * s1, s2, s3]. Returns null when the response has no body or no body list.
     */
    public static List<BrowseItem> searchStations(Context context, String query) throws IOException {
        RadioTimeService service = createApi(context);
        BrowseResult searchResult = service.searchStations(partnerId, getFavoritesUid(context), query).execute().body();
        if (searchResult != null && searchResult.body != null) {
            List<BrowseItem> results = new ArrayList<>();
            for (BrowseItem item : searchResult.body) {
                if (item.children != null) {
                    results.add(new BrowseItem(item.text));
                    results.addAll(item.children);
                } else {
                    results.add(item);
                }
            }
            return results;
        }
        return null;
    }

    /**
     * Returns null until a set has been saved for the first time. Callers treat null as "no
     * favorites".
     */
    public static Set<String> getFavorites(Context context) {
        return Prefs.getCachedStringSet(context, "RadioFavorites", null);
    }

    public static void saveFavorites(Context context, Set<String> favoriteIds) {
        Prefs.putStringSet(context, "RadioFavorites", favoriteIds);
    }

    /**
     * Returns the first described station, or null when the response's body list is missing or
     * empty.
     */
    private static DescribeItem describeStation(Context context, String stationId) throws IOException {
        RadioTimeService service = createApi(context);
        DescribeResult describeResult = service.describeStation(partnerId, stationId).execute().body();
        if (describeResult.body == null || describeResult.body.size() == 0) {
            return null;
        }
        DescribeItem station = describeResult.body.get(0);
        return station;
    }

    /**
     * Has three modes. A null browseUrl gives the root listing for the current locale and
     * location. The literal "RadioFavorites", a value set as an item URL in this method, lists the
     * favorites. Any other value is fetched as a directory URL. Returns null when a fetched
     * response has no body list.
     */
    public static List<BrowseItem> browseStations(Context context, String browseUrl) throws IOException {
        RadioTimeService service = createApi(context);
        Call<BrowseResult> browseCall;
        if (browseUrl == null) {
            // coords stays null when no location is known or the lookup throws (for example
            // without location permission). Retrofit leaves out a null @Query value, so the root
            // request is then sent without latlon.
            String coords = null;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is, and %f gives six decimals, e.g. "52.520000,13.405000".
                    coords = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
                }
            } catch (Exception ignored) {
            }
            browseCall = service.browseByLocation(partnerId, Locale.getDefault().toString(), coords);
        } else if ("RadioFavorites".equals(browseUrl)) {
            // Makes one describe request per favorite id, one after another, so the time grows
            // with the number of favorites. An id whose describe result is empty is left out.
            List<BrowseItem> favoriteList = new ArrayList<>();
            Set<String> favoriteIds = getFavorites(context);
            if (favoriteIds == null || favoriteIds.size() == 0) {
                return favoriteList;
            }
            for (String id : favoriteIds) {
                DescribeResult describeResult = service.describeStation(partnerId, id).execute().body();
                if (describeResult != null && describeResult.body != null && describeResult.body.size() > 0) {
                    for (DescribeItem station : describeResult.body ) {
                        BrowseItem browseItem = new BrowseItem(station);
                        favoriteList.add(browseItem);
                    }
                }
            }
            // Orders the favorites by display text. A pair where either text is null compares as
            // equal.
            Collections.sort(favoriteList, new Comparator<BrowseItem>() {
                @Override
                public int compare(BrowseItem o1, BrowseItem o2) {
                    if (o1.text != null && o2.text != null) {
                        return o1.text.compareTo(o2.text);
                    }
                    return 0;
                }
            });
            return favoriteList;
        } else {
            // Adds JSON rendering only when the URL does not already choose a render mode. It
            // appends with "&", so "…Browse.ashx?id=c1" becomes "…Browse.ashx?id=c1&render=json".
            if (browseUrl.indexOf("&render=") == -1) {
                browseUrl += "&render=json";
            }
            browseCall = service.fetchUrl(browseUrl);
        }
        BrowseResult browseResult = browseCall.execute().body();
        if (browseResult != null && browseResult.body != null) {
            List<BrowseItem> browseList = new ArrayList<>();
            // Only the root listing gets a leading favorites entry, and only when at least one
            // favorite exists. Its sentinel URL routes a later call back into the favorites branch
            // above.
            if (browseUrl == null) {
                Set<String> favoriteIds = getFavorites(context);
                if (favoriteIds != null && favoriteIds.size() > 0) {
                    BrowseItem favoritesItem = new BrowseItem();
                    favoritesItem.text = context.getString(R.string.radio_favorites_list_text);
                    favoritesItem.URL = "RadioFavorites";
                    browseList.add(favoritesItem);
                }
            }
            for (BrowseItem item : browseResult.body) {
                // Podcast entries are dropped only at the root. Deeper listings keep every item.
                if (browseUrl == null && "podcast".equalsIgnoreCase(item.key)) {
                    continue;
                }
                if (item.children != null) {
                    browseList.add(new BrowseItem(item.text));
                    browseList.addAll(item.children);
                } else {
                    browseList.add(item);
                }
            }
            return browseList;
        }
        return null;
    }

    /**
     * Returns true whenever a set has been saved, even an empty one. So after the last favorite is
     * removed through setRating, this still returns true.
     */
    public static boolean hasFavorites(Context context) {
        Set<String> favoriteIds = getFavorites(context);
        if (favoriteIds != null) {
            return true;
        }
        return false;
    }

    /**
     * Firestore snapshot listener that merges the signed-in user's station documents into the
     * local favorites set, using document ids as station ids. Local ids that never appear in a
     * snapshot are kept.
     */
    public static class StationsEventListener implements EventListener<QuerySnapshot> {

        private Context context;

        public StationsEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
            if (error != null) {
                Log.e("RadioTimeHelper", "stations onEvent error", error);
                return;
            }
            // Starts from the stored local set, so favorites added on this device are not lost
            // when the remote set is smaller.
            Set<String> favoriteIds = getFavorites(context);
            if (favoriteIds == null) {
                favoriteIds = new HashSet<>();
            }
            // Removals are applied before the current documents are added back. getDocuments holds
            // only documents that still exist, so a removed id is not re-added.
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                if (change.getType() == DocumentChange.Type.REMOVED) {
                    favoriteIds.remove(change.getDocument().getId());
                }
            }
            for (DocumentSnapshot document : snapshot.getDocuments()) {
                String id = document.getId();
                favoriteIds.add(id);
            }
            saveFavorites(context, favoriteIds);
        }
    }


    /**
     * Shared base of the Gson model types. Its private constructor is still reachable from the
     * nested subclasses because they sit in the same outer class.
     */
    static class ApiModel {
        private ApiModel() {}
    }

    /**
     * The directory's address: the setting for the hidden base URL (see AppSettings.getServiceUrl).
     */
    private static String getBaseUrl(Context context) {
        return AppSettings.getServiceUrl(context, baseUrl);
    }

    /**
     * A new Retrofit instance per call means a changed service URL setting is used by the very
     * next request. Gson maps the JSON into the model classes by field name.
     */
    private static RadioTimeService createApi(Context context) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getBaseUrl(context)).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(RadioTimeService.class);
    }


    /**
     * Field names match the "head" and "body" keys of every directory response. Gson fills them
     * even though the fields are final.
     */
    static class Result<T> extends ApiModel {
        public final List<T> body;
        public final Head head;

        public Result(Head head, List<T> body) {
            this.head = head;
            this.body = body;
        }
    }

    static class BrowseResult extends Result<BrowseItem> {
        public BrowseResult(Head head, List<BrowseItem> body) {
            super(head, body);
        }
    }

    static class DescribeResult extends Result<DescribeItem> {
        public DescribeResult(Head head, List<DescribeItem> body) {
            super(head, body);
        }
    }

    interface RadioTimeService {

        @GET(value = "/Browse.ashx?render=json&filter=s&formats=aac,mp3,wma")
        Call<BrowseResult> browseByLocation(
                @Query(value = "partnerId") String partnerId,
                @Query(value = "locale") String locale,
                @Query(value = "latlon") String latLon);

        @GET(value = "/Search.ashx?render=json&types=station&formats=aac,mp3,wma")
        Call<BrowseResult> searchStations(
                @Query(value = "partnerId") String partnerId,
                @Query(value = "serial") String token,
                @Query(value = "query") String query);

        @GET(value = "/Describe.ashx?render=json&formats=aac,mp3,wma")
        Call<DescribeResult> describeStation(
                @Query(value = "partnerId") String partnerId,
                @Query(value = "id") String stationId);

        /**
         * Takes a URL returned by an earlier listing. Retrofit accepts a full URL here and
         * resolves a relative one against the base URL.
         */
        @GET
        Call<BrowseResult> fetchUrl(@Url String browseUrl);
    }


    static class Head extends ApiModel {
        public final String title;
        public final String status;

        public Head(String title, String status) {
            this.title = title;
            this.status = status;
        }
    }


    /**
     * Field names mirror the JSON keys of a directory item. isHeader never comes from JSON; only
     * the header constructor sets it, for group titles made when children are flattened.
     */
    public static class BrowseItem extends ApiModel {
        public String element;
        public String type;
        public String text;
        public String URL;
        public String key;
        public String bitrate;
        public String guide_id;
        public String subtext;
        public String formats;
        public String playing;
        public String image;
        public String current_track;
        public List<BrowseItem> children;
        public boolean isHeader;

        public BrowseItem() {
        }

        public BrowseItem(String headerText) {
            this.text = headerText;
            isHeader = true;
        }

        public BrowseItem(String element, String type, String text, List<BrowseItem> children, String URL, String key, String bitrate, String guide_id, String subtext, String formats, String playing, String image, String current_track) {
            this.element = element;
            this.type = type;
            this.text = text;
            this.children = children;
            this.URL = URL;
            this.key = key;
            this.bitrate = bitrate;
            this.guide_id = guide_id;
            this.subtext = subtext;
            this.formats = formats;
            this.playing = playing;
            this.image = image;
            this.current_track = current_track;
        }

        /**
         * Turns a describe result into a list row for the favorites listing. type is set to
         * "audio" so that isAudio is true for these rows.
         */
        public BrowseItem(DescribeItem station) {
            this.guide_id = station.guide_id;
            this.text = station.name;
            this.image = station.logo;
            this.subtext = station.slogan;
            this.type = "audio";
        }

        /**
         * Joins the bitrate with the first listed format, e.g. bitrate "128" and formats "mp3,aac"
         * give "128 mp3". Returns null when both are empty.
         */
        public String getFormat() {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(bitrate)) {
                sb.append(bitrate);
            }
            if (!TextUtils.isEmpty(formats)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(formats.split(",")[0]);
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
            return null;
        }

        /**
         * Prefers the current track, then what is playing, then the static subtext.
         */
        public String getSubtext() {
            if (current_track != null) {
                return current_track;
            }
            if (playing != null) {
                return playing;
            }
            return subtext;
        }

        public boolean isAudio() {
            return "audio".equalsIgnoreCase(type);
        }
    }


    /**
     * Model of one station from a describe request. Its fields feed the media metadata, the Tune
     * URL and the favorites rows.
     */
    static class DescribeItem extends ApiModel {
        public String guide_id;
        public String name;
        public String slogan;
        public String frequency;
        public String genre_name;
        public String logo;
        public String location;
        public String url;

        public DescribeItem(
                String guide_id,
                String name,
                String slogan,
                String frequency,
                String genre_name,
                String logo,
                String location,
                String url) {
            super();
            this.guide_id = guide_id;
            this.name = name;
            this.slogan = slogan;
            this.frequency = frequency;
            this.genre_name = genre_name;
            this.logo = logo;
            this.location = location;
            this.url = url;
        }

        /**
         * The frequency prefix appears only when it is non-empty. The genre is appended in
         * parentheses unless the slogan or the name already contains it, ignoring case. For
         * example, frequency "101.1", name "Jazz FM" and genre "Jazz" give "101.1 | Jazz FM",
         * while genre "Rock" with an unrelated slogan gives "101.1 | Jazz FM (Rock)".
         */
        public String getTitle() {
            StringBuilder title = new StringBuilder();
            if (!TextUtils.isEmpty(frequency)) {
                title.append(frequency).append(" | ");
            }
            title.append(name);
            if (!TextUtils.isEmpty(genre_name)) {
                String genre = genre_name.toLowerCase();
                if (!TextUtils.isEmpty(slogan) && slogan.toLowerCase().contains(genre)) {
                    // no genre
                } else if (name.toLowerCase().contains(genre)) {
                    // no genre
                } else {
                    title.append(" (" + genre_name + ")");
                }
            }
            return title.toString();
        }

        /**
         * Falls back from slogan to location to url, and returns null when all three are empty.
         */
        public String getSubTitle() {
            if (!TextUtils.isEmpty(slogan)) {
                return slogan;
            } else if (!TextUtils.isEmpty(location)) {
                return location;
            } else if (!TextUtils.isEmpty(url)) {
                String subtitle = url;
                int protocolIndex = subtitle.indexOf("://");
                if (protocolIndex != -1) {
                    subtitle = subtitle.substring(protocolIndex + 3);
                }
                if (subtitle.endsWith("/")) {
                    subtitle = subtitle.substring(0, subtitle.length() - 1);
                }
                return subtitle;
            }
            return null;
        }
    }


    /**
     * Playable item for one described station. Playback goes through the directory's Tune URL,
     * which getRemoteUri resolves to the stream address only when playback asks for it.
     */
    public static final class RadioMediaItem extends MediaEntity {

        private Uri url = null;

        public RadioMediaItem (Context context, DescribeItem item, RatingCompat rating) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            // Media ids use the "RadioTime:" prefix followed by the station's guide id.
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("RadioTime:%s", item.guide_id));
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle());
            String subtitle = item.getSubTitle();
            if (!TextUtils.isEmpty(subtitle)) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
            }
            if (!TextUtils.isEmpty(item.logo)) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, item.logo);
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, item.logo);
            }
            // The heart rating comes from the domain's favorites check, so the metadata shows
            // whether the station is a favorite.
            builder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, rating);
            metadata = builder.build();
            contentType = "audio/x-many";

            // The Tune URL uses the current base URL setting, so the same station gets a different
            // URL, and therefore a different id, if that setting changes.
            String tuneUrl = String.format("%s/Tune.ashx?id=%s&formats=%s&filter=s&partnerId=%s", getBaseUrl(context), item.guide_id, "aac,mp3,wma", partnerId);
            String requestHash = "W|" + tuneUrl;
            // The id is a hash of "W|" plus the Tune URL, so building the item again for the same
            // station and base URL gives the same id.
            id = CryptoUtils.hashString(requestHash);
            uri = Uri.parse(tuneUrl);
            // The station's own url from the describe result is kept only for getUrl; playback
            // uses uri.
            if (!TextUtils.isEmpty(item.url)) {
                url = Uri.parse(item.url);
            }
        }

        public Uri getUrl() {
            return url;
        }

        @Override
        public Pair<Uri, Map<String, String>> getRemoteUri() {
            try {
                String url = uri.toString();
                OkHttpClient client = new OkHttpClient();


                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String mimeType = response.body().contentType().toString();
                    if (mimeType.startsWith("audio/x-mpegurl")) {
                        String url2 = response.body().string().split("\n")[0].trim();
                        // follow up to three .pls/.m3u playlists to the first stream URL they list
                        for (int i = 0; i < 3; i++) {
                            boolean isPls = url2.endsWith(".pls") || url2.indexOf(".pls?") != -1;
                            boolean isM3u = url2.endsWith(".m3u") || url2.indexOf(".m3u?") != -1;
                            if (isPls || isM3u) {
                                request = new Request.Builder()
                                        .url(url2)
                                        .build();
                                response = client.newCall(request).execute();
                                if (!response.isSuccessful()) {
                                    Log.e("RadioTimeHelper", "getRemoteUri http error " + response.code());
                                    response.close();
                                    return null;
                                }
                                String[] lines = response.body().string().split("\n");
                                // Takes the first line containing "http" and keeps everything from
                                // there, so a .pls line "File1=http…" yields the part starting at
                                // "http". If no line matches, url2 is unchanged and the next pass
                                // fetches the same playlist again.
                                for (String line : lines) {
                                    int httpIndex = line.indexOf("http");
                                    if (httpIndex != -1) {
                                        url2 = (httpIndex > 0 ? line.substring(httpIndex) : line).trim();
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }

                        Uri newUri = Uri.parse(url2);
                        Map<String, String> headers = null;
                        return new Pair<>(newUri, headers);
                    } else {
                        Log.e("RadioTimeHelper", "getRemoteUri got unexpected contentType: " + mimeType);
                        response.close();
                        return null;
                    }
                } else {
                    Log.e("RadioTimeHelper", "getRemoteUri http error " + response.code());
                    response.close();
                    return null;
                }
            } catch (Exception e) {
                Log.e("RadioTimeHelper", "request error", e);
                return null;
            }
        }

        /**
         * Radio streams have no local copy, so there is never a local URI.
         */
        @Override
        public Pair<Uri, Map<String, String>> getLocalUri() {
            return null;
        }
    }


    /**
     * Media domain that resolves station ids to playable items and stores heart ratings as
     * favorites.
     */
    public static final class RadioMediaDomain extends BaseMediaDomain {

        public RadioMediaDomain(Context c) {
            super(c);
        }

        /**
         * The rating is a heart that is set only when the id is in the saved favorites. No saved
         * set means no heart.
         */
        private RatingCompat getFavoriteRating(Object id) {
            Set<String> favoriteIds = RadioTimeHelper.getFavorites(context);
            return RatingCompat.newHeartRating(favoriteIds != null && favoriteIds.contains(id));
        }

        /**
         * Expects a String station id and makes a blocking describe request. Returns null when the
         * station is not found or any error occurs. The item is attached to this domain under the
         * given id.
         */
        @Override
        public MediaEntity getItem(Object id) {
            try {
                DescribeItem station = describeStation(context, (String)id);
                if (station == null) {
                    return null;
                }
                MediaEntity item = new RadioMediaItem(context, station, getFavoriteRating(id));
                item.attach(id, this);
                return item;
            } catch (Exception e) {
                Log.e("RadioTimeHelper", "getItem error", e);
                return null;
            }
        }

        /**
         * Accepts only heart ratings and returns false for any other style. The local favorites
         * set is saved and the change is broadcast before any remote write, so the local state
         * does not depend on the remote outcome.
         */
        public boolean setRating(Object id, RatingCompat rating) {
            if (rating.getRatingStyle() != RatingCompat.RATING_HEART) {
                return false;
            }
            Set<String> favoriteIds = getFavorites(context);
            if (favoriteIds == null) {
                favoriteIds = new HashSet<>();
            }
            if (rating.hasHeart()) {
                favoriteIds.add((String)id);
            } else {
                favoriteIds.remove((String)id);
            }
            saveFavorites(context, favoriteIds);
            // Sent through LocalBroadcastManager, so only receivers inside this app get the change
            // notice.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.valreVel.action.RADIO_FAVORITES_CHANGED"));

            // Firestore is updated only for monthly-pass users who are signed in. A heart creates
            // users/{uid}/stations/{id} with favorite=true, and no heart deletes that document.
            // Both writes run asynchronously, and their result is only logged.
            if (PremiumUtils.hasTwistPassMonthly(context)) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null) {
                    CollectionReference stationsRef = FirebaseFirestore.getInstance().collection("users").document(firebaseUser.getUid()).collection("stations");
                    Map<String, Object> infoMap = new HashMap<>();
                    infoMap.put("favorite", Boolean.TRUE);
                    if (rating.hasHeart()) {
                        stationsRef.document((String) id).set(infoMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d("RadioTimeHelper", "radio favorite saved");
                                } else {
                                    Log.e("RadioTimeHelper", "error saving radio favorite", task.getException());
                                }
                            }
                        });
                    } else {
                        stationsRef.document((String) id).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d("RadioTimeHelper", "radio favorite removed");
                                } else {
                                    Log.e("RadioTimeHelper", "error removing radio favorite", task.getException());
                                }
                            }
                        });
                    }
                }
            }

            return true;
        }
    }

    /**
     * Play queue for a single radio station. Only the station id is written when it is serialized;
     * the media domain is created again on first use.
     */
    public static final class RadioPlayQueue extends PlayQueue {

        private static final long serialVersionUID = 0;

        private BaseMediaDomain mMediaDomain;
        private String mStationId = null;

        public RadioPlayQueue(String id) {
            mMediaDomain = null;
            mStationId = id;
        }

        /**
         * Only mStationId is written. mMediaDomain is therefore null after reading the object
         * back, which getCurrentItem handles.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(mStationId);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            mStationId = (String)in.readObject();
        }

        /**
         * Creates the domain lazily from the inherited context. Each call makes a new describe
         * request and returns null when the station cannot be resolved.
         */
        @Override
        public MediaEntity getCurrentItem() {
            if (mMediaDomain == null) {
                mMediaDomain = new RadioMediaDomain(mContext);
            }
            return mMediaDomain.getItem(mStationId);
        }
    }
}
