/*
 * Provides the common base for the screen controllers: it holds the typed model, the link to the
 * activity and an info accessor, and offers empty lifecycle hooks that mirror a fragment's so a
 * subclass overrides only what it needs. The links are set through setters after construction, so
 * the subclasses here check m_acInterface for null before using it.
 */
package jp.ne.melriro.presentation.controller;

import android.os.Bundle;
import android.view.View;

import jp.ne.melriro.domain.model.BaseFragmentModel;

public abstract class BaseFragmentController<M extends BaseFragmentModel> {
    private static final String TAG = BaseFragmentController.class.getSimpleName();

    /**
     * Package-private so subclasses assign it; every subclass shown that has a model creates it in
     * its constructor.
     */
    M m_model = null;
    ActivityControllerInterface m_acInterface = null;
    InfoAccessor m_infoAccessor = null;

    public void setActivityControllerInterface(ActivityControllerInterface acInterface) {
        m_acInterface = acInterface;
    }

    public void setInfoAccessor(InfoAccessor infoAccessor) {
        m_infoAccessor = infoAccessor;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onCreateView(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }

    /**
     * Clears the model and activity link but leaves m_infoAccessor; subclasses reset their model
     * first and call this last, because m_model is null afterwards.
     */
    public void onDestroy() {
        m_model = null;
        m_acInterface = null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public Bundle onSaveInstanceState(Bundle outState) {
        return outState;
    }
}
