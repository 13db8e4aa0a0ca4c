/*
 * Shows a placeholder screen. The shared base layout gets a transparent FrameLayout that fills its
 * content area and holds a vertical LinearLayout, which holds a single WhiteBoardView. A new view
 * is built on every onCreateView, and the reference is dropped in onDestroyView.
 */
package jp.ne.melriro.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * ホワイトボード画面
 */
public class WhiteBoardFragment extends BaseFragment {
    /**	ホワイトボードView */
    private WhiteBoardView m_whiteBoardView = null;

    // 生成処理
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 画面レイアウト生成
        LinearLayout ll;
        FrameLayout fl;
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        LinearLayout contentsView = rootView.findViewById(R.id.frag_base_linear);
        // FrameLayoutの構成
        fl = new FrameLayout(m_context);
        // Both layouts fill their parent, so the WhiteBoardView gets the whole content area in
        // which to center its panel.
        fl.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        fl.setBackgroundColor(Color.TRANSPARENT);
        contentsView.addView(fl);
        // ベースレイアウトの構成
        ll = new LinearLayout(m_context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        fl.addView(ll);
        m_whiteBoardView = new WhiteBoardView(m_context);
        ll.addView(m_whiteBoardView);

        return rootView;
    }

    /**
     * 画面削除
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view so the fragment holds no reference to the destroyed hierarchy.
        m_whiteBoardView = null;
    }
}
