/*
 * onStartCommand registers the stop receiver and starts one render thread. render names the output
 * file and turns encode's outcome into a single broadcast. encode sizes the job, builds the muxer,
 * tracks and encoder, then calls addFrame once per video frame. The encoder, pictures, tracks, WAV
 * input and counters are fields shared by encode and addFrame on the render thread. The stopped
 * flag is written from the main thread and polled by addFrame. When render ends it posts stopSelf
 * to the main thread.
 */
package com.ixtedex.slide.show.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.wav.WavInput;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.BitmapUtil;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Renders the slideshow (Slideshow.bitmapsToSave with Slideshow.mTransitions between them, and the
 * current music's WAV as sound) into an H.264 MP4 in the app's Movies folder, on its own thread.
 * Started directly below Android O; RenderService runs the same render as a foreground service.
 * Reports ACTION_PROGRESS (0..100), then ACTION_DONE with the path or ACTION_ERROR, through
 * LocalBroadcastManager. A "stop" broadcast or the service's end stops it without a video.
 */
public class RenderServiceOld extends Service {

    /**
     * Broadcast actions; ACTION_PROGRESS carries the int extra "progress" and ACTION_DONE the
     * string extra "path".
     */
    static final String ACTION_PROGRESS = "com.slideshow.creator.ACTION_PROGRESS";
    static final String ACTION_DONE = "com.slideshow.creator.ACTION_DONE";
    static final String ACTION_ERROR = "com.slideshow.creator.ACTION_ERROR";
    /**
     * Every video frame is SIZE by SIZE pixels, and each slide is stretched to fill it whatever
     * its aspect ratio.
     */
    static final int SIZE = 512;
    /**
     * Also the timescale of each packet, so a frame with duration 1 lasts 1/20 s.
     */
    static final int FPS = 20;

    /**
     * Set on the main thread by the receiver or onDestroy and read on the render thread, hence
     * volatile.
     */
    private volatile boolean stopped = false;
    private Thread renderThread;
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopped = true;
        }
    };

    private H264Encoder encoder;
    private Transform toYuv;
    private Picture rgb, yuv;
    private ByteBuffer encoded;
    private MuxerTrack videoTrack;
    private PCMMP4MuxerTrack audioTrack;
    private WavInput wav;
    private File song;
    /**
     * Audio sample frames accounted for so far; addFrame computes each chunk as the difference to
     * the new target.
     */
    private long audioFrames;
    /**
     * frameNo is both the count of encoded frames and each packet's timestamp. lastProgress starts
     * at 0, so 0 % is never broadcast.
     */
    private int frameNo, totalFrames, lastProgress;

    public static Intent getIntent(Context context) {
        return new Intent(context, RenderServiceOld.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against repeated start commands, which RenderService passes on every time: the
        // receiver is registered once and only one render runs.
        if (renderThread == null) {
            // From API 33 a receiver registered at runtime can be marked not exported, so only
            // broadcasts from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopReceiver, new IntentFilter("stop"), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopReceiver, new IntentFilter("stop"));
            }
            renderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            }, "render");
            renderThread.start();
        }
        // If the process is killed, the system does not recreate the service, since a new start
        // would have no render to resume.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Setting the flag makes a running render throw at its next frame. The receiver is
        // unregistered only when it was registered, which a non-null renderThread implies.
        stopped = true;
        if (renderThread != null) {
            unregisterReceiver(stopReceiver);
        }
        super.onDestroy();
    }

    private void render() {
        // The timestamp keeps names distinct across renders. The file lives in the app-specific
        // Movies directory.
        File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "slideshow_" + System.currentTimeMillis() + ".mp4");
        Intent result;
        try {
            encode(video);
            result = new Intent(ACTION_DONE).putExtra("path", video.getAbsolutePath());
        } catch (Exception | OutOfMemoryError e) {
            Log.e("RenderService", "render failed", e);
            result = new Intent(ACTION_ERROR);
        }
        // Only a render that finished and was not stopped keeps its file. A stop that arrives
        // after encode returned still deletes the video and sends nothing.
        if (stopped || ACTION_ERROR.equals(result.getAction())) {
            video.delete();
        }
        if (!stopped) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        // stopSelf is posted to the main thread; it leads to onDestroy, which unregisters the
        // receiver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    /**
     * For example, 3000 ms gives 3000 * 20 / 1000 = 60 frames, while 20 ms gives 0.4, which rounds
     * to 0 and is raised to 1, so even a zero duration yields one frame.
     */
    private static int toFrames(float durationMs) {
        return Math.max(1, Math.round(durationMs * FPS / 1000f));
    }

    /**
     * Each slide is shown for the image duration; transition i, for its own duration, leads from
     * slide i to slide i + 1. A slide without a transition after it (the closing slide) is a cut.
     */
    private void encode(File video) throws IOException {
        Slideshow slideshow = Slideshow.getInstance();
        // Copies of the lists, so changes to the slideshow's lists during the render do not alter
        // the loops below; the bitmaps themselves are shared.
        ArrayList<Bitmap> slides = new ArrayList<>(slideshow.bitmapsToSave);
        ArrayList<Transition> transitions = new ArrayList<>(slideshow.mTransitions);
        // Worked total: 3 slides at 60 frames plus 2 transitions of 1000 ms (20 frames each) gives
        // 180 + 40 = 220. Transitions count only up to the smaller of slides - 1 and the
        // transition count, the same bound as the drawing loop.
        int slideFrames = toFrames(slideshow.getImageDuration());
        totalFrames = slides.size() * slideFrames;
        for (int i = 0; i < slides.size() - 1 && i < transitions.size(); i++) {
            totalFrames += toFrames(transitions.get(i).duration);
        }

        SeekableByteChannel out = NIOUtils.writableChannel(video);
        try {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            videoTrack = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(SIZE, SIZE), ColorSpace.YUV420J));
            // Sound is added only when a current music with a path is set, and that file is read
            // as WAV.
            if (Constants.getInstance().currentMusic != null && Constants.getInstance().currentMusic.path != null) {
                song = new File(Constants.getInstance().currentMusic.path);
                wav = openSong();
                audioTrack = muxer.addPCMAudioTrack(wav.getFormat());
            }
            encoder = H264Encoder.createH264Encoder();
            // Converts to the same YUV420J colour space the video track was declared with.
            toYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);
            rgb = Picture.create(SIZE, SIZE, ColorSpace.RGB);
            yuv = Picture.create(SIZE, SIZE, ColorSpace.YUV420J);
            // 512 * 512 * 6 = 1,572,864 bytes, reused for every frame after clear().
            encoded = ByteBuffer.allocate(SIZE * SIZE * 6);

            // One bitmap and canvas serve every frame: slides are drawn into it and transitions
            // draw onto its canvas.
            Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            for (int i = 0; i < slides.size(); i++) {
                // Black shows through any transparent pixels of the slide.
                frame.eraseColor(Color.BLACK);
                canvas.drawBitmap(slides.get(i), null, new Rect(0, 0, SIZE, SIZE), paint);
                for (int f = 0; f < slideFrames; f++) {
                    addFrame(frame);
                }
                if (i < slides.size() - 1 && i < transitions.size()) {
                    Transition transition = transitions.get(i);
                    int n = toFrames(transition.duration);
                    for (int f = 0; f < n; f++) {
                        // (f + 1) / (n + 1) never reaches 0 or 1. With n = 4 the values are 0.2,
                        // 0.4, 0.6 and 0.8, so no transition frame repeats the still frames on
                        // either side. The next slide is redrawn fresh in the following iteration.
                        transition.drawFrame(canvas, slides.get(i), slides.get(i + 1), (f + 1f) / (n + 1));
                        addFrame(frame);
                    }
                }
            }
            // finish completes the MP4 structure. It is skipped when addFrame throws, and render
            // then deletes the partial file.
            muxer.finish();
        } finally {
            // Runs on success, failure and stop alike. wav may have been reopened by addFrame, so
            // this closes whichever input is current.
            NIOUtils.closeQuietly(out);
            if (wav != null) {
                NIOUtils.closeQuietly(wav);
            }
        }
    }

    /**
     * Opens the song at its first sample: reading the header leaves the file further on.
     */
    private WavInput openSong() throws IOException {
        SeekableByteChannel in = NIOUtils.readableChannel(song);
        WavInput input = new WavInput(in);
        in.setPosition(input.getHeader().dataOffset);
        return input;
    }

    /**
     * Encodes one frame, adds the sound that plays during it, and reports the progress.
     */
    private void addFrame(Bitmap frame) throws IOException {
        // Throwing here unwinds encode through its finally block, and render's catch turns it into
        // a silent stop.
        if (stopped) {
            throw new InterruptedIOException("render stopped");
        }
        BitmapUtil.fromBitmap(frame, rgb);
        toYuv.transform(rgb, yuv);
        encoded.clear();
        VideoEncoder.EncodedFrame encodedFrame = encoder.encodeFrame(yuv, encoded);
        videoTrack.addFrame(Packet.createPacket(encodedFrame.getData(), frameNo, FPS, 1, frameNo,
                encodedFrame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        frameNo++;

        if (audioTrack != null) {
            AudioFormat format = wav.getFormat();
            // Target is computed from the total frame count, so rounding never accumulates. At
            // 22050 Hz, frame 1 gives 1102 and frame 2 gives 2205, which are 1102 and 1103 sample
            // frames. The long cast keeps the product from overflowing int.
            long upTo = (long) frameNo * format.getSampleRate() / FPS;
            // The muxer keeps the buffer until it writes its chunk: a new one each time.
            ByteBuffer samples = ByteBuffer.allocate(format.framesToBytes((int) (upTo - audioFrames)));
            wav.read(samples);
            // The preview loops the song, so the video starts it again from the top when it ends.
            while (samples.hasRemaining()) {
                wav.close();
                wav = openSong();
                // Stops when a reopened song yields no data, which would otherwise loop forever.
                // The chunk is then written short.
                if (wav.read(samples) <= 0) break;
            }
            // Flip exposes only the bytes actually read; nothing is added when none were.
            samples.flip();
            if (samples.hasRemaining()) {
                audioTrack.addSamples(samples);
            }
            // Records the target even when fewer samples were read.
            audioFrames = upTo;
        }

        // Integer percent, e.g. frame 110 of 220 gives 50, and the last frame gives 100. Sending
        // only on a change limits this to one broadcast per percent.
        int progress = frameNo * 100 / totalFrames;
        if (progress != lastProgress) {
            lastProgress = progress;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PROGRESS).putExtra("progress", progress));
        }
    }
}
