/*
 * Coordinates the main video screen. It builds a surface view and picks its model by room
 * category: 0, 1, or any other value for the many-speaker layout, which also gets a scroll strip
 * and its own image model. It then routes video frames, setting changes, lifecycle events and
 * touch gestures from both views to the matching model. In category 2 the list
 * m_manySpeakerViewNumList binds the two views: a list position is a surface slot, its value is a
 * device id, and only the first 19 positions are shown on the surface. Touch selections are turned
 * into device ids and reported to the registered listener. addViewLayout must run before
 * mainScreenOnDestroyView.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.InfoAccessor;

/**
 * Registers itself as listener of both the surface view and the scroll strip, so every gesture
 * from either view passes through the methods below.
 */
public class MainScreenController implements MainSurfaceView.SurfaceViewListener, ImageScrollView.ImageScrollListener {
    private MainSurfaceView m_msv;
    private MainScreenModel m_msm;
    private Context m_context;
    private InfoAccessor m_infoAccessor;

    /**
     * Receives the final selection and visibility results; getUserIdFromViewNum is used only to
     * name the user in the double-tap log line.
     */
    public interface MainScreenControllerListener {
        void onSelectSelfView();
        void onSelectRemoteView(int viewNumber);
        void onChangeRemoteViewVisibility(int viewNumber, boolean isVisible);
        String getUserIdFromViewNum(int viewNum);
    }
    private MainScreenControllerListener m_listener = null;

    //一斉発言時に使う
    private ImageScrollView m_isv = null;
    /**
     * Model for the scroll strip; created only in the many-speaker branch of the constructor and
     * null otherwise, hence the null checks before most uses.
     */
    private ImageManyModel m_imm = null;
    /**
     * True between onScaleBegin and onScaleEnd; both long-press handlers return early while it is
     * set so a pinch is not taken as a selection.
     */
    private boolean m_isPinchGesture = false;
    /**
     * Toggled when a selection hands over between surface and strip because a speaker was added or
     * removed; onTouchUp reads it to decide which model holds the selection, then clears it.
     */
    private boolean m_isChangeSpeechSelect = false;
	/**
	 * Position is the surface slot index, value is the device id of that speaker. Null unless the
	 * constructor took the many-speaker branch, so callers that use it without a check assume that
	 * mode.
	 */
	private ArrayList<Integer> m_manySpeakerViewNumList = null;

    public MainScreenController(Context context, InfoAccessor infoAccessor, int orientation, int numOfRemote, int speakerRemoteCnt, int maxNumOfRemoteView, Bitmap noImage, Bitmap cameraOff) {
        m_context = context;
        m_infoAccessor = infoAccessor;

        m_msv = new MainSurfaceView(m_context, numOfRemote, m_infoAccessor);
        m_msv.setSurfaceViewListener(this);

        // Category is read once here; the model chosen stays for the controller's lifetime, while
        // later methods test for category 2 to reach the strip.
        if(m_infoAccessor.getRoomInfo().getCategory() == 0) {
            m_msm = new SurfaceNormalModel(m_msv, orientation, numOfRemote, maxNumOfRemoteView, speakerRemoteCnt, noImage, cameraOff, infoAccessor);
        } else if(m_infoAccessor.getRoomInfo().getCategory() == 1) {
            m_msm = new SurfaceSeminarModel(m_msv, orientation, numOfRemote, maxNumOfRemoteView, speakerRemoteCnt, noImage, cameraOff, m_infoAccessor);
        } else {
			m_manySpeakerViewNumList = new ArrayList<>();
            m_isv = new ImageScrollView(m_context, orientation, m_infoAccessor.getSettingInfo().isRemoteViewOn(), m_infoAccessor.getUserInfo().getUserName());
			m_isv.setImageScrollViewListener(this);

            m_msm = new SurfaceManyModel(m_msv, orientation, numOfRemote, maxNumOfRemoteView, speakerRemoteCnt, noImage, cameraOff, m_infoAccessor);
			// The strip model gets the scaled density so it can size its text and images on this
			// display.
			m_imm = new ImageManyModel(m_isv, orientation, context.getResources().getDisplayMetrics().scaledDensity, noImage, cameraOff);
        }
    }

	/**
	 * Callbacks that may run after this point (camera change, resume/pause, surface change,
	 * touches) check for null first; the other methods assume the accessor is still set.
	 */
	void infoAccessorClear() {
		m_infoAccessor = null;
	}

    /**
     * In many-speaker mode the strip always shows the self image, but the surface shows it only
     * while the user holds the many-speech right.
     */
    void onVideoInput(Bitmap selfImage) {
        if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
            m_imm.setSelfViewImage(selfImage);
			if(m_infoAccessor.getUserInfo().hasSpeechRightMany()) {
				m_msm.setSelfViewImage(selfImage);
			}
        } else {
            m_msm.setSelfViewImage(selfImage);
        }
    }

    void onExpandSelfView() {
        if(m_infoAccessor.getSettingInfo().isSelfViewOn() && m_infoAccessor.isCameraOpen()) {
            m_msm.expandSelfView();
        }
    }

    boolean isExpandSelfView() {
        return m_msm.isExpandSelfView();
    }

    void cancelExpandSelfView() {
        m_msm.cancelExpandSelfView();
    }

    /**
     * The local user's own id maps to the fixed self slot; any other id is looked up in the
     * surface model.
     */
    void expandView(String userId) {
        int expandViewNum;
        if(userId.equals(m_infoAccessor.getUserInfo().getUserId())) {
            expandViewNum = Define.Main.SELF_VIEW_NUM;
        } else {
            expandViewNum = m_msm.getViewNumberById(userId);
        }
        m_msm.expandView(expandViewNum, m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getSettingInfo().isRemoteViewOn());
    }

	boolean isExpandUser(String userId) {
		return m_msm.isExpandView(userId);
	}

    /**
     * In category 2 a device listed as speaker is drawn on the surface at its list position, for
     * example device 7 stored at index 2 goes to slot 2; any other device is drawn in the strip
     * under its device id.
     */
    void onVideoOutput(String userId, String userName, Bitmap remoteImage, int deviceId) {
        if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
			if(m_manySpeakerViewNumList.contains(deviceId)) {
				int index = m_manySpeakerViewNumList.indexOf(deviceId);
				// Only slots 0 to 18 exist on the surface, so frames for speakers at index 19 or
				// later are dropped here.
				if(19 <= index) {
					return;
				}
				m_msm.setRemoteViewImage(remoteImage, userId, userName, index);
			} else {
				m_imm.setRemoteViewImage(remoteImage, deviceId);
			}
        } else {
            m_msm.setRemoteViewImage(remoteImage, userId, userName, deviceId);
        }
    }

    /**
     * Adds the speaker to the strip only; outside many-speaker mode m_imm is null and this does
     * nothing.
     */
    void onStartSpeech(String speechUserId, int deviceId) {
		if(m_imm != null) {
			m_imm.addRemoteView(speechUserId, deviceId);
		}
    }

    void onStopSpeech(int deviceId) {
		if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
			// Keeps stored device ids in step after a device stops. For example, [3, 5] becomes
			// [3, 4] when device 4 stops. Calling set inside the loop is allowed because it
			// does not change the list's size.
			for(int index = 0; index < m_manySpeakerViewNumList.size(); index++) {
				int num = m_manySpeakerViewNumList.get(index);
				if(deviceId < num) {
					m_manySpeakerViewNumList.set(index, num - 1);
				}
			}
			m_imm.deleteRemoteView(deviceId);
        } else {
            m_msm.deleteRemoteView(deviceId);
        }
    }

    /**
     * Can arrive after infoAccessorClear, hence the guard; the same camera and setting values are
     * pushed to both models so their self views agree.
     */
    void onChangeCameraOpen() {
        if(m_infoAccessor != null) {
            m_msm.setSelfViewSizeAndImage(m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getCameraMode());
            if(m_imm != null) {
                m_imm.setSelfViewSizeAndImage(m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getCameraMode());
            }
        }
    }

    void onChangeSelfViewOn() {
        m_msm.setSelfViewSizeAndImage(m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getCameraMode());
        if(m_imm != null) {
            m_imm.setSelfViewSizeAndImage(m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getCameraMode());
        }
    }

    void onChangeRemoteViewOn() {
        m_msm.onChangeRemoteViewOn(m_infoAccessor.getSettingInfo().isRemoteViewOn());

        // Besides updating the strip, the listener is told about each surface-visible speaker
        // (first 19 positions) so their remote views follow the new setting.
        if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
            m_imm.onChangeRemoteViewOn(m_infoAccessor.getSettingInfo().isRemoteViewOn(), m_manySpeakerViewNumList);
            if(m_listener != null) {
                for(int remoteViewNum : m_manySpeakerViewNumList) {
                    if(m_manySpeakerViewNumList.indexOf(remoteViewNum) < 19) {
                        m_listener.onChangeRemoteViewVisibility(remoteViewNum, m_infoAccessor.getSettingInfo().isRemoteViewOn());
                    }
                }
            }
        }
    }

    void onChangeSettingRemoteViewNum(int remoteViewNum) {
        m_msm.onChangeMaxRemoteViewNum(remoteViewNum);
    }

    /**
     * The strip takes the same speaker limit as the surface model.
     */
    void onChangeSpeakerRemoteNum(int maxSpeakerRemoteNum) {
        m_msm.onChangeSpeakerRemoteNum(maxSpeakerRemoteNum);
        if(m_imm != null) {
            m_imm.onChangeRemoteViewNum(maxSpeakerRemoteNum);
        }
    }

    void onChangeSpeechRight() {
        m_msm.onChangeSpeechRight(m_infoAccessor.getUserInfo().hasSpeechRight(), m_infoAccessor.getSettingInfo().isSelfViewOn());
    }

    void onChangeSpeechRightMany() {
		m_msm.onChangeSpeechRightMany(m_infoAccessor.getUserInfo().hasSpeechRightMany(), m_infoAccessor.getSettingInfo().isSelfViewOn());
        m_imm.onChangeSpeechRightMany(m_infoAccessor.getUserInfo().hasSpeechRightMany());
    }

    /**
     * Adding appends the device to the end of the speaker list, so its slot is the current list
     * length minus one. Removing frees its slot and shifts later speakers down by one.
     */
    void onChangeManySpeaker(int manyViewNum, boolean isAdd) {
		if(isAdd) {
			m_manySpeakerViewNumList.add(manyViewNum);
			int remoteViewNum = m_manySpeakerViewNumList.indexOf(manyViewNum);
			// If the strip had this device selected, the selection moves to its new surface slot
			// and the flag records the handover for onTouchUp.
			if(m_imm.getSelectViewNum() == manyViewNum) {
				m_msm.onChangeSelectSpeakerInSurfaceView(remoteViewNum);
                m_isChangeSpeechSelect = !m_isChangeSpeechSelect;
			}

			// A new speaker is visible on the surface only if it landed in slots 0 to 18.
			boolean isVisible = remoteViewNum < 19;

			m_imm.onChangeManySpeaker(manyViewNum, true, isVisible);
		} else {
			int remoteViewNum = m_manySpeakerViewNumList.indexOf(manyViewNum);
			// With more than 19 speakers, removing one of the first 19 pulls the entry at index 19
			// into view. For example, with 21 speakers, removing index 5 moves index 19 to 18, so
			// it is reported visible before the removal shifts it.
			if(19 < m_manySpeakerViewNumList.size() && remoteViewNum < 19) {
				if(m_listener != null) {
					m_listener.onChangeRemoteViewVisibility(m_manySpeakerViewNumList.get(19), true);
				}
			}

			// The Integer cast picks remove(Object), removing the device id by value rather than
			// the element at that index.
			m_manySpeakerViewNumList.remove((Integer)manyViewNum);
			m_imm.onChangeManySpeaker(manyViewNum, false, remoteViewNum < 19);

			// If the removed slot was the surface's selection, the strip's long press on the same
			// device clears it, and the flag records the handover.
			if(m_msm.getSelectViewNum() == remoteViewNum) {
				//選択状態解除
				m_imm.onLongPress(manyViewNum);
                m_isChangeSpeechSelect = !m_isChangeSpeechSelect;
			}

			m_msm.deleteRemoteView(remoteViewNum);
		}

		// Runs for both add and remove so the surface model always knows the current speaker
		// count.
		m_msm.onChangeManySpeakerNum(m_manySpeakerViewNumList.size());
    }

	/**
	 * Swaps the two device ids' positions, which swaps their surface slots; both ids must already
	 * be in the list, since indexOf returns -1 for a missing one and set would then fail.
	 */
	void onSwitchRemoteView(int fromViewNum, int toViewNum) {
		int fromIndex = m_manySpeakerViewNumList.indexOf(fromViewNum);
		int toIndex = m_manySpeakerViewNumList.indexOf(toViewNum);
		m_manySpeakerViewNumList.set(toIndex, fromViewNum);
		m_manySpeakerViewNumList.set(fromIndex, toViewNum);
	}

    /**
     * Clearing the speaker list first keeps stale slot mappings from applying to frames after a
     * reconnect.
     */
    void onDisconnect() {
		if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
			m_manySpeakerViewNumList.clear();
		}
        m_msm.onDisconnect();
        if(m_imm != null) {
            m_imm.onDisconnect();
        }
    }

    void onChangeCallHold() {
        m_msm.onChangeCallHold(m_infoAccessor.getCallInfo().isHold());
        // Leaving hold re-applies the remote view setting, which may have changed during the hold.
        if(!m_infoAccessor.getCallInfo().isHold()) {
            m_msm.onChangeRemoteViewOn(m_infoAccessor.getSettingInfo().isRemoteViewOn());
        }
    }

    void onChangeAnimation(boolean visibility) {
        m_msm.onChangeAnimation(visibility);
        if(m_imm != null) {
            m_imm.onChangeAnimation(visibility);
        }
    }

    /**
     * Surface refresh restarts before any guard, so it resumes even after infoAccessorClear.
     * Visible speakers are then re-announced to the listener.
     */
    void mainScreenOnResume() {
        m_msm.onStartSurfaceRefresh();
        if(m_infoAccessor != null) {
			if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
                if(m_listener != null) {
                    for(int remoteViewNum : m_manySpeakerViewNumList) {
                        if(m_manySpeakerViewNumList.indexOf(remoteViewNum) < 19) {
                            m_listener.onChangeRemoteViewVisibility(remoteViewNum, true);
                        }
                    }
                }
				m_imm.mainScreenOnResume(m_manySpeakerViewNumList);
            }
        }
    }

    void mainScreenOnPause() {
        // Refresh is paused and then stopped, in that order, before the visible speakers are
        // reported hidden.
        m_msm.onPauseSurfaceRefresh(false);
        m_msm.onStopSurfaceRefresh();
        if(m_infoAccessor != null) {
			if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
                if(m_listener != null) {
                    for(int remoteViewNum : m_manySpeakerViewNumList) {
                        if(m_manySpeakerViewNumList.indexOf(remoteViewNum) < 19) {
                            m_listener.onChangeRemoteViewVisibility(remoteViewNum, false);
                        }
                    }
                }
				m_imm.mainScreenOnPause(m_manySpeakerViewNumList);
            }
        }
    }

    void mainScreenOnDestroyView(FrameLayout mainScrollLayout) {
        if(m_infoAccessor != null) {
            if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
                // Finds the container made by addViewLayout through its tag; it must have been
                // added before this call.
                LinearLayout layout = (LinearLayout)mainScrollLayout.findViewWithTag("manyLayout");
                layout.removeAllViews();
            }
        }

        mainScrollLayout.removeAllViewsInLayout();
    }

    void mainScreenOnDestroy() {
        //一斉発言
        if(m_imm != null) {
            m_imm.mainScreenOnDestroy();
            m_imm = null;
        }
        if(m_msm != null) {
            m_msm.mainScreenOnDestroy();
            m_msm = null;
        }
        m_isv = null;

        m_msv = null;
        m_context = null;
        m_listener = null;
    }

    void setViewLayout(int orientation) {
        if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
            // Strip height comes from screen size, multiplying before dividing to keep integer
            // precision. Landscape width 1920 gives 1920*21/200 = 201. Portrait height 2000 gives
            // 2000*7/50 = 280.
            int selfViewSize = MainActivity.s_width * 21 / 200;
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                selfViewSize = MainActivity.s_height * 7 / 50;
            }
            // Remote thumbnails are a quarter larger than the self view, for example 280 + 70 =
            // 350.
            int remoteViewSize = selfViewSize + selfViewSize / 4;

            // The two weights add up to 1, so the surface and strip split the parent height. With
            // height 2000 and strip 350, the weights are 0.825 and 0.175.
            LinearLayout.LayoutParams surfaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float)(MainActivity.s_height - remoteViewSize) / MainActivity.s_height);
            m_msv.setLayoutParams(surfaceParams);

            LinearLayout.LayoutParams sv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float)remoteViewSize / MainActivity.s_height);
            m_isv.setLayoutParams(sv_params);

            m_imm.onChangeViewLayout(orientation, m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getCameraMode());
        } else {
            LinearLayout.LayoutParams surfaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            m_msv.setLayoutParams(surfaceParams);
        }
    }

    void addViewLayout(FrameLayout mainLayout) {
        if(m_infoAccessor.getRoomInfo().getCategory() == 2) {
            LinearLayout layout = new LinearLayout(m_context);
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layout_params);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The tag lets mainScreenOnDestroyView find this container again; the surface is added
            // before the strip so it sits on top.
            layout.setTag("manyLayout");
            mainLayout.addView(layout);
            layout.addView(m_msv);
            layout.addView(m_isv);
        } else {
            mainLayout.addView(m_msv);
        }
    }

    void onPauseSurfaceRefresh(boolean isVideoChanging) {
        m_msm.onPauseSurfaceRefresh(isVideoChanging);
    }

    void onStopSurfaceRefresh() {
        m_msm.onStopSurfaceRefresh();
    }

	boolean isManySpeaker(int deviceId) {
		return m_manySpeakerViewNumList.contains(deviceId);
	}

	int getManySpeakerNum() {
		return m_manySpeakerViewNumList.size();
	}

    /**
     * Replays the current speaker list into the strip after login video starts, marking each one
     * visible only if it is in slots 0 to 18.
     */
    void onStartVideoAtLogin() {
		m_imm.onStartVideoAtLogin();
        for(int many : m_manySpeakerViewNumList) {
			int num = m_manySpeakerViewNumList.indexOf(many);
			m_imm.onChangeManySpeaker(many, true, num < 19);
		}
    }

    @Override
    public void onSurfaceCreated(int color, int width, int height) {
        m_msm.onSurfaceCreated(color, width, height);
    }

    @Override
    public void onSurfaceChanged(int color, int width, int height) {
        if(m_infoAccessor != null) {
            m_msm.onSurfaceChanged(color, width, height, m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getCameraMode());
        }
    }

    @Override
    public void onConfigurationChanged(int orientation) {
        if(m_infoAccessor != null) {
            setViewLayout(orientation);
        }
    }

	@Override
	public void onScrollChanged(int scrollY) {
		m_imm.onScrollChanged(scrollY, m_manySpeakerViewNumList);
	}

	@Override
	public void onChangeScrollViewSize(int width, int height) {
		m_imm.onChangeScrollViewSize(width, height, m_manySpeakerViewNumList);
	}

    /**
     * Forwards strip visibility changes unchanged, and only while a listener is registered.
     */
    @Override
    public void onChangeRemoteViewVisibility(int remoteViewNum, boolean isVisible) {
        if(m_listener != null) {
            m_listener.onChangeRemoteViewVisibility(remoteViewNum, isVisible);
        }
    }

    @Override
    public void onDown(int x, int y) {
        m_msm.onDown(x, y);
    }

    @Override
    public void onLongPress(int x, int y) {
		if(m_infoAccessor == null) {
			return;
		}

        int viewNumber = m_msm.getTouchedViewNumber(x, y);
        // With remote views switched off, only a long press on the self slot is acted on.
        if(viewNumber != Define.Main.SELF_VIEW_NUM && !m_infoAccessor.getSettingInfo().isRemoteViewOn()) {
            return;
        }
        if(m_isPinchGesture) {
            return;
        }
        // A selection already made in the strip blocks a new selection on the surface.
        if(m_imm != null) {
            //選択状態
            if (m_imm.getSelectViewNum() > -1) {
                return;
            }
        }

        m_msm.onLongPress(x, y);
    }

    /**
     * Long press coming from the strip, identified by device id rather than coordinates.
     */
    @Override
    public void onLongPress(int deviceId) {
		if(m_infoAccessor == null) {
			return;
		}
        if(deviceId != Define.Main.SELF_VIEW_NUM && !m_infoAccessor.getSettingInfo().isRemoteViewOn()) {
            return;
        }
        if(m_isPinchGesture) {
            return;
        }
		// Speakers are shown on the surface, so their strip entries cannot be selected here.
		if(m_manySpeakerViewNumList.contains(deviceId)) {
			return;
		}
        // The self view can be selected only while it is shown and the camera is open.
        if(deviceId == Define.Main.SELF_VIEW_NUM && (!m_infoAccessor.getSettingInfo().isSelfViewOn() || !m_infoAccessor.isCameraOpen())) {
            return;
        }
        //選択状態
        if(deviceId != Define.Main.SELF_VIEW_NUM) {
            if(m_msm.getSelectViewNum() > -1) {
                return;
            }
            if(m_imm.getSelectViewNum() > -1) {
                return;
            }
        }

        m_imm.onLongPress(deviceId);
    }

    @Override
    public void onTouchUp(int viewNumber) {
		if(m_infoAccessor == null) {
			return;
		}

        int deviceId = -1;
        //サーフェスで see stop
        if(viewNumber == 0) {
            // After a handover the selection lives in the strip, so it is read and released there
            // even though the touch ended on the surface.
            if(m_isChangeSpeechSelect) {
                m_isChangeSpeechSelect = false;
                deviceId = m_imm.getSelectViewNum();
                if (deviceId == -1) {
                    return;
                }
                m_imm.onTouchUp();
            } else {
                deviceId = m_msm.getSelectViewNum();
                if (deviceId == -1) {
                    return;
                }
                m_msm.onTouchUp();
                // The surface selection is a slot index; in many-speaker mode it is turned into a
                // device id through the list, for example slot 1 holding 7 gives 7.
                if (m_infoAccessor.getRoomInfo().getCategory() == 2 && deviceId != Define.Main.SELF_VIEW_NUM) {
                    deviceId = m_manySpeakerViewNumList.get(deviceId);
                }
            }
        //一斉発言のスクロール画面で see stop
        } else if(viewNumber == 1) {
            // After a handover the selection lives on the surface as a slot index, so it is mapped
            // to a device id before release.
            if(m_isChangeSpeechSelect) {
                m_isChangeSpeechSelect = false;
                int viewNum = m_msm.getSelectViewNum();
                if(viewNum == -1) {
                    return;
                }
                deviceId = m_manySpeakerViewNumList.get(viewNum);
                m_msm.onTouchUp();
            } else {
                deviceId = m_imm.getSelectViewNum();
                if (deviceId == -1) {
                    return;
                }
                m_imm.onTouchUp();
            }
        }

        // The self slot and remote devices go to different listener callbacks.
        if(m_listener != null) {
            if (deviceId == Define.Main.SELF_VIEW_NUM) {
                m_listener.onSelectSelfView();
            } else {
                m_listener.onSelectRemoteView(deviceId);
            }
        }
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        m_msm.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onDoubleTap(int x, int y) {
		if(m_infoAccessor == null) {
			return;
		}

        // isExpandViewWrite marks a tap on a view that is switched on, which is the only case that
        // gets logged.
        boolean isExpand = false;
        boolean isExpandViewWrite = false;
        int viewNumber = m_msm.getTouchedViewNumber(x, y);
        if(Define.Main.SELF_VIEW_NUM == viewNumber && m_infoAccessor.getSettingInfo().isSelfViewOn()) {
            isExpand = isExpandSelfView();
            isExpandViewWrite = true;
        } else if(Define.Main.SELF_VIEW_NUM != viewNumber  && m_infoAccessor.getSettingInfo().isRemoteViewOn()) {
            // Compares with the surface model's current expanded index to learn whether this tap
            // will shrink or enlarge the view.
            isExpand = (m_msm.m_expandIndex == viewNumber);
            isExpandViewWrite = true;
        }

        //変更の場合
        if(isExpandViewWrite) {
            String userId = m_listener.getUserIdFromViewNum(viewNumber);
            if (userId != null) {
                // The state is read before onDoubleTap toggles it, so an expanded view is logged
                // as reduced and any other as expanded.
                String text = String.format(AppModule.getStrings(R.string.log_main_view_double_tapped), userId, AppModule.getStrings(isExpand ? R.string.log_value_reduced : R.string.log_value_expansion));
                LogFileManager.writeLogFile(2, text, false);
            }
        }

        m_msm.onDoubleTap(x, y, m_infoAccessor.isCameraOpen(), m_infoAccessor.getSettingInfo().isSelfViewOn(), m_infoAccessor.getSettingInfo().isRemoteViewOn());
    }

    @Override
    public boolean onScaleBegin() {
        m_isPinchGesture = true;
        return m_msm.onScaleBegin();
    }

    @Override
    public boolean onScale(float scaleFactor) {
        return m_msm.onScale(scaleFactor);
    }

    @Override
    public void onScaleEnd() {
        // Cleared before the model ends the scale, so long presses work again once the pinch is
        // over.
        m_isPinchGesture = false;
        m_msm.onScaleEnd();
    }

    public void setMainScreenControllerListener(MainScreenControllerListener listener) {
        m_listener = listener;
    }
}
