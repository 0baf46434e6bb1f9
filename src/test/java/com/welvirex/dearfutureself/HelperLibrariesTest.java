/*
 * Calls each helper-library entry point once and checks what reaches its listener or output.
 * Volley requests go to files and scripts on the local backend, and YELHttpConnection goes to an
 * HTTPS echo server built here. The list adapter and the convolution run on in-memory views and
 * bitmaps, the ad classes run under Robolectric, and the media and zip helpers run on temporary
 * files. Most listeners are dynamic proxies that append "method[args]" strings to calls, so tests
 * assert on the exact callback sequence, while waitFor polls that list until background work
 * delivers. JUnit makes a new instance per test, so every test starts with an empty list.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welvirex.dearfutureself.classes.MediaHelper;
import com.welvirex.dearfutureself.classes.ZipHelper;
import com.zalratra.yellibbaselibrary.ConvolutionMatrix;
import com.zalratra.yellibbaselibrary.YELHttpConnection;
import com.zalratra.yellibbaselibrary.YELRecycleListViewAdapter;
import com.zalratra.yellibvolley.YELAppController;
import com.zalratra.yellibvolley.YELVolley;
import com.zalratra.yourelinkapplication.classes.YELAdController;
import com.zalratra.yourelinkapplication.classes.YELAdmob;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobBanner;
import com.zalratra.yourelinkapplication.interfaces.YELOnInterstitialListener;
import com.zalratra.yourelinkapplication.interfaces.YELOnRewardedVideoListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The helper-library calls the app itself does not make, each run once against the backend stand-in or local files. */
public class HelperLibrariesTest extends AppTestBase {

    /**
     * Base URL of the backend scripts, read from a system property that the test run must supply;
     * files written by served() are fetched at API + "files/" + name.
     */
    private static final String API = System.getProperty("dearfutureself.api");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback log in arrival order; only one test clears it itself.
     */
    private final List<String> calls = new ArrayList<>();

    /** A listener of the given interface that notes each call with its arguments. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The handler answers every interface method with null, so only interfaces whose methods
        // return void or objects can be recorded; a primitive return would fail when null is
        // unboxed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // A call without arguments is logged by name alone, such as "onAdClosed", and one with
            // arguments appends Arrays.toString of them, so onAdFailedToLoad(3) becomes
            // "onAdFailedToLoad[3]".
            calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
            return null;
        });
    }

    private void waitForCall(String prefix) throws Exception {
        // Matches by prefix because each entry also carries the call's arguments.
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    private static File served(String name, byte[] data) throws Exception {
        // Makes sure backendData exists before anything is written into it.
        startBackend();
        // Files.write replaces any earlier file of that name, so the bytes given here are exactly
        // what gets served.
        return Files.write(new File(new File(backendData, "files"), name).toPath(), data).toFile();
    }

    @Test
    public void volleyJsonRequestHandsTheServedObjectToItsListener() throws Exception {
        served("info.json", "{\"uid\":\"r1\",\"favoriteTotal\":2}".getBytes(StandardCharsets.UTF_8));
        new YELVolley(context).JASONRequest(API + "files/info.json", recorder(YELVolley.OnSFVolleyResponseListener.class));
        waitForCall("OnResponse");
        // The listener gets the parsed JSON object, whose string form here equals the served text.
        assertEquals("[OnResponse[{\"uid\":\"r1\",\"favoriteTotal\":2}]]", calls.toString());
    }

    @Test
    public void volleyJsonArrayRequestHandsTheServedArrayToItsListener() throws Exception {
        served("list.json", "[{\"uid\":\"r1\"},{\"uid\":\"r2\"}]".getBytes(StandardCharsets.UTF_8));
        new YELVolley(context).JASONArrayRequest(API + "files/list.json", recorder(YELVolley.OnSFVolleyArrayResponseListener.class));
        waitForCall("OnResponse");
        assertEquals("[OnResponse[[{\"uid\":\"r1\"},{\"uid\":\"r2\"}]]]", calls.toString());
    }

    @Test
    public void volleyGetHandsTheScriptsTextToItsListener() throws Exception {
        startBackend();
        // A GET with no parameters reaches the sign-in script, which answers with its
        // unknown-email text.
        new YELVolley(context).Get(API + "signin_1.0.1.php", recorder(YELVolley.OnSFVolleyResponseStringListener.class));
        waitForCall("OnResponse");
        assertEquals("[OnResponse[Error: unknown email]]", calls.toString());
    }

    @Test
    public void volleyLoadsAServedImageIntoAnImageViewThroughTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x6 image lets the width check and the height check tell the two dimensions apart.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        served("photo.png", png.toByteArray());
        YELVolley volley = new YELVolley(context);
        ImageView view = new ImageView(context);
        YELVolley.OnSFVolleyLoadImageViewListener listener = recorder(YELVolley.OnSFVolleyLoadImageViewListener.class);
        volley.LoadImageInImageView(view, API + "files/photo.png", listener);
        // The first load produces two callbacks; the second one ends with false, and by then the
        // view shows the 8-pixel-wide image.
        waitFor(() -> calls.size() == 2);
        assertTrue(calls.get(1), calls.get(1).endsWith(", false]"));
        assertEquals(8, view.getDrawable().getIntrinsicWidth());

        // The second load is answered at once from the bitmap cache.
        ImageView second = new ImageView(context);
        // There is no waitFor here, because the cached answer is delivered during the call itself,
        // so calls.get(2) exists as soon as it returns.
        volley.LoadImageInImageView(second, API + "files/photo.png", listener);
        assertTrue(calls.get(2), calls.get(2).endsWith(", true]"));
        assertEquals(6, second.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void volleyRequestPriorityIsSentAndAnswered() throws Exception {
        startBackend();
        // A hand-written listener is needed because getPriority returns int, which a recorder
        // proxy's null could not supply.
        new YELVolley(context).RequestPriority(API + "signin_1.0.1.php", Request.Priority.HIGH, new YELVolley.OnSFVolleyRequestPriorityListener() {
            public void OnResponse(String response) { calls.add("OnResponse " + response); }
            public void onErrorResponse(VolleyError error) { calls.add("onErrorResponse " + error); }
            public int getPriority(Request.Priority priority) { return 0; }
        });
        waitForCall("OnResponse");
        assertEquals("[OnResponse Error: unknown email]", calls.toString());
    }

    private static long volleyThreads() {
        // Counts Volley's network dispatcher threads in the JVM; every new RequestQueue starts
        // more of them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void volleyPostPutAndUploadSendTheirParametersOnOneQueueWithATimeout() throws Exception {
        startBackend();
        YELVolley volley = new YELVolley(context);
        Map<String, String> user = new HashMap<>();
        user.put("email", "volley@example.com");
        user.put("userId", "volley-user");
        user.put("password", "1234");
        volley.Post(API + "register_1.0.0.php", user, recorder(YELVolley.OnSFVolleyResponseStringListener.class));
        // The first registration of this email is answered with an empty body.
        waitFor(() -> calls.size() == 1);
        // Put to the sign-in script returns the user's JSON with an empty record list.
        volley.Put(API + "signin_1.0.1.php", user, recorder(YELVolley.OnSFVolleyResponseListener.class));
        waitFor(() -> calls.size() == 2);
        // From here on no call may start more dispatcher threads, and the upload must not wait forever.
        long threads = volleyThreads();
        // Reads the private mController by reflection to reach the RequestQueue this YELVolley
        // sends through.
        Field controller = YELVolley.class.getDeclaredField("mController");
        controller.setAccessible(true);
        List<Integer> timeouts = new ArrayList<>();
        ((YELAppController) controller.get(volley)).getRequestQueue().addRequestEventListener((request, event) -> {
            // Logs each request's timeout as it is queued: index 0 is the repeated Post and index
            // 1 is the upload.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) timeouts.add(request.getTimeoutMs());
        });
        // The same registration, sent again, now meets the email-taken reply.
        volley.Post(API + "register_1.0.0.php", user, recorder(YELVolley.OnSFVolleyResponseStringListener.class));
        waitFor(() -> calls.size() == 3);
        // A 2x2 bitmap goes to the sign-in script with a copy of the user map, which gets the same
        // JSON reply as Put.
        volley.uploadImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), API + "signin_1.0.1.php", "photo",
                new HashMap<>(user), recorder(YELVolley.OnSFVolleyResponseStringListener.class));
        waitFor(() -> calls.size() == 4);
        assertEquals("[OnResponse[], OnResponse[{\"userId\":\"volley-user\",\"records\":[]}], OnResponse[Error: email already registered], "
                + "OnResponse[{\"userId\":\"volley-user\",\"records\":[]}]]", calls.toString());
        // Equal thread counts show that Post, Put and uploadImage reused a single queue.
        assertEquals(threads, volleyThreads());
        // The upload request must be queued with a timeout above zero.
        assertTrue(timeouts.toString(), timeouts.get(1) > 0);
    }

    /** A tiny HTTPS server on this machine (the backend's key) that answers with the address and the X-Pin header it got; "/missing" is not found. */
    private static HttpsServer echoServer() throws Exception {
        // The echo server presents the backend's own key and certificate from its PKCS12 keystore.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which tests read back through getAddress().
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            // The body is the request path and query, a semicolon, and the X-Pin header or "null"
            // when it is absent; for example, "/echo;1234".
            byte[] b = (ex.getRequestURI() + ";" + ex.getRequestHeaders().getFirst("X-Pin")).getBytes(StandardCharsets.UTF_8);
            // "/missing" gets status 404 but the same echo body, so the client's error comes from
            // the status alone.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return server;
    }

    /** A listener whose one parameter is X-Pin with the given value, or that adds none for null. */
    private YELHttpConnection.OnHttpConnectionListener connectionListener(String pin) {
        return new YELHttpConnection.OnHttpConnectionListener() {
            public void onResponse(String response) { calls.add("onResponse " + response); }
            public void onError(String info) { calls.add("onError " + info); }
            public HashMap<String, String> onAddParameters() {
                // Returning null makes the connection add nothing, which leaves the bare "/echo"
                // address.
                if (pin == null) return null;
                HashMap<String, String> p = new HashMap<>();
                p.put("X-Pin", pin);
                return p;
            }
        };
    }

    @Test
    public void httpConnectionExecuteSendsTheParametersAsQueryAndReportsAnErrorStatusOrUnreachableUrl() throws Exception {
        HttpsServer server = echoServer();
        try {
            String echo = "https://localhost:" + server.getAddress().getPort() + "/echo";
            // Sent again by the same connection, the parameters are added once more to the address as given.
            YELHttpConnection connection = new YELHttpConnection(context, echo, connectionListener("12 34&é"));
            // execute form-encodes the parameters into the query: the space becomes "+", "&"
            // becomes "%26", and "é" becomes its UTF-8 bytes "%C3%A9".
            connection.execute();
            waitFor(() -> calls.size() == 1);
            connection.execute();
            waitFor(() -> calls.size() == 2);
            new YELHttpConnection(context, echo, connectionListener(null)).execute();
            waitFor(() -> calls.size() == 3);
            // A 404 reaches onError as the status code with its reason phrase instead of reaching
            // onResponse.
            new YELHttpConnection(context, echo.replace("echo", "missing"), connectionListener("1234")).execute();
            waitFor(() -> calls.size() == 4);
            // Nothing listens on port 1, so the connection fails and an exception text reaches
            // onError; only its prefix is checked.
            new YELHttpConnection(context, "https://localhost:1/echo", connectionListener("1234")).execute();
            waitFor(() -> calls.size() == 5);
            // The echo sends no newline, so the "\n" at each response's end is added by the
            // connection as it reads lines.
            assertEquals(Arrays.asList("onResponse /echo?X-Pin=12+34%26%C3%A9;null\n", "onResponse /echo?X-Pin=12+34%26%C3%A9;null\n",
                    "onResponse /echo;null\n", "onError 404 Not Found"), calls.subList(0, 4));
            assertTrue(calls.get(4), calls.get(4).startsWith("onError "));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpConnectionExecute2SendsTheParametersAsHeadersAndReportsAnUnreachableUrl() throws Exception {
        HttpsServer server = echoServer();
        try {
            // execute2 sends the parameters as request headers, so the echo shows the header value
            // and no query.
            new YELHttpConnection(context, "https://localhost:" + server.getAddress().getPort() + "/echo", connectionListener("1234")).execute2();
            waitForCall("onResponse");
            new YELHttpConnection(context, "https://localhost:1/echo", connectionListener("1234")).execute2();
            waitFor(() -> calls.size() == 2);
            assertEquals("onResponse /echo;1234\n", calls.get(0));
            // An unreachable port surfaces in onError as a ConnectException's text.
            assertTrue(calls.get(1), calls.get(1).startsWith("onError java.net.ConnectException"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recycleListViewAdapterBindsHeaderItemsAndFooter() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Items use the platform's one-line layout, and the listener fills each view from the data
        // list by position.
        YELRecycleListViewAdapter adapter = new YELRecycleListViewAdapter(context, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b", "c")), new YELRecycleListViewAdapter.OnRecycleListViewAdapter() {
            public void onHeader(View view) { ((TextView) view).setText("header"); }
            public void onFooter(View view) { ((TextView) view).setText("footer"); }
            public void onBind(View view, int position, ArrayList<?> dataSet) { ((TextView) view).setText((String) dataSet.get(position)); }
        });
        // Header and footer use the same layout, and the listener's onHeader and onFooter set
        // their text.
        adapter.addHeaderView(android.R.layout.simple_list_item_1);
        adapter.addFooterView(android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // A 2000-pixel-high exact layout leaves room for all five rows, so every child is created
        // and bound without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(((TextView) list.getChildAt(i)).getText().toString());
        // The header comes first, then the three items in order, then the footer.
        assertEquals(Arrays.asList("header", "a", "b", "c", "footer"), shown);
    }

    @Test
    public void convolutionAveragesEachFullWindowAndKeepsTheBorder() {
        Bitmap src = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // Red is 10 * (x + 3y), so the nine red values run 0, 10, ..., 80 with mean 40; green is
        // 20 everywhere; blue is 9x, so (0 + 9 + 18) * 3 / 9 = 9.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) src.setPixel(x, y, Color.rgb(10 * (x + 3 * y), 20, 9 * x));
        ConvolutionMatrix blur = new ConvolutionMatrix(3);
        // Nine weights of 1 divided by Factor 9 with Offset 0 make the filter the plain mean of
        // the 3x3 window.
        blur.setAll(1);
        blur.Factor = 9;
        blur.Offset = 0;
        Bitmap result = ConvolutionMatrix.computeConvolution3x3(src, blur);
        // The centre pixel is the only one in a 3x3 image with a full window around it.
        assertEquals(Color.rgb(40, 20, 9), result.getPixel(1, 1));
        // The corner, which lacks a full window, reads 0 rather than its source colour.
        assertEquals(0, result.getPixel(0, 0));
    }

    @Test
    public void adControllerReportsTheStandInsNoFillToBannerInterstitialAndRewardedVideoListeners() {
        YELAdController ads = new YELAdController(context, "app", null, true);
        ads.initializeBanner(context, "banner");
        // A plain AdListener on the banner logs its failure as "banner " followed by the code.
        ads.getBannerAd().setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) { calls.add("banner " + errorCode); }
        });
        LinearLayout container = new LinearLayout(context);
        // createBanner puts the banner view into the container as its first child, which the test
        // later finds visible.
        ads.createBanner(container);
        ads.initializeInterstitial(context, "interstitial");
        ads.showInterstitial(recorder(YELOnInterstitialListener.class));
        ads.initializeRewardedVideo(context, "rewarded");
        ads.showRewardedVideo(recorder(YELOnRewardedVideoListener.class));
        idle();
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        // Each format reports error code 3 through its own listener method; containsAll checks
        // them regardless of order.
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("banner 3", "onAdFailedToLoad[3]", "onRewardedVideoAdFailedToLoad[3]")));
    }

    @Test
    public void adControllerUsesEachFormatsOwnTestUnitAndClosesAndReloadsWhenNothingHasLoaded() {
        YELAdController ads = new YELAdController(context, "app", null, true);
        ads.initializeBanner(context, "banner");
        ads.initializeInterstitial(context, "interstitial");
        ads.initializeRewardedVideo(context, "rewarded");
        // Lets the initial loads run their course before anything is shown.
        idle();
        // The stand-in never fills, so each show comes back closed and starts a new load.
        ads.showInterstitial(recorder(YELOnInterstitialListener.class));
        ads.showRewardedVideo(recorder(YELOnRewardedVideoListener.class));
        idle();
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("onAdClosed", "onAdFailedToLoad[3]",
                "onRewardedVideoAdClosed", "onRewardedVideoAdFailedToLoad[3]")));
        // The banner and interstitial carry these fixed unit ids, read through their private
        // adUnitId field, rather than the "banner" and "interstitial" passed in.
        assertEquals("ca-app-pub-3940256099942544/6300978111", ReflectionHelpers.getField(ads.getBannerAd(), "adUnitId"));
        assertEquals("ca-app-pub-3940256099942544/1033173712", ReflectionHelpers.getField(ads.getInterstitialAd(), "adUnitId"));
        calls.clear();
        // Swaps the static rewarded-video ad for a recording proxy, so reloadRewardedVideo's
        // loadAd call is logged with its arguments instead of loading.
        ReflectionHelpers.setStaticField(YELAdController.class, "rewardedVideoAd", recorder(RewardedVideoAd.class));
        ads.reloadRewardedVideo();
        // loadAd's first argument is the fixed rewarded unit id, not the "rewarded" passed at
        // initialisation.
        assertTrue(calls.toString(), calls.get(0).startsWith("loadAd[ca-app-pub-3940256099942544/5224354917, "));
    }

    @Test
    public void admobMovesAnAttachedBannerIntoAnotherContainerOfEachKind() {
        YELAdmob admob = new YELAdmob(context, false);
        admob.InitialiseBanner(context, "banner");
        YELOnAdMobBanner listener = recorder(YELOnAdMobBanner.class);
        FrameLayout screen = new FrameLayout(context), frame = new FrameLayout(context);
        LinearLayout linear = new LinearLayout(context);
        RelativeLayout relative = new RelativeLayout(context);
        // All three containers sit in one parent, and the final count checks that moving the
        // banner around left them all in place.
        screen.addView(linear);
        screen.addView(relative);
        screen.addView(frame);
        admob.showBanner(linear, listener);
        // The first showBanner adds the banner as the linear layout's first child; later calls
        // move this same view.
        View banner = linear.getChildAt(0);
        admob.showBanner(relative, listener);
        assertEquals(relative, banner.getParent());
        // The cast picks showBanner's ViewGroup overload for a FrameLayout.
        admob.showBanner((ViewGroup) frame, listener);
        assertEquals(frame, banner.getParent());
        admob.showBanner(linear, listener);
        assertEquals(linear, banner.getParent());
        assertEquals(3, screen.getChildCount());
    }

    /** An MP4 file with one AAC track of the given number of (silent-sized) ADTS frames. */
    private static File aacMp4(File dir, String name, int frames) throws Exception {
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        // Each ADTS frame's length counts its 7-byte header plus 16 payload bytes, which is 23;
        // the header below splits this 13-bit value into its bits above 10, bits 3 to 10, and the
        // low three bits.
        int len = 7 + 16;
        for (int i = 0; i < frames; i++) {
            // MPEG-4 AAC LC, 44.1 kHz, mono, no CRC; then 16 bytes of payload.
            adts.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3),
                    (byte) ((len & 7) << 5 | 0x1F), (byte) 0xFC});
            // The payload is zero bytes.
            adts.write(new byte[16]);
        }
        Movie movie = new Movie();
        // AACTrackImpl parses the ADTS stream into one sample per frame.
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    @Test
    public void mergeMediaFilesAppendsTwoAudioFilesIntoOneTrack() throws Exception {
        File dir = Files.createTempDirectory("merge").toFile();
        // The inputs hold 10 and 20 frames, so the merged track should hold 30.
        File first = aacMp4(dir, "a.m4a", 10), second = aacMp4(dir, "b.m4a", 20);
        String out = new File(dir, "both.m4a").getPath();
        assertTrue(new MediaHelper(context).mergeMediaFiles(context, true, new String[]{first.getPath(), second.getPath()}, out));
        Track merged = MovieCreator.build(out).getTracks().get(0);
        assertEquals("soun", merged.getHandler());
        // 30 AAC frames of 1024 samples each give a duration of 30720.
        assertEquals(30 * 1024, merged.getDuration());
        assertEquals(MovieCreator.build(first.getPath()).getTracks().get(0).getDuration()
                + MovieCreator.build(second.getPath()).getTracks().get(0).getDuration(), merged.getDuration());

        // Merged again to the same name, the shorter result keeps none of the longer file's bytes.
        String alone = new File(dir, "first.m4a").getPath();
        // A merge of the single first file gives the reference length for the rewrite below.
        assertTrue(new MediaHelper(context).mergeMediaFiles(context, true, new String[]{first.getPath()}, alone));
        // Writing that same single input over the longer both.m4a must leave a file exactly as
        // long as the reference.
        assertTrue(new MediaHelper(context).mergeMediaFiles(context, true, new String[]{first.getPath()}, out));
        assertEquals(new File(alone).length(), new File(out).length());
    }

    @Test
    public void zipThenUnzipRoundTripsTwoFilesAndATruncatedArchiveFails() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File a = Files.writeString(new File(dir, "a.txt").toPath(), "first file").toFile();
        File b = Files.writeString(new File(dir, "b.txt").toPath(), "second").toFile();
        String zip = new File(dir, "both.zip").getPath(), target = new File(dir, "out").getPath();
        // zip runs in the background and reports onSuccess with the archive path.
        ZipHelper.zip(context, new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())), zip, recorder(ZipHelper.OnZipHelper.class));
        waitForCall("onSuccess");
        // unzip starts only after zip has reported, and it reports onSuccess with the target
        // directory.
        ZipHelper.unzip(context, zip, target, recorder(ZipHelper.OnZipHelper.class));
        waitFor(() -> calls.contains("onSuccess[" + target + "]"));
        assertTrue(calls.contains("onSuccess[" + zip + "]"));
        assertEquals("first file", Files.readString(new File(target, "a.txt").toPath()));
        assertEquals("second", Files.readString(new File(target, "b.txt").toPath()));

        // Cut inside its first entry's name, the archive ends without a message for its failure.
        File cut = Files.write(new File(dir, "cut.zip").toPath(), Arrays.copyOf(Files.readAllBytes(new File(zip).toPath()), 32)).toFile();
        // Records the log size so that only the cut archive's callbacks are compared.
        int before = calls.size();
        ZipHelper.unzip(context, cut.getPath(), new File(dir, "cut").getPath(), recorder(ZipHelper.OnZipHelper.class));
        waitFor(() -> calls.size() > before);
        // The failure arrives as one onFailed call whose EOFException prints with no message.
        assertEquals("[onFailed[java.io.EOFException]]", calls.subList(before, calls.size()).toString());
    }
}
