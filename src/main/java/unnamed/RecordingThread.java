package unnamed;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Encoder thread of one recording. The reader thread queues PCM blocks with enqueue; this thread
 * takes them in order, encodes them to MP3 through LameUtil (set up by the recorder before start)
 * and appends the bytes to the file. A stop or error message drains the queue, flushes the last
 * frames, closes the file and the encoder, and ends the thread.
 */
public class RecordingThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int MSG_ENCODE = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_ERROR = 3;

    public File file;
    public FileOutputStream outputStream;
    public byte[] mp3Buffer;
    public Handler handler;
    public boolean finished = false;
    public final ConcurrentLinkedQueue<short[]> queue = new ConcurrentLinkedQueue<>();

    public RecordingThread(File file, int bufferSize) {
        super("RecordingThread");
        this.file = file;
        this.mp3Buffer = new byte[mp3BufferSize(bufferSize)];
        try {
            // The file was just created empty by the recorder, so it is written from its start.
            this.outputStream = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * LAME's worst case for n samples is 1.25 * n + 7200 bytes. A read never returns more than
     * bufferSize samples, so one buffer of that size serves every block.
     */
    private static int mp3BufferSize(int samples) {
        return (int) (7200 + samples * 1.25);
    }

    /**
     * Waits until the thread's looper is ready, so it can be used right after start().
     */
    public synchronized Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ENCODE) {
                        encodeQueued();
                    } else if (msg.what == MSG_STOP || msg.what == MSG_ERROR) {
                        finish();
                    }
                }
            };
        }
        return this.handler;
    }

    /**
     * Copies the first n samples, since the caller reuses buf for its next read.
     */
    public void enqueue(short[] buf, int n) {
        if (n <= 0) {
            return;
        }
        this.queue.add(Arrays.copyOf(buf, n));
        Handler h = getHandler();
        if (!h.hasMessages(MSG_ENCODE)) {
            h.sendEmptyMessage(MSG_ENCODE);
        }
    }

    public void sendStopMessage() {
        getHandler().sendEmptyMessage(MSG_STOP);
    }

    public void sendErrorMessage() {
        getHandler().sendEmptyMessage(MSG_ERROR);
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        encodeQueued();
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encodeQueued();
    }

    /**
     * Runs on this thread only.
     */
    private void encodeQueued() {
        if (this.finished) {
            return;
        }
        short[] pcm;
        while ((pcm = this.queue.poll()) != null) {
            write(LameUtil.encode(pcm, pcm, pcm.length, this.mp3Buffer));
        }
    }

    private void write(int length) {
        if (length > 0 && this.outputStream != null) {
            try {
                this.outputStream.write(this.mp3Buffer, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Messages are handled in order, so every block queued before the stop is written first.
     */
    private void finish() {
        if (this.finished) {
            return;
        }
        encodeQueued();
        this.finished = true;
        write(LameUtil.flush(this.mp3Buffer));
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.outputStream = null;
        }
        LameUtil.close();
        quit();
    }
}
