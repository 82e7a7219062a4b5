/*
 * Runs a whole render: the editor's Done button asks for RenderService, the test runs that service
 * itself, and jcodec then reads back the MP4 it writes. render() grants storage permissions, opens
 * the editor with three coloured photos, sets slide and transition lengths on the shared
 * Slideshow, clicks Done and starts the requested service through a ServiceController, because
 * Robolectric only records started services. waitFor polls while idling the main looper, which
 * lets work posted from the render reach the UI. One test checks the file's frames, size, audio
 * and colours and that the finish screen opens. The other cancels with Back and checks that no
 * video is left.
 */
package com.ixtedex.slide.show.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.FinishActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.music.Music;
import com.ixtedex.slide.show.services.RenderService;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The render as EditorActivity's Done button starts it; the test plays the system and runs the
 * service the editor asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    static final int FPS = 20; // the render's frame rate
    /**
     * Opaque colours of the three photos, in slide order; assertColor compares decoded pixels with
     * them.
     */
    static final int[] COLORS = {0xFFD03020, 0xFF20A040, 0xFF2040C0};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    EditorActivity editor;
    /**
     * Kept so the cancel test can ask whether the service stopped itself.
     */
    ServiceController<RenderService> service;

    @After
    public void tearDown() {
        Constants.getInstance().currentMusic = null;
        Slideshow.getInstance().clearSlideshow();
    }

    /**
     * Returns as soon as the value is neither null nor FALSE. After 6000 rounds of about 10 ms it
     * returns the last value anyway, so a stuck render fails the caller's assert instead of
     * hanging.
     */
    static <T> T waitFor(Callable<T> value) throws Exception {
        T v = value.call();
        for (int i = 0; i < 6000 && (v == null || Boolean.FALSE.equals(v)); i++) {
            // Idling runs callbacks the render posted to the main thread; the sleep gives its
            // background work time to advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            v = value.call();
        }
        return v;
    }

    /** Three photos in the editor, slides of slideMs and transitions of transitionMs, Done. */
    void render(int slideMs, int transitionMs) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        editor = EditorStart.open(EditorStart.photos(tmp.getRoot(), 64, 48, COLORS));
        // The editor plays on open, and three photos give five elements, images and transitions
        // alternating.
        assertTrue(Slideshow.getInstance().isPlaying);
        assertEquals(5, Slideshow.getInstance().elements.size());
        // Durations are set before Done, so the render reads these values rather than the
        // defaults.
        Slideshow.getInstance().setImageDuration(slideMs);
        for (SlideshowElement e : Slideshow.getInstance().elements) {
            if (e instanceof Transition) ((Transition) e).duration = transitionMs;
        }
        editor.findViewById(R.id.done).performClick();
        Intent started = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(RenderService.class.getName(), started.getComponent().getClassName());
        // Start id 1 with no flags, as the system would deliver the first start.
        service = Robolectric.buildService(RenderService.class, started).create().startCommand(0, 1);
    }

    ProgressBar progress() {
        // The bar sits inside the editor's renderHelper overlay, which the success test expects to
        // be hidden at the end.
        return editor.findViewById(R.id.renderHelper).findViewById(R.id.progress);
    }

    @Test
    public void doneRendersSlidesTransitionsAndSongIntoMp4AndOpensFinish() throws Exception {
        // 8000 Hz mono 16-bit, 1 s: shorter than the video, so it plays again from its start.
        int rate = 8000, n = rate;
        // A 44-byte header followed by n 16-bit samples.
        ByteBuffer wav = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // A standard PCM WAVE header: RIFF size 36 plus data, a 16-byte fmt chunk, format 1, one
        // channel, the rate, byte rate rate*2, block align 2, 16 bits, then the data size.
        wav.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        // A sine wave at amplitude 8000, well inside the 16-bit range.
        for (int i = 0; i < n; i++) wav.putShort((short) (Math.sin(i / 8.0) * 8000));
        File song = tmp.newFile("song.wav");
        Files.write(song.toPath(), wav.array());
        Music music = new Music();
        music.path = song.getPath();
        Constants.getInstance().currentMusic = music;

        // At 20 fps, 400 ms is 8 frames and 300 ms is 6 frames.
        render(400, 300);
        Intent finish = waitFor(() -> shadowOf(editor).getNextStartedActivity());
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // Progress stands at 100 by the time the finish screen is requested.
        assertEquals(100, progress().getProgress());
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.renderHelper).getVisibility());

        File video = new File(finish.getStringExtra("path"));
        // The video lands in the app's own external Movies directory.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), video.getParentFile());
        // Three slides (and the closing slide) of 8 frames, two transitions of 6 frames.
        int slides = 3 + (app.getResources().getBoolean(R.bool.hasLastSlide) ? 1 : 0);
        // With the closing slide that is 4*8 + 12 = 44 frames, or 2.2 s; without it, 36 frames, or
        // 1.8 s.
        int frames = slides * 8 + 2 * 6;
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video));
        DemuxerTrackMeta v = demuxer.getVideoTrack().getMeta();
        assertEquals(frames, v.getTotalFrames());
        assertEquals(frames / (double) FPS, v.getTotalDuration(), 0.001);
        // The output is 512x512 although the photos are 64x48.
        assertEquals(512, v.getVideoCodecMeta().getSize().getWidth());
        assertEquals(512, v.getVideoCodecMeta().getSize().getHeight());
        assertEquals(1, demuxer.getAudioTracks().size());
        // The audio track lasts as long as the video, within 10 ms.
        assertEquals(frames / (double) FPS, demuxer.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.01);
        // Exactly the video's length of mono 16-bit audio: with 44 frames, 44*8000*2/20 = 35200
        // bytes. A longer track overflows the buffer and a shorter one leaves bytes remaining.
        ByteBuffer sound = ByteBuffer.allocate(frames * rate * 2 / FPS);
        for (Packet p; (p = demuxer.getAudioTracks().get(0).nextFrame()) != null; ) sound.put(p.getData());
        assertEquals(0, sound.remaining());
        // Every byte equals the song's data at the same offset modulo 16000 bytes, so the track
        // holds the song's raw samples and begins again after one second.
        for (int i = 0; i < sound.capacity(); i++) assertEquals(wav.get(44 + i % (n * 2)), sound.get(i));
        // Slide 1 opens the video, slide 2 follows the first transition.
        assertColor(COLORS[0], video, 0);
        // Frame 15 is the second frame of slide 2: 8 slide frames, then 6 transition frames, then
        // one more.
        assertColor(COLORS[1], video, 8 + 6 + 1);

        // The finish screen builds without error from the intent the render produced.
        Robolectric.buildActivity(FinishActivity.class, finish).setup();
    }

    /** The centre pixel of a frame, decoded with jcodec, is near the expected colour. */
    static void assertColor(int expected, File video, int frame) throws Exception {
        // Decodes one frame by index; it comes back in the video's own YUV colour space.
        Picture yuv = FrameGrab.getFrameFromFile(video, frame);
        Picture rgb = Picture.create(512, 512, ColorSpace.RGB);
        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
        byte[] p = rgb.getPlaneData(0);
        // Byte offset of pixel (256, 256) in an RGB plane of 3 bytes per pixel.
        int i = (256 * 512 + 256) * 3;
        // Plane bytes here hold each channel minus 128 as a signed byte, hence the offset; 24
        // levels of tolerance absorb compression.
        assertTrue(Math.abs(Color.red(expected) - p[i] - 128) < 24
                && Math.abs(Color.green(expected) - p[i + 1] - 128) < 24
                && Math.abs(Color.blue(expected) - p[i + 2] - 128) < 24);
    }

    @Test
    public void backDuringRenderStopsItWithoutVideo() throws Exception {
        // Long slides keep the render going well past the moment Back is pressed.
        render(3000, 1000);
        // Waits until the render has actually begun before cancelling it.
        assertTrue(waitFor(() -> progress().getProgress() > 0));
        editor.onBackPressed();
        // Back asks for confirmation; the positive button confirms the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
        // Nothing is left in the Movies directory, not even a partial file.
        assertEquals(0, app.getExternalFilesDir(Environment.DIRECTORY_MOVIES).list().length);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
