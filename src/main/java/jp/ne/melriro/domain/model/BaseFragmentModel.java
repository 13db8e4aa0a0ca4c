package jp.ne.melriro.domain.model;

/**
 * Model base class of fragment
 */
public class BaseFragmentModel {
	/**
	 * Private, so subclasses cannot use it and need their own tag.
	 */
	private static final String TAG = BaseFragmentModel.class.getSimpleName();
}
