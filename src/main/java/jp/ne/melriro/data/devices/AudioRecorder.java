/*
 * Captures mono 16-bit PCM from the voice-communication source and hands it in fixed 3200-byte
 * chunks to an AudioDeviceInterface on a background thread. init() must succeed before start(),
 * and stop() and term() reverse them. m_status is shared between the caller thread and the reader
 * thread, which is why it is volatile. stop() hands off to the reader by writing STOPPING and then
 * waiting for the reader to write STOP.
 */
package jp.ne.melriro.data.devices;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import jp.ne.melriro.Interfaces.AudioDeviceInterface;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

/**
 * Wraps one AudioRecord for mono 16-bit capture. m_status moves NONE to STOP in init(), STOP to
 * RECORDING in start(), RECORDING to STOPPING to STOP in stop(), RECORDING to STOP when a read
 * fails, and back to NONE in term().
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    /**
     * Result codes kept in m_initStatus and exposed by getMicInitStatus().
     */
    public static final int STATE_INIT_SUCCESS = 100;

    /** 録音初期化失敗 */
    public static final int STATE_INIT_FAILED = 101;

    /** 録音初期化失敗（Mic権限不許可） */
    public static final int STATE_INIT_PERMISSION_DENY = 102;

    /**
     * Stays -1 until init() succeeds or AudioRecord construction fails; the two other early
     * returns in init() leave it unchanged.
     */
    private int m_initStatus = -1;

    private static final int STATE_NONE = 0;
    private static final int STATE_STOP = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOPPING = 3;
    private volatile int m_status;

    private AudioDeviceInterface m_adInterface;

    private AudioRecord m_audioRecord = null;

    /** 音声送信用バッファのサイズ. */
    private static final int AUDIO_CAPTURE_SIZE = 1600 * 2;

    /**
     * m_status starts at NONE, so start() refuses to run until init() has moved it to STOP.
     */
    AudioRecorder(AudioDeviceInterface adInterface) {
        m_adInterface = adInterface;
        m_status = STATE_NONE;
    }

    /**
     * Returns false when a recorder already exists, when getMinBufferSize reports an error, or
     * when the AudioRecord does not reach STATE_INITIALIZED.
     */
    boolean init(int sampleRateInHz) {
        if (m_audioRecord != null) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_mic_already_init), false);
            return false;
        }

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_mic_init_process_start), false);

        int baseAudioBufferSize = AudioRecord
                .getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code rather than throwing, so any value below
        // zero aborts here.
        if (baseAudioBufferSize < 0) {
            LogFileManager.writeLogFile(0,
                    AppModule.getStrings(R.string.log_audio_err_failed_init_mic, AudioRecord.ERROR_BAD_VALUE), false);
            return false;
        }

        // 最小バッファサイズの2倍を単位として、AUDIO_CAPTURE_SIZE以上のバッファを確保する
        int audioBufferUnit = baseAudioBufferSize * 2;
        int audioBufferSize = audioBufferUnit;
        // Rounds up to a multiple of the unit that is at least 3200 bytes: a minimum of 1280 gives
        // a unit of 2560, and since 2560 is below 3200 the size becomes 5120; a minimum of 2000
        // gives 4000, used as is.
        while (audioBufferSize < AUDIO_CAPTURE_SIZE) {
            audioBufferSize += audioBufferUnit;
        }
        m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
        if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogFileManager.writeLogFile(0,
                    AppModule.getStrings(R.string.log_audio_err_failed_init_mic, AudioRecord.ERROR), false);
            // Releasing and nulling the failed recorder lets a later init() pass the
            // already-initialized check and retry.
            m_audioRecord.release();
            m_audioRecord = null;
            m_initStatus = STATE_INIT_FAILED;
            return false;
        }

        m_initStatus = STATE_INIT_SUCCESS;
        m_status = STATE_STOP;
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_mic_init_process_end), false);

        return true;
    }

    /**
     * Does nothing when nothing is initialized; resetting m_status to NONE means start() needs a
     * fresh init().
     */
    void term() {
        if (m_audioRecord == null) {
            return;
        }

        m_audioRecord.release();
        m_audioRecord = null;
        m_status = STATE_NONE;
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_mic_release), false);
    }

    boolean start() {
        // Only STOP is accepted, so a second start() while recording, or one before init(),
        // returns false.
        if (m_status != STATE_STOP)
            return false;

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_mic_record_start), false);
        m_audioRecord.startRecording();
        m_status = STATE_RECORDING;

        new Thread(() -> {
            while (m_status == STATE_RECORDING) {

                int offset = 0;
                // Each chunk gets a new array, so later reads never overwrite an array already
                // passed to onAudioInput.
                byte[] audioData = new byte[AUDIO_CAPTURE_SIZE];
                int remaining_size = AUDIO_CAPTURE_SIZE;
                // read() may return fewer bytes than asked; for example reads of 2000 and then
                // 1200 complete one chunk.
                while (remaining_size > 0) {
                    int n_bytes = m_audioRecord.read(audioData, offset, remaining_size);
                    // An error code ends the chunk and the capture; an empty read ends the chunk
                    // only once stop() has left RECORDING. The partial chunk is then dropped by the
                    // check below.
                    if (n_bytes < 0 || (n_bytes == 0 && m_status != STATE_RECORDING)) {
                        m_status = STATE_STOP;
                        break;
                    }
                    offset += n_bytes;
                    remaining_size -= n_bytes;
                }

                // Only a fully read chunk taken while still recording is delivered; a chunk cut
                // short by an error or by stop() is discarded.
                if (m_status == STATE_RECORDING) {
                    m_adInterface.onAudioInput(audioData);
                }
            }
            // This final STOP is what ends the wait loop in stop().
            m_status = STATE_STOP;
        }).start();

        return true;
    }

    /**
     * Blocks the caller, polling every 10 ms, until the reader thread writes STOP; interruptions
     * are swallowed and the wait goes on.
     */
    void stop() {
        if (m_status != STATE_RECORDING)
            return;

        m_status = STATE_STOPPING;
        while (m_status != STATE_STOP) {
            try {
                Thread.sleep(10, 0);
            } catch (InterruptedException e) {
            }
        }
        // AudioRecord.stop() runs only after the reader thread has left its read loop.
        m_audioRecord.stop();
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_mic_record_stop), false);
    }

    int getMicInitStatus() {
        return m_initStatus;
    }

    /**
     * Overwrites the init result unconditionally; a later init() that succeeds or fails to
     * construct the recorder replaces it.
     */
    void setMicStatusForPermissionDeny() {
        m_initStatus = STATE_INIT_PERMISSION_DENY;
    }
}
