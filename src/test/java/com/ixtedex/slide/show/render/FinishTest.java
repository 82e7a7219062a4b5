/*
 * Tests the screen that opens on a finished video: saving it to the gallery, the share buttons,
 * replaying the slideshow with its song, and the settings dialog's links. setUp registers Media
 * under the "media" authority, writes a small video into a temporary folder and builds
 * FinishActivity with an intent carrying that path. Media keeps static lists of the rows and URIs
 * it handed out, which tests read to count inserts and to compare the streamed URI. setUp clears
 * those lists and tearDown resets the shared music and slideshow singletons, so no state carries
 * from one test to the next. Tests click through tap and read the launched intent through sent.
 */
package com.ixtedex.slide.show.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.FinishActivity;
import com.ixtedex.slide.show.dialogs.SettingsDialog;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.share.ShareManager;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.music.Music;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

    /**
     * A fresh directory per test holds the video, the song and every media row's file, so rows
     * never collide across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The video's content; the gallery test compares the saved row's bytes against it.
     */
    final byte[] bytes = "the saved video".getBytes();
    /**
     * Built in setUp; the replay test replaces it with a second instance built from the same
     * intent.
     */
    FinishActivity finish;

    /** The host's media store: one file per inserted row. */
    public static class Media extends ContentProvider {
        /**
         * The provider is instantiated by Robolectric, so tests reach its state through these
         * static lists; position i holds the file behind id i + 1.
         */
        static final ArrayList<File> rows = new ArrayList<>();
        static final ArrayList<Uri> uris = new ArrayList<>();
        static File dir;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each row's file is named after the row count before the add: the first insert gets
            // "row0", the second "row1".
            rows.add(new File(dir, "row" + rows.size()));
            // The id is the count after the add, so ids start at 1: the second insert returns the
            // table URI with "/2" appended.
            uris.add(ContentUris.withAppendedId(uri, rows.size()));
            return uris.get(uris.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the 1-based id back to its file, so id 1 opens rows.get(0); an id with no row
            // throws IndexOutOfBoundsException rather than FileNotFoundException.
            return ParcelFileDescriptor.open(rows.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Any update reports one affected row and changes nothing.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No cursor is served; the tests never rely on reading rows back through the provider.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Replay sets the shared music; clearing it keeps later tests from playing a song from a
        // deleted temporary folder.
        Constants.getInstance().currentMusic = null;
        Slideshow.getInstance().clearSlideshow();
    }

    @Before
    public void setUp() throws Exception {
        // The lists are static, so rows from an earlier test would otherwise shift the expected
        // count and ids.
        Media.rows.clear();
        Media.uris.clear();
        // dir must be set before any insert, or rows would be created relative to the working
        // directory.
        Media.dir = tmp.getRoot();
        Robolectric.setupContentProvider(Media.class, "media");
        File video = tmp.newFile("video.mp4");
        Files.write(video.toPath(), bytes);
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked at once.
        finish = Robolectric.buildActivity(FinishActivity.class, FinishActivity.getIntent(app, video.getPath())).setup().get();
    }

    /** A tap past the screens' one-second guard against double taps. */
    void tap(android.view.View v) {
        // Advances the main looper's clock by two seconds, running any tasks that fall due, before
        // the click lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.performClick();
    }

    /** The started activity's intent, out of its chooser if any. */
    Intent sent() {
        Intent i = shadowOf(finish).getNextStartedActivity();
        // A plain intent comes back as is; if nothing was started, i is null and this throws.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    @Test
    public void galleryInsertsTheVideoOnce() throws Exception {
        // The first tap writes the video through the provider: one row holding exactly the video's
        // bytes, plus a toast.
        tap(finish.findViewById(R.id.gallery));
        assertEquals(1, Media.rows.size());
        assertArrayEquals(bytes, Files.readAllBytes(Media.rows.get(0).toPath()));
        assertEquals(app.getString(R.string.videoAlreadySaved), ShadowToast.getTextOfLatestToast());
        // A second tap adds no row, so the gallery save happens once per video.
        tap(finish.findViewById(R.id.gallery));
        assertEquals(1, Media.rows.size());
    }

    @Test
    public void shareButtonsHandTheVideoToTheirApps() {
        ShareManager s = ShareManager.getInstance();
        // The last entry is the generic share button, whose intent must carry no package.
        String[] apps = {s.packageNameInstagram, s.packageNameTwitter, s.packageNameFacebook,
                s.packageNameMessenger, s.packageNameViber, s.packageNameWhatsApp, null};
        int[] ids = {R.id.instagram, R.id.twitter, R.id.facebook, R.id.messenger, R.id.viber, R.id.whatsapp, R.id.shareApp};
        for (int i = 0; i < ids.length; i++) {
            // Installing each app just before its button lets the activity find it; the generic
            // share has nothing to install.
            if (apps[i] != null) {
                PackageInfo p = new PackageInfo();
                p.packageName = apps[i];
                shadowOf(app.getPackageManager()).installPackage(p);
            }
            tap(finish.findViewById(ids[i]));
            Intent share = sent();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            // Each share streams the URI of the first gallery row, and the final count shows that
            // all seven shares reuse that single row.
            assertEquals(Media.uris.get(0), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertEquals(1, Media.rows.size());
    }

    @Test
    public void shareReportsMissingAppAndNoNetwork() {
        // Nothing is installed in this test, so Viber only gets a toast and no activity starts.
        tap(finish.findViewById(R.id.viber));
        assertEquals(app.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(finish).getNextStartedActivity());
        // With no active network, WhatsApp's button ends with the no-internet toast and again
        // starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(finish.findViewById(R.id.whatsapp));
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(finish).getNextStartedActivity());
    }

    @Test
    public void replayPlaysFromTheFirstSlideWithTheSongInStep() throws Exception {
        File song = tmp.newFile("song.wav");
        // The song reports a 10 000 ms duration and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ArrayList<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so the test can pick the one made for the latest playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Music music = new Music();
        music.path = song.getPath();
        Constants.getInstance().currentMusic = music;
        // Two photos, red then blue; the editor starts playing them at once.
        EditorActivity editor = EditorStart.open(EditorStart.photos(tmp.getRoot(), 64, 48, Color.RED, Color.BLUE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This click pauses the autoplay, and the footer click below selects position 2, the
        // second photo after the first transition.
        editor.findViewById(R.id.playPauseButton).performClick();
        ((RecyclerView) editor.findViewById(R.id.footerList)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Taken before resuming, so the song's position can be compared with the 4000 ms offset
        // plus the time idled.
        long started = SystemClock.uptimeMillis();
        editor.findViewById(R.id.playPauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        // The second slide follows a 3 s slide and a 1 s transition; in step within a 40 ms frame.
        assertEquals(4000 + SystemClock.uptimeMillis() - started, player.getCurrentPosition(), 40);
        // Pauses the editor before the finish screen takes over playback.
        editor.findViewById(R.id.playPauseButton).performClick();

        // A new finish screen now finds the slideshow and song left in the singletons by the
        // editor.
        finish = Robolectric.buildActivity(FinishActivity.class, finish.getIntent()).setup().get();
        ImageView preview = finish.findViewById(R.id.imagePreview);
        // The second pass checks that play after a pause starts over from slide one, not where it
        // stopped.
        for (int i = 0; i < 2; i++) {
            tap(finish.findViewById(R.id.playPauseButton));
            // The preview holds the very bitmap object of the first element, not a copy.
            assertSame(((ImagePreview) Slideshow.getInstance().elements.get(0)).bitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
            started = SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            // The song starts at zero with the slides: its position equals the time elapsed since
            // the play click, within 40 ms.
            assertEquals(SystemClock.uptimeMillis() - started, player.getCurrentPosition(), 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            // After 3.5 s the replay is still running.
            assertTrue(Slideshow.getInstance().isPlaying);
            finish.findViewById(R.id.playPauseButton).performClick();
        }

        Slideshow.getInstance().setImageDuration(10001); // three elements: just over 30 s
        tap(finish.findViewById(R.id.twitter));
        // A video too long for Twitter is refused, and the toast names the 30-second limit.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 30 seconds"));
    }

    @Test
    public void settingsLinksStartTheirIntents() {
        // The store search link built the same way the dialog is expected to build it.
        String store = "market://search?q=pub:" + app.getString(R.string.moreApps);
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        // Makes this search intent resolvable, so the more-apps link has an activity to go to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), storeApp);
        SettingsDialog d = new SettingsDialog(finish);
        d.show();
        // Each tap waits past the double-tap guard; sent() then unwraps any chooser before the
        // data or text is compared.
        tap(d.findViewById(R.id.rateApp));
        assertEquals("market://details?id=" + app.getPackageName(), sent().getDataString());
        tap(d.findViewById(R.id.sendFeedback));
        assertEquals("mailto:" + app.getString(R.string.feedbackMail), sent().getDataString());
        tap(d.findViewById(R.id.shareApp));
        // The shared text is three string resources joined by single spaces.
        assertEquals(app.getString(R.string.shareText) + " " + app.getString(R.string.shareTags) + " " + app.getString(R.string.shareLink),
                sent().getStringExtra(Intent.EXTRA_TEXT));
        tap(d.findViewById(R.id.moreApps));
        assertEquals(store, sent().getDataString());
        tap(d.findViewById(R.id.privacyPolicy));
        assertEquals(app.getString(R.string.privacyPolicyURL), sent().getDataString());
    }
}
