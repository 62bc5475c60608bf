package brinovan.hdscreenrecorder.components;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen into an MP4 file on its own thread: a virtual display of the projection feeds
 * an H.264 encoder's input surface, and the encoded frames go through a MediaMuxer into dstPath.
 * start() begins, quit() asks it to finish; the file is closed when the thread ends.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 10; // seconds between key frames
    private static final int TIMEOUT_US = 10000;

    private final int mWidth;
    private final int mHeight;
    private final int mBitRate;
    private final int mDpi;
    private final int mFrameRate;
    private final String mDstPath;
    private final MediaProjection mMediaProjection;

    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mEncoder;
    private Surface mSurface;
    private MediaMuxer mMuxer;
    private boolean mMuxerStarted = false;
    private int mVideoTrackIndex = -1;
    private VirtualDisplay mVirtualDisplay;

    /**
     * @param bitrate bits per second
     * @param dstPath the MP4 file to write; any file there is replaced
     */
    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath, int frameRate) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
        mFrameRate = frameRate;
    }

    /**
     * Asks the thread to stop. It finishes the frame in hand (within about 10 ms), closes the file
     * and releases everything; this call does not wait for that.
     */
    public final void quit() {
        mQuit.set(true);
    }

    @Override
    public void run() {
        try {
            prepareEncoder();
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display",
                    mWidth, mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mSurface, null, null);
            Log.d(TAG, "recording to " + mDstPath);
            recordVirtualDisplay();
        } catch (Exception e) {
            // A codec or muxer that cannot be set up ends the recording, never the app.
            Log.e(TAG, "recording to " + mDstPath + " failed", e);
        } finally {
            release();
        }
    }

    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be made between configure() and start().
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    private void recordVirtualDisplay() {
        while (!mQuit.get()) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes once, before the first frame: the track can only be added with the
                // codec's real output format.
                mVideoTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                writeSample(index);
                mEncoder.releaseOutputBuffer(index, false);
            }
            // INFO_TRY_AGAIN_LATER: nothing new within the timeout, so look at mQuit again.
        }
    }

    private void writeSample(int index) {
        // The codec config (SPS/PPS) already reached the muxer with the output format.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mBufferInfo.size = 0;
        }
        if (mBufferInfo.size == 0 || !mMuxerStarted) {
            return;
        }
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        encodedData.position(mBufferInfo.offset);
        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
        mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
    }

    /**
     * Each part is released on its own, so one that fails (a muxer stopped with no frame written
     * throws) does not keep the others open.
     */
    private void release() {
        // The display goes first, so nothing is drawn into the surface of a released encoder.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (Exception e) {
                Log.w(TAG, "encoder stop failed", e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (Exception e) {
                Log.w(TAG, "muxer stop failed", e);
            }
            mMuxer.release();
            mMuxer = null;
            mMuxerStarted = false;
        }
    }
}
