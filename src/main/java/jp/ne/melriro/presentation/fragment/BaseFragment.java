/*
 * Base class for the app's fragments, which must be hosted by an activity that implements
 * MainActivityInterface. Each lifecycle callback is passed first to an optional controller of type
 * C and then to the Fragment superclass. Other helpers build views in code: a hidden full-screen
 * overlay that showProgressBar and hideProgressBar later find by tag, a progress row, buttons,
 * switches and a divider. A static InfoAccessor is shared by every subclass. Many empty on* hooks
 * receive call and media state changes; each does nothing unless a subclass overrides it.
 */
package jp.ne.melriro.presentation.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;
import jp.ne.melriro.presentation.controller.BaseFragmentController;
import jp.ne.melriro.presentation.controller.InfoAccessor;

/**
 * Every callback checks m_controller for null, so a subclass that never assigns a controller
 * behaves as a plain Fragment.
 */
public abstract class BaseFragment<C extends BaseFragmentController> extends Fragment {
  private static final String TAG = "BaseFragment";

  /**
   * Set by the subclass, and only callbacks that run after it is set reach the controller.
   * onDestroy clears it, so later callbacks skip it.
   */
  protected C m_controller = null;
  protected MainActivityInterface m_maInterface = null;
  protected Context m_context = null;
  protected int m_connectedMethod = 0;
  protected boolean m_isBluetoothMode = false;
  protected int m_speakerRemoteCnt = 0;
  protected int m_maxVideoCnt = 0;
  protected int m_orientation = 0;

  /**
   * Marks the overlay made by makeModelessView so showProgressBar and hideProgressBar can look it
   * up.
   */
  protected static final String TAG_MODELESS = "modeless";
  /**
   * Static, so setInfoAccessor replaces the value for all fragment instances at once. It stays
   * null until that setter is called.
   */
  protected static InfoAccessor s_infoAccessor;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time, so every later use of m_maInterface can assume the host implements the
    // interface.
    if (!(context instanceof MainActivityInterface)) {
      throw new ClassCastException("MainActivityListener is not implemented.");
    }
    m_maInterface = (MainActivityInterface) context;
    this.m_context = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Only the activity interface is cleared here. m_context keeps the last context, so the pref
    // helpers and view builders still run after detach.
    m_maInterface = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The controller sees the event before the framework's own handling does; the same order holds
    // in the callbacks below.
    if (m_controller != null) {
      m_controller.onCreate(savedInstanceState);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (m_controller != null) {
      m_controller.onViewCreated(view, savedInstanceState);
    }
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onStart() {
    if (m_controller != null) {
      m_controller.onStart();
    }
    super.onStart();
  }

  @Override
  public void onResume() {
    if (m_controller != null) {
      m_controller.onResume();
    }
    super.onResume();
  }

  @Override
  public void onPause() {
    if (m_controller != null) {
      m_controller.onPause();
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (m_controller != null) {
      // The Bundle returned by the controller is what the superclass receives, so the controller
      // decides what is saved.
      super.onSaveInstanceState(m_controller.onSaveInstanceState(outState));
    } else {
      super.onSaveInstanceState(outState);
    }
  }

  @Override
  public void onStop() {
    if (m_controller != null) {
      m_controller.onStop();
    }
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    if (m_controller != null) {
      m_controller.onDestroyView();
    }
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    if (m_controller != null) {
      m_controller.onDestroy();
      // Cleared after the controller's onDestroy, so the controller gets no later callbacks and
      // the fragment no longer refers to it.
      m_controller = null;
    }
    super.onDestroy();
  }

  public static void setInfoAccessor(InfoAccessor infoAccessor) {
    s_infoAccessor = infoAccessor;
  }

  /**
   * Rounds to whole pixels. getPixelFloat keeps the fractional dimension.
   */
  protected int getPixel(int id) {
    return getResources().getDimensionPixelSize(id);
  }

  protected float getPixelFloat(int id) {
    if (getResources() == null) {
      return 0;
    }
    return getResources().getDimension(id);
  }

  protected int getColorCode(int id) {
    // No theme is passed, so the colour comes straight from the resource value.
    return getResources().getColor(id, null);
  }

  protected int getViewOrientation(View view) {
    // Only a strictly wider view counts as landscape. A 1080x1080 view, or one not yet laid out
    // (0x0), returns portrait.
    if (view.getWidth() > view.getHeight()) {
      return Configuration.ORIENTATION_LANDSCAPE;
    } else {
      return Configuration.ORIENTATION_PORTRAIT;
    }
  }

  /**
   * With no context yet (before the first attach), nothing is written. A null value removes the
   * key instead of storing it, and commit writes synchronously.
   */
  protected void prefWriter(String name, String key, String value) {
    if (m_context == null) {
      return;
    }
    SharedPreferences pref = m_context.getSharedPreferences(name, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    if (value != null) {
      editor.putString(key, value);
    } else {
      editor.remove(key);
    }
    editor.commit();
  }

  /**
   * Returns null both when no context exists and when the key is absent, so callers cannot tell
   * the two apart.
   */
  protected String prefReader(String name, String key) {
    if (m_context == null) {
      return null;
    }
    SharedPreferences pref = m_context.getSharedPreferences(name, Context.MODE_PRIVATE);
    return pref.getString(key, null);
  }

  /**
   * Builds a transparent, full-size, centred container that starts GONE. It must be added under
   * the root view passed to showProgressBar, or the tag lookup finds nothing.
   */
  protected LinearLayout makeModelessView() {
    final LinearLayout llBaseView = new LinearLayout(m_context);
    llBaseView.setTag(TAG_MODELESS);
    llBaseView.setBackgroundColor(Color.TRANSPARENT);
    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    llBaseView.setLayoutParams(llParam);
    llBaseView.setGravity(Gravity.CENTER);
    llBaseView.setVisibility(View.GONE); // 初期表示では非表示にする
    return llBaseView;
  }

  /**
   * White horizontal row, vertically centred and aligned to the left, with extra left padding. It
   * is created hidden and the caller makes it visible.
   */
  protected LinearLayout makeBaseProgressView() {
    final LinearLayout llBaseView = new LinearLayout(m_context);
    llBaseView.setBackgroundColor(Color.WHITE);
    llBaseView.setOrientation(LinearLayout.HORIZONTAL);
    llBaseView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    llBaseView.setPadding(getPixel(R.dimen.padding_xl), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
    llBaseView.setVisibility(View.GONE);
    return llBaseView;
  }

  /**
   * Spinner with no fixed progress. It is not focusable, so it cannot take focus from other
   * controls.
   */
  protected ProgressBar makeProgressBar() {
    ProgressBar pb = new ProgressBar(m_context);
    pb.setFocusable(false);
    pb.setIndeterminate(true);
    LinearLayout.LayoutParams pbParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    pb.setLayoutParams(pbParam);
    return pb;
  }

  protected void showProgressBar(View rootView) {
    if (rootView == null) {
      return;
    }
    // findViewWithTag searches rootView and its descendants and returns the first match, so only
    // one overlay per tree is toggled. A missing overlay is silently ignored.
    LinearLayout llMdless = rootView.findViewWithTag(TAG_MODELESS);
    if (llMdless != null) {
      llMdless.setVisibility(View.VISIBLE);
    }
  }

  protected void hideProgressBar(View rootView) {
    if (rootView == null) {
      return;
    }
    // Mirrors showProgressBar. GONE also removes the overlay from layout.
    LinearLayout llMdless = rootView.findViewWithTag(TAG_MODELESS);
    if (llMdless != null) {
      llMdless.setVisibility(View.GONE);
    }
  }

  protected TextView makeProgressBarMsg(String msg) {
    final TextView tvConfirm = new TextView(m_context);
    tvConfirm.setText(msg);
    tvConfirm.setClickable(false);
    tvConfirm.setBackgroundColor(Color.TRANSPARENT);
    LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    tvConfirm.setLayoutParams(tvParam);
    // The left padding separates the text from a spinner placed before it in the same row.
    tvConfirm.setPadding(getPixel(R.dimen.padding_xl), 0, 0, 0);
    return tvConfirm;
  }

  /**
   * The tag lets a single shared listener tell buttons apart. Height follows the parent row, and
   * the icon is scaled to fit inside it.
   */
  protected ImageButton makeInfoBtn(String btnTag, View.OnClickListener onClickListener) {
    ImageButton btnInfo = new ImageButton(m_context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    btnInfo.setLayoutParams(layoutParams);
    btnInfo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    btnInfo.setBackgroundColor(Color.TRANSPARENT);
    btnInfo.setImageResource(R.drawable.info);
    btnInfo.setOnClickListener(onClickListener);
    btnInfo.setTag(btnTag);
    return btnInfo;
  }

  protected SwitchCompat makeSwitchBtn(String btnTag, boolean initValue, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
    SwitchCompat btnSwitch = new SwitchCompat(m_context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    btnSwitch.setLayoutParams(layoutParams);
    // The checked state is set before the listener is attached, so the initial value does not
    // trigger onCheckedChangeListener.
    btnSwitch.setChecked(initValue);
    btnSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    btnSwitch.setTag(btnTag);
    return btnSwitch;
  }

  protected LinearLayout makePartition() {
    LinearLayout llRet = new LinearLayout(m_context);
    // A full-width line one pixel high, coloured from the grey400 resource.
    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    llRet.setLayoutParams(llParam);
    llRet.setBackgroundColor(getColorCode(R.color.grey400));
    return llRet;
  }

  /**
   * Empty by default; subclasses override it to read their arguments.
   */
  protected void loadBundleData(Bundle bundle) {
  }

  /**
   * Empty by default; these hooks do nothing unless a subclass overrides them, so a call on a
   * fragment that does not override one is harmless.
   */
  public void onCallHold() {
  }

  public void onCallHoldRelease() {
  }

  public void onDisconnect() {
  }

  public void onChangeMaxVideoCnt(int maxVideoCnt) {
  }

  public void onChangeSpeakerVideoCnt(int speakerVideoCnt) {
  }

  public void onChangeSpeakerOn(boolean turnOn) {
  }

  public void onChangeMicOn(boolean turnOn) {
  }

  public void onChangeSelfViewOn(boolean turnOn) {
  }

  public void onChangeRemoteViewOn(boolean turnOn) {
  }

  /**
   * Four overloads share this name. Java picks the one whose argument types match, so subclasses
   * must override the exact signature they expect to receive.
   */
  public void onChangeCellItems(String keyTag, String keyValue) {
  }

  public void onChangeCellItems(String keyTag, boolean visible, boolean clickable) {
  }

  public void onChangeCellItems(String iconTag, boolean enabled, boolean checked, boolean clickable) {
  }

  public void onChangeCellItems(int cellType) {
  }

  public void onChangeCellClickable(String keyTag, boolean clickEnable) {
  }

  public void onChangeReserveState() {
  }

  public void onChangeOwner(boolean owner) {
  }

  public void onChangeZoom() {
  }

  public void onChangeExposure() {
  }

  public void onChangeFrameRate() {
  }

  public void onChangeVideoSize() {
  }

  public void onChangeAudioOutputType(int streamType) {
  }

  /**
   * The base class drops the argument. A subclass that needs the activity controller must override
   * this and keep the reference itself.
   */
  public void setActivityControllerInterface(ActivityControllerInterface activityControllerInterface) {
  }

  public void onChangeSpeechRight() {
  }

  public void onChangeSpeechRightMany() {
  }

  public void onChangeHQVideoOn(boolean turnOn) {
  }

  public void onChangeLightOn(boolean lightOn) {
  }

  public void onChangeWhiteBalance() {
  }

  /**
   * Empty by default. The base class does not update m_isBluetoothMode here.
   */
  public void onChangeBluetoothMode(boolean bluetoothMode) {
  }

  public void onChangeCameraOpen() {
  }

  public void onChangeCameraType() {
  }
}
