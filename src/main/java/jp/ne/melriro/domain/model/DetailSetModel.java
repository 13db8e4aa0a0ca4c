package jp.ne.melriro.domain.model;

/**
 * 詳細設定画面の Model(domain層)
 * TODO 該当機能は現段階で実装されていない為、一旦保留
 */
public class DetailSetModel extends BaseFragmentModel {

}
