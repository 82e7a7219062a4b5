/*
 * Covers the editor's music dialog with Robolectric's media shadows: picking a bundled song,
 * picking and cropping a song from the device, and SoundFile's decoding edge cases. Each test
 * first clears the current and cropped music held by the Constants singleton and records every
 * MediaPlayer the app creates, so the newest one is the one playing. Media behaviour is set up per
 * test by registering data sources with the shadows: durations for players, metadata for the
 * retriever, tracks for the extractor and a pass-through decoder. The editor opens on two small
 * transparent photos.
 */
package com.ixtedex.slide.show.music;

import static com.ixtedex.slide.show.EditorStart.waitFor;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.dialogs.MusicDialog;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.soundfile.SoundFile;
import com.ixtedex.slide.show.models.Slideshow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled by the create listener in creation order; tests take the last entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private EditorActivity activity;

    @Before
    public void setUp() throws Exception {
        // Constants is a singleton, so music chosen in an earlier test would otherwise persist.
        Constants.getInstance().currentMusic = null;
        Constants.getInstance().croppedMusics.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = EditorStart.open(EditorStart.photos(tmp.getRoot(), 64, 48, Color.TRANSPARENT, Color.TRANSPARENT));
    }

    @Test
    public void assetSongIsCopiedAndPlaysWithThePreview() throws Exception {
        String copy = MusicDialog.getCacheFolderPath(activity) + "/Middle_Tone.wav";
        // The bundled song is played from its copy in the cache folder, and the player can prepare
        // that copy because a 3000 ms media info is registered for its path.
        ShadowMediaPlayer.addMediaInfo(toDataSource(copy), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicDialog dialog = (MusicDialog) openMusic();
        // Position 1 of the music list is the bundled song.
        View song = item(dialog, 1);
        assertEquals("Middle Tone", ((TextView) song.findViewById(R.id.musicName)).getText().toString());
        song.performClick();
        dialog.findViewById(R.id.done).performClick();
        // Waits until the dialog has closed and the slideshow is playing.
        waitFor(() -> !dialog.isShowing() && Slideshow.getInstance().isPlaying);

        assertEquals(copy, Constants.getInstance().currentMusic.path);
        // The copy must hold the asset's bytes exactly.
        assertArrayEquals(read(activity.getAssets().open("Middle_Tone.wav")), Files.readAllBytes(new File(copy).toPath()));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(toDataSource(copy), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        // The play/pause button pauses the slideshow's player.
        activity.findViewById(R.id.playPauseButton).performClick();
        assertEquals(State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void deviceSongIsCroppedToTheChosenSpan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int rate = 8192; // 8 frames of 1024 samples a second, so whole seconds are whole frames
        // Four seconds of 16-bit mono: 8192 samples × 2 bytes × 4 = 65536 bytes.
        byte[] pcm = new byte[rate * 4 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A changing byte pattern rather than silence, so the cropped output can be checked
            // against an exact slice.
            pcm[2 * i] = (byte) i;
            pcm[2 * i + 1] = (byte) (i >> 9);
        }
        Uri song = Uri.fromFile(tmp.newFile("song.mp3"));
        // Where the crop is expected to be written, named from the title and artist registered
        // below.
        File out = new File(activity.getExternalCacheDir(), "media/audio/music/CroppedToneMe.wav");
        // The host's media part: metadata of the opened file, its track, a decoder and a player.
        DataSource.setFileDescriptorTransform((fd, offset) -> "picked");
        Dialog musicDialog = openMusic();
        item(musicDialog, 3).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        idle();
        // No duration is registered yet, so no crop dialog opens and the music dialog is still the
        // newest.
        assertSame(musicDialog, ShadowDialog.getLatestDialog()); // no duration: no crop
        ShadowMediaMetadataRetriever.addMetadata(toDataSource("picked"), METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(toDataSource("picked"), METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(toDataSource("picked"), METADATA_KEY_ARTIST, "Me");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", rate, 1);
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        // The song's track carries the PCM, and the output file gets an empty track for the crop's
        // read-back.
        ShadowMediaExtractor.addTrack(toDataSource(song.toString()), format, pcm);
        ShadowMediaExtractor.addTrack(toDataSource(Uri.fromFile(out).toString()), format, new byte[0]);
        // The decoder copies each input buffer straight to its output, so decoded samples equal
        // pcm.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, o) -> o.put(in)));
        // A 4000 ms media info lets the crop dialog's player prepare the song.
        ShadowMediaPlayer.addMediaInfo(toDataSource(song.toString()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        item(musicDialog, 3).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        idle();
        Dialog crop = ShadowDialog.getLatestDialog();
        crop.findViewById(R.id.crop).performClick(); // not decoded yet: nothing to crop
        // Focus starts decoding behind a progress dialog; the test waits until that dialog closes.
        crop.onWindowFocusChanged(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        View bar = crop.findViewById(R.id.rangeSeekBar);
        // Left thumb to 1 s and right thumb to 3 s, so the span is 1000..3000 ms.
        drag(bar, 0, 1);
        drag(bar, 4, 3);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(State.STARTED, shadowOf(player).getState());
        // Playback starts at the span's start.
        assertEquals(1000, player.getCurrentPosition());
        // At 1000 + 1900 = 2900 ms playback is still within the span; 200 ms more passes 3000 and
        // it must pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(State.STARTED, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(State.PAUSED, shadowOf(player).getState()); // stopped at the span's end
        crop.findViewById(R.id.crop).performClick();
        // Cropping runs in the background; it is done once one cropped song is stored, and the
        // dialog is gone a second later.
        waitFor(() -> Constants.getInstance().croppedMusics.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!crop.isShowing());

        byte[] wav = Files.readAllBytes(out.toPath());
        // After the 44-byte WAV header come seconds 1 to 3 of the source, pcm bytes 16384 up to
        // 49152.
        assertArrayEquals(Arrays.copyOfRange(pcm, rate * 2, rate * 3 * 2), Arrays.copyOfRange(wav, 44, wav.length));
        // Bytes 24 to 26 are the low three bytes of the little-endian sample rate, which must stay
        // 8192.
        assertEquals(rate, (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16);
        assertEquals(out.getPath(), Constants.getInstance().croppedMusics.get(0).path);
        // The list entry now shows the cropped song, named from its title and artist.
        assertEquals("Cropped Tone - Me", ((TextView) item(musicDialog, 3).findViewById(R.id.musicName)).getText().toString());
    }

    @Test
    public void decodingStopsWhenCancelledAndFailsWithoutAudio() throws Exception {
        Uri song = Uri.parse("file:///song.wav");
        ShadowMediaExtractor.addTrack(toDataSource(song.toString()), MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[4000]);
        // A progress listener that returns false cancels the decode, and create returns null.
        assertNull(SoundFile.create(song, fraction -> false, activity));
        try {
            // No track is registered for this URI, so create must throw IOException even though
            // the listener would go on.
            SoundFile.create(Uri.parse("file:///none.wav"), fraction -> true, activity);
            fail("a file without audio must not pass the crop's read-back");
        } catch (IOException expected) {
        }
    }

    private Dialog openMusic() throws Exception {
        activity.findViewById(R.id.music).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View item(Dialog dialog, int position) {
        // Drains the looper first so the list has laid out the holder at that position.
        idle();
        return ((RecyclerView) dialog.findViewById(R.id.musicList)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a thumb from one second to another of the 4 s range: the track spans the content width. */
    private static void drag(View bar, int fromSecond, int toSecond) {
        // Content width between the paddings; second s of 4 sits at paddingLeft + width × s / 4,
        // so 1 s on a 400 px track is 100 px in.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        // All three events share one timestamp; only the x position changes.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + width * fromSecond / 4, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + width * toSecond / 4, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getPaddingLeft() + width * toSecond / 4, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(InputStream in) throws Exception {
        // Assumes available() reports the whole asset, which the assertion checks by requiring one
        // read to fill the array.
        byte[] all = new byte[in.available()];
        assertEquals(all.length, in.read(all));
        return all;
    }
}
