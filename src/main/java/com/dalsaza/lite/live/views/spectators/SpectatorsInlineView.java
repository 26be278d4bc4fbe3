/*
 * Compact variant of the spectators View contract. It inflates a layout that holds only a viewer
 * count, sets a background, and forwards close, action and refresh calls to the presenter once one
 * is set. Of the display calls, only setCurrentViewers changes what it shows.
 */
package com.dalsaza.lite.live.views.spectators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.dto.common.VerifyInfo;
import com.dalsaza.lite.R;
import com.dalsaza.lite.live.base.DelimiterDigits;

public class SpectatorsInlineView extends FrameLayout implements SpectatorsContract.View {
    private final TextView viewersText;

    /**
     * Null until setPresenter runs; each forwarding method checks for null and drops the call in
     * that case.
     */
    private SpectatorsContract.Presenter presenter;

    public SpectatorsInlineView(Context context) {
        this(context, null);
    }

    public SpectatorsInlineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectatorsInlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the returned view is this FrameLayout itself, and the lookup
        // below searches the inflated children.
        View view = inflater.inflate(R.layout.view_spectators_inline, this, true);

        viewersText = view.findViewById(R.id.viewers_count);

        setBackgroundResource(R.drawable.spectator_inline_bg);
    }

    @Override
    public void setPresenter(SpectatorsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void onCloseClick() {
        if (presenter != null) {
            presenter.onCloseClick();
        }
    }

    public void onActionClick() {
        if (presenter != null) {
            presenter.onActionClick();
        }
    }

    public void onRefresh() {
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Override
    public SpectatorsContract.Presenter getPresenter() {
        return presenter;
    }

    public void setCurrentViewers(int count) {
        // Every ordinary space in the formatted count becomes a non-breaking space (U+00A0), so
        // the number cannot wrap onto two lines.
        viewersText.setText(DelimiterDigits.format(count).replace(" ", "\u00A0"));
    }

    public void setTimeText(int sec) {

    }

    public void bindUser(String displayName, String imageUrl, boolean hasVerifyInfo, boolean isVerified, VerifyInfo verifyInfo) {

    }

    public void setViewersVisible(boolean visible, int viewersCount) {

    }

    public void showTimer() {

    }

    public void hideViewers() {

    }
}
