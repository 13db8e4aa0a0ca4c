package jp.ne.melriro.domain.model;

/**
 * ライブ動画 ログ設定画面の Model(domain層)
 * TODO 該当機能は現段階で実装されていない為、一旦保留
 */
public class LogSettingModel extends BaseFragmentModel {

    /**
     * This model holds no state, so there is nothing to clear.
     */
    public void reset() {

    }
}
