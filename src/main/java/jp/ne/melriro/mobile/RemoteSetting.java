/*
 * Handles remote-setting requests from a peer through a single shared instance.
 * scenarioRemoteSetting dispatches incoming request codes to a listener. The
 * createRemoteSettingMessage overloads build the RAW text bodies that answer those requests, and
 * parseRemoteSettingMessage checks a received change request against what the device supports.
 * Each built body is a run of KEY=VALUE lines that starts with #TYPE=0, uses "\n " between lines
 * and ends with an extra newline. The sender ID, the deny flag and a success map are held on the
 * instance as plain get/set state for callers to share between steps.
 */
package jp.ne.melriro.mobile;

import android.graphics.Point;
import android.os.Build;

import java.util.Arrays;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ne.melriro.data.repository.LogFileManager;

/**
 * 遠隔設定変更のメッセージの処理クラス
 */
public class RemoteSetting {

    /**
     * メンバ TAG
     */
    private static final String TAG = "RemoteSetting";

    /**
     * メンバ シングルトン
     */
    private static RemoteSetting s_remoteSetting;

    /**
     * インターフェイス
     */
    private RemoteSettingListener m_remoteSettingListener;

    /**
     * メンバ 相手キーID
     */
    private String m_sender;

    /**
     * メンバ　遠隔設定変更の成功したキーとバリューの値
     */
    private Map<String, String> m_successMap;

    /**
     * 遠隔設定の拒否フラグ
     */
    private boolean m_isRemoteSettingDeny = false;


    /**
     * RemoteSettingクラスのオブジェクトを取得します。
     *
     * @return RemoteSetting クラスのオブジェクト
     */
    static RemoteSetting getInstance() {
        // Created on first call and reused afterward, so the sender, deny flag and success map set
        // through it are seen by every caller.
        if (s_remoteSetting == null) {
            s_remoteSetting = new RemoteSetting();
        }
        return s_remoteSetting;
    }

    /**
     * インターフェイスを定義する。
     */
    interface RemoteSettingListener {

        /**
         * 遠隔設定情報の要求を処理する。
         *
         * @param targetKey 相手キーID
         * @param requestCode リクエストコード
         */
        void getRemoteSettingInfo(String targetKey, int requestCode);

        /**
         * 遠隔設定変更の要求を処理する。
         *
         * @param targetKey 相手キーID
         * @param requestCode リクエストコード
         * @param message message
         */
        void checkRemoteSettingInfo(String targetKey, int requestCode, String message);

        /**
         * 遠隔設定情報を更新する。
         *
         * @param keyData 遠隔設定変更の成功したキーとバリューの値
         * @param myKeyId 自分キーID
         */
        void updateRemoteSettingInfo(Map<String, String> keyData, String myKeyId);

        /**
         * 遠隔設定情報更新の通知をします
         */
        void respondToRemoteSettingUpdate();

        /**
         * 遠隔設定変更のダイアログ（拒否）
         *
         * @param keyData 遠隔設定変更の拒否したキーとバリューの値
         * @param myKeyId 自分キーID
         */
        void showRemoteSettingAlertDialog(Map<String, String> keyData, String myKeyId);
    }

    /**
     * コンストラクタ
     */
    private RemoteSetting() {
    }


    /**
     * メンバ関数 遠隔設定変更のメッセージの処理
     * <p>
     * リクエストコードに応じてリスナーを呼び出します。
     *
     * @param requestCode リクエストコード
     * @param targetKey 相手キーID
     * @param command コマンド
     * @param message メッセージ本文
     * @param remoteSettingListener リモート設定リスナー
     */
    void scenarioRemoteSetting(int requestCode, String targetKey, int command, String message, RemoteSettingListener remoteSettingListener) {
        // The listener is replaced on every call, even when the request code matches neither
        // branch below; in that case nothing else happens.
        m_remoteSettingListener = remoteSettingListener;

        // The listener receives the command argument as its request code, not requestCode itself.
        if (requestCode == Define.FreeMSG.CMD_REMOTESTG_LIST_REQ) {
            //RSF受信
            LogFileManager.writeLogFile(2, String.format(AppModule.getStrings(R.string.log_recv_fm_remote_set_req_info), targetKey), false);
            m_remoteSettingListener.getRemoteSettingInfo(targetKey, command);
        } else if (requestCode == Define.FreeMSG.CMD_REMOTESTG_CHANGE_REQ) {
            // RCF受信
            LogFileManager.writeLogFile(2, String.format(AppModule.getStrings(R.string.log_recv_fm_remote_set_req_change), targetKey), false);
            m_remoteSettingListener.checkRemoteSettingInfo(targetKey, command, message);
        }
    }

    /**
     * 遠隔設定のキーとバリューからメッセージを作成する。<br>
     *
     * @param config  遠隔設定のキーとバリュー
     * @return RAW領域（設定が空の場合はnull）
     */
    String createRemoteSettingMessage(Map<String, String> config) {
        // An empty map returns null instead of a body holding only #TYPE, so callers must handle
        // null; a null map would throw on isEmpty.
        if (config.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // The "\n " separator makes each following line start with a space;
        // parseRemoteSettingMessage strips that space by trimming the key.
        builder.append("#TYPE").append("=0\n ");

        for (Map.Entry<String, String> entry: config.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Lines follow the map's iteration order. For example, {#MICONOFF=1, #LIGHT=0} gives
            // "#TYPE=0\n #MICONOFF=1\n #LIGHT=0\n \n", so a LinkedHashMap keeps the received
            // order.
            builder.append(key).append("=").append(value).append("\n ");
        }
        // The final "\n" after the last "\n " leaves a closing line that holds only a space.
        builder.append("\n");
        return builder.toString();
    }

    /**
     * 端末の遠隔設定情報のメッセージを作成する。<br>
     * <p>
     * 許可フラグが立っていない項目には"*R*"を付加する。
     *
     * @param reqCode リクエストコード
     * @param micDevices マイクデバイス名
     * @param isMicOn マイクオンオフ
     * @param micVolume マイク音量
     * @param isSpkOn スピーカオンオフ
     * @param speakerDevice スピーカデバイス名
     * @param isSpeakerDeviceFlg スピーカデバイス許可フラグ
     * @param isSpkVolumeFlg スピーカ音量フラグ
     * @param isCamOn カメラオンオフ
     * @param cameraDevice カメラデバイス名
     * @param isCameraDeviceFlg カメラデバイス許可フラグ
     * @param fps フレームレート
     * @param isFpsFlg フレームレート許可フラグ
     * @param resolution 解像度
     * @param isResolutionFlg 解像度許可フラグ
     * @param isImgOther メッセージ画像受信
     * @param isImgHigh 高画質画像の受信
     * @param isImgHighFlg 高画質画像の項目を出力するか
     * @param imaNum 画像数（0の場合は出力しない）
     * @param zoomValue ズーム設定
     * @param isZoomFlg ズーム許可フラグ
     * @param isUseFlashLight フラッシュライトオンオフ
     * @param isFlashlightFlg フラッシュライトオンオフ許可フラグ
     * @param isRTPInVideo オンオフ項目に"*R*"を付加するか
     * @param whiteBalance ホワイトバランス
     * @param isWhiteBalanceFlg ホワイトバランス許可フラグ
     * @param exposureCompensation 露出
     * @param isExposureFlg 露出許可フラグ
     * @return RAW領域
     */
    String createRemoteSettingMessage(int reqCode, String micDevices, boolean isMicOn, int micVolume,
                                      boolean isSpkOn, String speakerDevice, boolean isSpeakerDeviceFlg,
                                      boolean isSpkVolumeFlg, boolean isCamOn, String cameraDevice,
                                      boolean isCameraDeviceFlg, int fps, boolean isFpsFlg, String resolution,
                                      boolean isResolutionFlg, boolean isImgOther, boolean isImgHigh, boolean isImgHighFlg,
                                      int imaNum, String zoomValue, boolean isZoomFlg, boolean isUseFlashLight,
                                      boolean isFlashlightFlg, boolean isRTPInVideo, String whiteBalance,
                                      boolean isWhiteBalanceFlg, String exposureCompensation, boolean isExposureFlg) {
        // The on/off and image items get "*R*" only when isRTPInVideo is true, while the other
        // items use their own flag, where false adds "*R*". Example: with isRTPInVideo false and
        // isMicOn true, the line is "#MICONOFF=1"; with isFpsFlg false and fps 30, it is
        // "#FPS*R*=30".
        String flg = isRTPInVideo ? "*R*" : "";

        StringBuilder builder = new StringBuilder();
        // The Formatter writes straight into builder, so buffer.toString() at the end returns the
        // whole accumulated text.
        Formatter buffer = new Formatter(builder);

        //#TYPE=0
        buffer.format("%s=0\n ", "#TYPE");

        //#OS=AndroidXXX
        buffer.format("%s=Android%s\n ", "#OS", Build.VERSION.RELEASE);

        //#MODEL=XXX
        buffer.format("%s=%s\n ", "#MODEL", Build.MODEL);

        //マイク情報
        buffer.format("%s%s=100\n ", "#MICVOL", "*R*");                 //#MICVOL
        // The #MICVOL, #MICDEV and #SPKVOL lines are always marked "*R*", whatever flags are
        // passed.
        buffer.format("%s%s=%s\n ", "#MICDEV", "*R*", micDevices);              //#MICDEV
        buffer.format("%s%s=%s\n ", "#MICONOFF", flg, (isMicOn ? 1 : 0));     //#MICONOFF

        //スピーカ情報
        buffer.format("%s%s=100\n ", "#SPKVOL", "*R*");              //#SPKVOL
        buffer.format("%s%s=%s\n ", "#SPKONOFF", flg, (isSpkOn ? 1 : 0));  //#SPKONOFF
        // A true permission flag writes the plain key; false writes "#SPKDEV*R*=name". The camera,
        // FPS, resolution, zoom, light, white balance and exposure lines follow the same pattern.
        buffer.format("%s%s=%s\n ", "#SPKDEV", isSpeakerDeviceFlg ? "" : "*R*", speakerDevice);  //#SPKDEV

        //カメラ情報
        buffer.format("%s%s=%s\n ", "#CAMONOFF", flg, (isCamOn ? 1 : 0)); //#CAMONOFF
        buffer.format("%s%s=%s\n ", "#CAMDEV", isCameraDeviceFlg ? "" : "*R*", cameraDevice);   //#CAMDEV
        buffer.format("%s%s=%s\n ", "#FPS", isFpsFlg ? "" : "*R*", fps);                        //#FPS
        buffer.format("%s%s=%s\n ", "#RESO", isResolutionFlg ? "" : "*R*", resolution);         //#RESO

        //メッセージの画像の受信
        buffer.format("%s%s=%s\n ", "#IMGOTHER", flg, (isImgOther ? 1 : 0));

        //高画質画像の受信
        if (isImgHighFlg) {
            // When isImgHighFlg is false, the #IMGHIGH line is left out entirely, unlike other
            // items, which stay present and are marked "*R*".
            buffer.format("%s%s=%s\n ", "#IMGHIGH", flg, (isImgHigh ? 1 : 0));
        }
        //画像数
        if (imaNum != 0) {
            // Only zero suppresses #IMGNUM; any other value, including a negative one, is written
            // as given.
            buffer.format("%s%s=%s\n ", "#IMGNUM", flg, imaNum);
        }

        //ズーム
        buffer.format("%s%s=%s\n ", "#ZOOM", isZoomFlg ? "" : "*R*", zoomValue);
        //フラッシュライトオンオフ
        buffer.format("%s%s=%s\n ", "#LIGHT", isFlashlightFlg ? "" : "*R*", (isUseFlashLight ? 1 : 0));
        //ホワイトバランス
        buffer.format("%s%s=%s\n ", "#WHITEBALANCE", isWhiteBalanceFlg ? "" : "*R*", whiteBalance);
        //露出
        buffer.format("%s%s=%s\n ", "#EXPOSURE", isExposureFlg ? "" : "*R*", exposureCompensation);
        // This adds the closing newline after the last "\n ", which matches the ending of the
        // other builders.
        buffer.format("\n"); //最終行に改行を追加

        return buffer.toString();
    }

    /**
     * 文字列の一覧の遠隔設定のメッセージを作成する。<br>
     * <p>
     * マイクデバイス、スピーカデバイス、カメラデバイス、ズーム、ホワイトバランス、露出<br>
     * のうちのいずれかの件数と、現在値を表す1から始まるレコード番号を設定。<br>
     * 一覧は改行区切りで設定する。
     *
     * @param reqCode リクエストコード
     * @param deviceList デバイス名
     * @param currentDevice 現在のデバイス
     * @return RAW領域
     */
    String createRemoteSettingMessage(int reqCode, List<String> deviceList, String currentDevice) {
        StringBuilder builder = new StringBuilder();
        //#TYPE=0
        builder.append("#TYPE").append("=0\n ");

        //データ件数
        int num = deviceList.isEmpty() ? 0 : deviceList.size();
        // reqCode picks the count key: 2 mic, 3 speaker, 4 camera, 8 zoom, 9 white balance, 10
        // exposure. Any other code writes no count line, but #ACTIVE and #DATA still follow.
        if (reqCode == 2) {
            //#MICNUM=X
            builder.append("#MICNUM").append("=").append(num).append("\n ");
        } else if (reqCode == 3) {
            //#SPKNUM=X
            builder.append("#SPKNUM").append("=").append(num).append("\n ");
        } else if (reqCode == 4) {
            //#CAMNUM=X
            builder.append("#CAMNUM").append("=").append(num).append("\n ");
        } else if (reqCode == 8) {
            //#ZOOMNUM=X
            builder.append("#ZOOMNUM").append("=").append(num).append("\n ");
        } else if (reqCode == 9) {
            //#WHBANUM=X
            builder.append("#WHBANUM").append("=").append(num).append("\n ");
        } else if (reqCode == 10) {
            //#EXPONUM=X
            builder.append("#EXPONUM").append("=").append(num).append("\n ");
        }

        // With an empty list, the body is "#ACTIVE=\n #DATA=\n" with no numbers.
        if (deviceList.isEmpty()) {
            //端末に設定がない場合は以下の形式を設定します。
            //#ACTIVE=#DATA=
            builder.append("#ACTIVE").append("=").append("\n ");
            builder.append("#DATA").append("=").append("\n");
        } else {
            //#ACTIVE=（アクティブレコード番号）番目
            int activeNumber = deviceList.indexOf(currentDevice) + 1;
            // The active number is 1-based, taken from the first equal entry; a currentDevice not
            // in the list gives indexOf -1 and so 0. Example: ["A","B"] with "B" gives 2.
            builder.append("#ACTIVE").append("=").append(activeNumber).append("\n ");
            //#DATA=（データ領域（改行区切りでデータを格納））
            builder.append("#DATA").append("=");
            for (String device: deviceList) {
                // Each entry ends with a bare "\n" and no leading space, so the #DATA value
                // continues over several lines.
                builder.append(device).append("\n");
            }
        }
        // Example: reqCode 4, ["Front","Back"], "Back" gives "#TYPE=0\n #CAMNUM=2\n #ACTIVE=2\n
        // #DATA=Front\nBack\n \n".
        builder.append(" \n");
        return builder.toString();
    }

    /**
     * 数値の一覧の遠隔設定のメッセージを作成する。<br>
     * <p>
     * カメラのフレームレートとその他の機能のうちのいずれかの件数と、<br>
     * 現在値を表す1から始まるレコード番号を設定。<br>
     * 一覧は改行区切りで設定する。
     *
     * @param reqCode リクエストコード
     * @param frameRateList フレームレート
     * @param currentFrameRate 現在のフレームレート
     * @return RAW領域
     */
    String createRemoteSettingMessage(int reqCode, List<Integer> frameRateList, int currentFrameRate) {
        StringBuilder builder = new StringBuilder();
        //#TYPE=0
        builder.append("#TYPE").append("=0\n ");

        //データ件数
        int num = frameRateList.isEmpty() ? 0 : frameRateList.size();
        // Code 6 writes #FPSNUM and 7 writes #OTHERNUM; any other code writes no count line.
        if (reqCode == 6) {
            //#FPSNUM=X
            builder.append("#FPSNUM").append("=").append(num).append("\n ");
        } else if (reqCode == 7) {
            //#OTHERNUM=X
            builder.append("#OTHERNUM").append("=").append(num).append("\n ");
        }

        if (frameRateList.isEmpty()) {
            //端末に設定がない場合は以下の形式を設定します。
            //#ACTIVE=#DATA=
            builder.append("#ACTIVE").append("=").append("\n ");
            builder.append("#DATA").append("=").append("\n");
        } else {
            //#ACTIVE=（アクティブレコード番号）番目
            int activeIndex = frameRateList.indexOf(currentFrameRate) + 1;
            // currentFrameRate is boxed to Integer, so indexOf matches by value. Example: [15,30]
            // with 30 gives 2, and a rate not in the list gives 0.
            builder.append("#ACTIVE").append("=").append(activeIndex).append("\n ");
            //#DATA=（データ領域（改行区切りでデータを格納））
            builder.append("#DATA").append("=");
            for (int fps: frameRateList) {
                builder.append(fps).append("\n");
            }
        }
        builder.append(" \n");
        return builder.toString();
    }

    /**
     * 解像度の一覧の遠隔設定のメッセージを作成する。<br>
     * <p>
     * 解像度の表示に"X * Y"の形式を用いる。
     *
     * @param resolutionList 解像度
     * @param currentResolution 現在の解像度
     * @return RAW領域
     */
    String createRemoteSettingMessage(List<Point> resolutionList, Point currentResolution) {
        StringBuilder builder = new StringBuilder();
        //#TYPE=0
        builder.append("#TYPE").append("=0\n ");

        // Only null takes the empty form. An empty non-null list gives #RESONUM=0, #ACTIVE=0 and
        // "#DATA= \n".
        if (resolutionList == null) {
            //データ件数
            builder.append("#RESONUM").append("=").append(0).append("\n ");

            //端末に設定がない場合は以下の形式を設定します。
            //#ACTIVE=#DATA=
            builder.append("#ACTIVE").append("=").append("\n ");
            builder.append("#DATA").append("=").append("\n");
        } else {
            //データ件数
            builder.append("#RESONUM").append("=").append(resolutionList.size()).append("\n ");

            //#ACTIVE=（アクティブレコード番号）番目
            int activeIndex = resolutionList.indexOf(currentResolution) + 1;
            // Point equality compares x and y, so any Point with the same coordinates as an entry
            // counts as the current one.
            builder.append("#ACTIVE").append("=").append(activeIndex).append("\n ");

            //#DATA=（データ領域（改行区切りでデータを格納））
            builder.append("#DATA").append("=");
            for (Point resolution: resolutionList) {
                // Each entry is written with spaces around the star, for example "1280 * 720".
                builder.append(resolution.x).append(" * ").append(resolution.y).append("\n");
            }
        }
        builder.append(" \n");
        return builder.toString();
    }

    /**
     * 遠隔設定変更のメッセージの解析<br>
     * <p>
     * "[キーID]=[値]"の行のうち、値が端末で設定可能なものだけをMapに保存する。<br>
     * 受信した内容はログに出力する。
     * <p>
     * @param message                   RAW領域
     * @param importantWarningKeyList   スピーカ一覧
     * @param warningKeyList            カメラ一覧
     * @param resolutionDataList        解像度一覧
     * @param frameRateDataList         フレームレートの一覧
     * @param whiteBalanceMap           ホワイトバランスマップ
     * @return 遠隔設定変更の成功したキーとバリューの値
     */
    Map<String, String> parseRemoteSettingMessage(String message, List<String> importantWarningKeyList,
                                               List<String> warningKeyList, List<Point> resolutionDataList,
                                               List<Integer> frameRateDataList, Map<Integer, String> whiteBalanceMap) {
        //遠隔設定変更の成功したキーとバリューの値
        Map<String, String> successMap = new LinkedHashMap<>();

        // Lines without "=" are skipped. The key is the trimmed text before the first "=", so a value may
        // itself contain "=".
        String[] lines = message.split("\n");
        // Every key=value line read is collected here for the log, whether or not it is accepted.
        StringBuffer notification = new StringBuffer();
        for (String line : lines) {
            //[キーID]=[値]が連結
            if (line.contains("=")) {
                // 文字 = の位置を取得
                int pos = line.indexOf("=");
                // Trimming removes the leading space left by the "\n " separator. Example: "
                // #FPS=30" gives key "#FPS".
                String key = line.substring(0, pos).trim(); //キー取得
                // The value is not trimmed, so surrounding spaces make it fail the exact-match
                // checks below.
                String value = line.substring(pos + 1); //値取得
                // The key is logged after trimming and the value as received, each followed by a
                // comma.
                notification.append(key).append("=").append(value).append(",");

                // Keys not listed below are logged but never accepted. A key accepted twice keeps
                // its first position in the LinkedHashMap but takes the later value.
                switch (key) {
                    //スピーカ部分
                    case "#SPKDEV": {
                        if (importantWarningKeyList.contains(value)) {
                            successMap.put(key, value);
                        }
                        break;
                    }
                    //カメラ部分
                    case "#CAMDEV": {
                        if (warningKeyList.contains(value)) {
                            successMap.put(key, value);
                        }
                        break;
                    }
                    //解像度部分
                    case "#RESO": {
                        // Without a resolution list nothing can match, so #RESO is never accepted.
                        if (resolutionDataList == null) {
                            break;
                        }
                        for (Point point: resolutionDataList) {
                            // The accepted form has no spaces around the star, for example
                            // "1280*720".
                            if (value.equals(String.valueOf(point.x) + "*" + String.valueOf(point.y))) {
                                successMap.put(key, value);
                                break;
                            }
                        }
                        break;
                    }
                    //フレームレート部分
                    case "#FPS": {
                        // Unlike the resolution list, this list is iterated without a null check,
                        // so callers must pass a non-null list.
                        for (int current: frameRateDataList) {
                            if (value.equals(String.valueOf(current))) {
                                successMap.put(key, value);
                                break;
                            }
                        }
                        break;
                    }
                    //0or1の値
                    case "#MICONOFF":
                    case "#SPKONOFF":
                    case "#CAMONOFF":
                    case "#LIGHT":
                    case "#IMGOTHER":
                    case "#IMGHIGH": {
                        // The value must be exactly one character, 0 or 1; "01" and " 1" are
                        // rejected.
                        if (value.matches("[0-1]")) {
                            successMap.put(key, value);
                        }
                        break;
                    }
                    //ズーム（"x"を除いた値で判定）
                    case "#ZOOM": {
                        // Every "x" is removed before the lookup, but the value is stored as
                        // received. Example: "2x" is checked as "2" and, if found, stored as "2x".
                        if (Arrays.asList(Define.ZOOM_LIST).contains(value.replace("x", ""))) {
                            successMap.put(key, value);
                        }
                        break;
                    }
                    //1から19までの数値
                    case "#IMGNUM": {
                        // The pattern accepts 1 to 19 only; "0", "20" and "05" are rejected.
                        if (value.matches("[1-9]|1[0-9]")) {
                            successMap.put(key, value);
                        }
                        break;
                    }
                    //ホワイトバランス
                    case "#WHITEBALANCE": {
                        // The value is compared with the map's values only; the integer keys are
                        // ignored.
                        for (Map.Entry<Integer, String> entry: whiteBalanceMap.entrySet()) {
                            if (value.equals(entry.getValue())) {
                                successMap.put(key, value);
                                break;
                            }
                        }
                        break;
                    }
                    //露出
                    case "#EXPOSURE": {
                        // This is an exact string match against Define.EXPOSURE_LIST, with no
                        // trimming or case folding.
                        List<String> list = Arrays.asList(Define.EXPOSURE_LIST);
                        if (list.contains(value)) {
                            successMap.put(key, value);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // The log is written only when at least one line held "="; the trailing comma is dropped
        // first. Example: "#FPS=30,#LIGHT=1".
        if (notification.length() > 0) {
            //RAWの部分の最後がカンマ
            notification.setLength(notification.length() - 1);
            //遠隔設定変更のリクエスト %sを受信
            LogFileManager.writeLogFile(2, String.format(AppModule.getStrings(R.string.log_remote_set_req_change_info), notification), false);
        }
        // A new map is returned on each call and is not saved in m_successMap; callers store it
        // through setSuccessMap when needed.
        return successMap;
    }

    /**
     * The deny flag starts false and lives on the shared instance, so it stays set across calls
     * until changed.
     */
    boolean isRemoteSettingDeny() {
        return m_isRemoteSettingDeny;
    }

    /**
     * This only sets the flag; nothing in this class reads it except isRemoteSettingDeny.
     */
    void setRemoteSettingDeny(boolean mIsRemoteSettingDeny) {
        m_isRemoteSettingDeny = mIsRemoteSettingDeny;
    }

    /**
     * The map reference is stored as given, so later changes made by the caller show through
     * getSuccessMap.
     */
    void setSuccessMap(Map<String, String> successMap) {
        m_successMap = successMap;
    }

    /**
     * This returns null until setSuccessMap has been called.
     */
    Map<String, String> getSuccessMap() {
        return m_successMap;
    }

    /**
     * This keeps the key ID on the shared instance for later steps to read.
     */
    void setSender(String mSender) {
        m_sender = mSender;
    }

    /**
     * This returns null until setSender has been called.
     */
    String getSender() {
        return m_sender;
    }
}
