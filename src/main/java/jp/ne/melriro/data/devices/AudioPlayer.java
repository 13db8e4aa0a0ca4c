/*
 * Plays received 16-bit mono PCM through an AudioTrack set up for voice communication, fed from a
 * FIFO of byte arrays that a background thread drains. The status goes NONE to STOP on init, STOP
 * to PLAYING on start, PLAYING to STOPPING on stop, and back to STOP when the thread leaves its
 * loop; term returns it to NONE. setBuffer and the thread share the queue under m_lock, and the
 * queue is thinned when it backs up.
 */
package jp.ne.melriro.data.devices;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.ArrayList;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

/**
 * スピーカからの音声出力クラス<br>
 */
class AudioPlayer {
	private static final String TAG = "AudioPlayer";

	private static final int STATE_NONE = 0;		// 未初期化状態
	private static final int STATE_STOP = 1;		// 停止状態
	private static final int STATE_PLAYING = 2;		// 出力状態
	private static final int STATE_STOPPING = 3;    // 停止処理中

	/**
	 * キューに溜まっている音声データを間引く間隔(この値の間隔)を設定する
	 */
	private static final int DEC_INTERVAL = 10;

	/**
	 * volatile because the playback thread and the stopping thread hand the state to each other
	 * through it without a lock.
	 */
	private volatile int m_status = STATE_NONE;				// スピーカの状態
	private AudioTrack m_audioTrack = null;			// 音声出力するAndroid標準クラス
	private Object m_lock = new Object();			// バッファ排他ロック用
	private ArrayList<byte[]> m_list = new ArrayList<byte[]>();	// 出力する音声データのバッファ
	/**
	 * Counts setBuffer calls made while playing; every tenth call may be dropped.
	 */
	private int m_count = 0;

	/**
	 * スピーカの初期化処理
	 * 
	 * @param sampling : サンプリングレート
	 * @return true : 成功、false : 初期化失敗
	 */
	boolean init(int sampling) {
		// A second init fails until term has run, so changing the rate needs term first.
		if (m_audioTrack != null) {
			String errStr = AppModule.getStrings(R.string.log_speaker_already_init);
			LogFileManager.writeLogFile(0, errStr, false);
			return false;
		}

		String startStr = AppModule.getStrings(R.string.log_speaker_init_process_start);
		LogFileManager.writeLogFile(2, startStr, false);

		// バッファサイズを計算(最小サイズの2倍)
		int bufSize = AudioTrack.getMinBufferSize(sampling, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
		// A negative error code from getMinBufferSize stays negative after doubling, so it fails
		// here.
		if (bufSize <= 0) {
			String errStr = AppModule.getStrings(R.string.log_audio_err_failed_init_speaker, bufSize);
			LogFileManager.writeLogFile(0, errStr, false);
			return false;
		}

		// AudioTrackクラスを初期化(この時点ではまだ再生されない)
		m_audioTrack = new AudioTrack.Builder()
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build())
				.setAudioFormat(new AudioFormat.Builder()
						.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setSampleRate(sampling)
						.setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
						.build())
				.setBufferSizeInBytes(bufSize)
				.build();

		// 音量に最大値を設定しておく
		float maxVol = AudioTrack.getMaxVolume();
		int ret = m_audioTrack.setVolume(maxVol);
		// initError frees the track and leaves the status at NONE, so a later init can try again.
		if (ret == AudioTrack.ERROR_INVALID_OPERATION) {
			initError(ret);
			return false;
		}

		ret = m_audioTrack.setPlaybackRate(sampling);
		if (ret != AudioTrack.SUCCESS) {
			initError(ret);
			return false;
		}

		// スピーカーをストップ状態に変更
		m_status = STATE_STOP;

		String endStr = AppModule.getStrings(R.string.log_speaker_init_process_end);
		LogFileManager.writeLogFile(2, endStr, false);

		return true;
	}

	/**
	 * スピーカを解放する
	 */
	void term() {
		if (m_audioTrack == null) {
			return;
		}
		m_audioTrack.release();
		m_audioTrack = null;
		m_status = STATE_NONE;

		String endStr = AppModule.getStrings(R.string.log_speaker_release);
		LogFileManager.writeLogFile(2, endStr, false);
	}

	/**
	 * スピカーからの音声出力を開始する
	 */
	boolean start() {
		// Allowed only from STOP, so start needs a prior init and cannot launch a second thread
		// while one is running or stopping.
		if (m_status != STATE_STOP) {
			return false;
		}

		String startStr = AppModule.getStrings(R.string.log_speaker_play_start);
		LogFileManager.writeLogFile(2, startStr, false);

		m_audioTrack.play();
		m_status = STATE_PLAYING;

		// 再生用のスレッドを作成&開始
		Thread th = new Thread(() -> {
            // The status is read again on every pass, so stop ends the loop after at most one
            // write or one 10 ms sleep.
            while (m_status == STATE_PLAYING) {
                byte[] buffer = getBuffer();
                if (buffer == null) {
                    // 再生データが無い場合は10msの間隔を開け再チェック
                    try {
                        Thread.sleep(DEC_INTERVAL, 0);
                    } catch (InterruptedException e) {
                        // 処理なし
                    }
                    continue;
                }

                // 再生データを受け取った場合再生
                play(buffer);
            }
            // Setting STOP here is what ends stop()'s wait.
            m_status = STATE_STOP;
        });
		th.start();
		return true;
	}

	/**
	 * スピーカーからの音声出力を終了する
	 */
	void stop() {
		// スレッドを終了させるためループを抜けさせる
		if (m_status != STATE_PLAYING) {
			return;
		}

		// stop blocks, checking every 100 ms, until the thread leaves its loop; only then is the
		// track stopped and the remaining queue discarded.
		m_status = STATE_STOPPING;

		// スレッドの処理終了(ループを抜けるのを待つ)
		while (m_status != STATE_STOP) {
			try {
				Thread.sleep(DEC_INTERVAL * 10, 0);
			} catch (InterruptedException e) {
				// 処理なし
			}
		}
		m_audioTrack.stop();
		m_list.clear();

		String endStr = AppModule.getStrings(R.string.log_speaker_play_end);
		LogFileManager.writeLogFile(2, endStr, false);
	}

	/**
	 * 再生するバッファを追加する
	 * 
	 * @param src :バッファ
	 */
	void setBuffer(byte[] src) {
		// Data that arrives while not playing is discarded. While playing, calls 0, 10, 20 and so
		// on are dropped if anything is queued: for example, call 10 with 3 arrays waiting is
		// dropped, and call 11 is queued.
		synchronized(m_lock) {
			// キューに積みすぎないようにする
			if (m_status == STATE_PLAYING) {
				// 10回に1回、キューにデータが残っている場合は
				// 追加せずに間引く
				if (m_count++ % DEC_INTERVAL == 0 && m_list.size() > 0) {
					LogFileManager.writeLogFile(3, "buffer over=>" + m_list.size() + " size:" + src.length, false);
				} else {
                    m_list.add(src);
				}
			}
		}
	}

	/**
	 * バッファを出力用に取得する<br>
	 * <P>当メソッドはスピーカーから音声出力するためのバッファで、
	 *    スタックに溜まっている一番古いデータを返す<br>
	 * 
	 * @return : out   : 音声データ<br>
	 *           null  : 音声データが溜まっていない
	 */
	private byte[] getBuffer() {
		synchronized(m_lock) {
			if (m_list.isEmpty() == false) {
				byte[] out = m_list.get(0);
				m_list.remove(0);
				return out;
			}
			return null;
		}
	}

	/**
	 * データを出力する
	 * 
	 * @param data : 音声データ
	 */
	private boolean play(byte[] data) {
		// すでにstop状態の場合は無視する
		if (m_status != STATE_PLAYING) {
			return false;
		}

		// A result of zero or less counts as failure; the playback thread ignores the return.
		int res = m_audioTrack.write(data, 0, data.length);
		return (res > 0);
	}

	/**
	 * スピーカ初期化エラー時に実行する処理
	 * @param err : エラーコード
	 */
	private void initError(int err) {
		// Frees the partly set-up track without touching m_status, which stays NONE.
		String errStr = AppModule.getStrings(R.string.log_audio_err_failed_init_speaker, err);
		LogFileManager.writeLogFile(0, errStr, false);
		m_audioTrack.release();
		m_audioTrack = null;
	}
}
