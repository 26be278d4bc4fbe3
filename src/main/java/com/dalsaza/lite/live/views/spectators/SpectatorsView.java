/*
 * Shows an author's avatar, a name with an optional verification badge, a viewer count and an
 * elapsed-time timer, all driven by the presenter through the spectators View contract. The
 * constructor inflates the layout, styles the badge container, hides the timer until showTimer is
 * called, and sends taps on the avatar and on both containers to onAuthorClick when the presenter
 * allows it. bindUser sets the name, then waits for a layout pass before deciding on the badge,
 * because ellipsis information exists only after the text has been laid out.
 */
package com.dalsaza.lite.live.views.spectators;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.core.utils.VerifyInfoHelper;
import com.vk.dto.common.VerifyInfo;
import com.vk.emoji.Emoji;
import com.vk.imageloader.view.VKCircleImageView;
import com.dalsaza.lite.R;
import com.dalsaza.lite.live.base.DelimiterDigits;
import com.dalsaza.lite.utils.VKLiveUtils;

public class SpectatorsView extends FrameLayout implements SpectatorsContract.View {

    /**
     * Avatar, both containers and the badge container are the tap and styling targets; the rest
     * are text and icon pairs toggled together.
     */
    private final VKCircleImageView avatar;
    private final TextView nameText;
    private final TextView viewersText;
    private final TextView viewersCount;
    private final TextView timeText;
    private final ImageView viewersIcon;
    private final ImageView timeIcon;
    private final FrameLayout badgeContainer;
    private final LinearLayout leftContainer;
    private final LinearLayout rightContainer;
    private final View verifyBadge;

    private SpectatorsContract.Presenter presenter;

    public SpectatorsView(Context context) {
        this(context, null);
    }

    public SpectatorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_spectators, this, true);

        avatar = view.findViewById(R.id.spectators_avatar);
        nameText = view.findViewById(R.id.spectators_name);
        viewersText = view.findViewById(R.id.spectators_viewers_text);
        viewersCount = view.findViewById(R.id.viewers_count);
        timeText = view.findViewById(R.id.spectators_time_text);
        viewersIcon = view.findViewById(R.id.spectators_viewers_icon);
        timeIcon = view.findViewById(R.id.spectators_time_icon);
        verifyBadge = view.findViewById(R.id.spectators_verify);

        badgeContainer = view.findViewById(R.id.badge_container);

        leftContainer = view.findViewById(R.id.left_container);
        rightContainer = view.findViewById(R.id.right_container);

        // The badge container gets a rounded-rectangle background in the viewers background
        // colour.
        badgeContainer.setBackground(VKLiveUtils.createRoundRectDrawable(getResources(), 0.0f, 8.0f, ContextCompat.getColor(getContext(), R.color.spectators_viewers_background)));

        int themeGap = Screen.dpToPx(12.0f);
        // 12dp padding on the left, top and bottom, and 6dp on the right.
        setPadding(themeGap, themeGap, Screen.dpToPx(6.0f), themeGap);

        // The timer starts hidden; setTimeText only changes the text, and only showTimer makes it
        // visible.
        timeText.setVisibility(GONE);
        timeIcon.setVisibility(GONE);

        // One shared listener. Taps are ignored when no presenter is set or when isAuthorClickable
        // returns false.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null && presenter.isAuthorClickable()) {
                    presenter.onAuthorClick();
                }
            }
        };

        avatar.setOnClickListener(clickListener);
        leftContainer.setOnClickListener(clickListener);
        rightContainer.setOnClickListener(clickListener);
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

    public void showTimer() {
        timeText.setVisibility(VISIBLE);
        timeIcon.setVisibility(VISIBLE);
    }

    public void setTimeText(int sec) {
        // Formats as MM:SS below an hour and H:MM:SS from then on, for example 75 gives "01:15"
        // and 3725 gives "1:02:05".
        String text = DateUtils.formatElapsedTime(sec);
        timeText.setText(text);
    }

    public void setCurrentViewers(int count) {
        // Writes to viewers_count, a different TextView from the one setViewersVisible updates.
        // Spaces become non-breaking so the number stays on one line.
        viewersCount.setText(DelimiterDigits.format(count).replace(" ", "\u00A0"));
    }

    public void bindUser(String displayName, String imageUrl, boolean hasVerifyInfo, boolean isVerified, final VerifyInfo verifyInfo) {
        avatar.loadUrl(imageUrl);
        // A null name skips both the name and the badge update; the avatar still loads.
        if (displayName != null) {
            // Non-breaking spaces stop the name breaking between words, so a long name is cut at
            // the end rather than wrapped; emoji replacement runs on that result.
            nameText.setText(Emoji.instance().replaceEmoji((CharSequence) displayName.replace(" ", "\u00A0")));
            // Posted so the code runs after the new text has been laid out, when getLayout and
            // getLineCount reflect it.
            post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = nameText.getLayout();
                    int lineCount = nameText.getLineCount();
                    // A badge is shown whenever verifyInfo is non-null, with a drawable built in
                    // the white colour theme.
                    if (verifyInfo != null) {
                        verifyBadge.setBackground(VerifyInfoHelper.instance.createBadgeDrawable(verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white));
                        verifyBadge.setVisibility(VISIBLE);
                        // shift the badge left when the last line of the name is ellipsized
                        if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                            verifyBadge.setTranslationX((float) (-Screen.dpToPx(4.0f)));
                        }
                    } else {
                        // With no verifyInfo the badge takes no space.
                        verifyBadge.setVisibility(GONE);
                    }
                }
            });
        }
    }

    public void setViewersVisible(boolean visible, int viewersCount) {
        // Showing sets both the icon and the text, formatted the same way as the main count.
        if (visible) {
            viewersText.setVisibility(VISIBLE);
            viewersIcon.setVisibility(VISIBLE);
            viewersText.setText(DelimiterDigits.format(viewersCount).replace(" ", "\u00A0"));
        } else {
            hideViewers();
        }
    }

    public void hideViewers() {
        // Hides the icon and the text together; the last text stays set for when they are shown
        // again.
        viewersText.setVisibility(GONE);
        viewersIcon.setVisibility(GONE);
    }
}
