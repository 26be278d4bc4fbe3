/*
 * Shows one catalogued gift as a RecyclerView item with a fixed size. bind stores the gift, sets
 * the selection state without animation, loads the image sized to the tile, and picks a caption:
 * free, a remaining count, or a star price. Selection is shown by fading a dimming overlay in or
 * out. A tap on the image is forwarded to the presenter, held through a weak reference, together
 * with the gift from the most recent bind.
 */
package com.dalsaza.lite.live.views.gifts.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;
import com.dalsaza.lite.R;
import com.dalsaza.lite.api.models.CatalogedGift;
import com.dalsaza.lite.live.views.gifts.GiftsContract;
import com.dalsaza.lite.ui.BadooTextView;

import java.lang.ref.WeakReference;

public class Gift extends FrameLayout {
    private final VKImageView image;
    private final BadooTextView countText;
    private final FrameLayout overlay;
    /**
     * 86dp converted to pixels once and passed to getImageUrl, so the requested image matches the
     * width left after the padding set below.
     */
    private final int imageSize;

    private CatalogedGift gift;
    private boolean selected;
    /**
     * Weak, so the tile does not keep the presenter alive; once it is collected, get returns null
     * and taps do nothing.
     */
    private WeakReference<GiftsContract.Presenter> presenterRef;

    public Gift(Context context) {
        this(context, null);
    }

    public Gift(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Gift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_gift, this, true);

        image = findViewById(R.id.gift_image);
        countText = findViewById(R.id.gift_count_text);
        overlay = findViewById(R.id.gift_bg_overlay);

        imageSize = Screen.dpToPx(86f);

        // The field starts false and setSelected acts only on a change, so this direct call is
        // what first sets the overlay to transparent.
        selected = false;
        updateOverlay(selected, false);

        image.setActualScaleType(new GiftScaleType(this));
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftsContract.Presenter presenter = presenterRef.get();
                if (presenter != null) {
                    presenter.onGiftClick(gift);
                }
            }
        });

        // 102x118dp cell with 16dp right and 12dp bottom padding leaves 86x106dp for content; 102
        // - 16 = 86 matches imageSize.
        setLayoutParams(new RecyclerView.LayoutParams(Screen.dpToPx(102f), Screen.dpToPx(118f)));
        setPadding(0, 0, Screen.dpToPx(16f), Screen.dpToPx(12f));
    }

    private void updateOverlay(boolean selected, boolean animated) {
        if (animated) {
            // Fades over 200ms to 0.76 alpha when selected, or to 0 when not.
            overlay.animate().alpha(selected ? 0.76f : 0f).setDuration(200).start();
        } else {
            overlay.setAlpha(selected ? 0.76f : 0f);
        }
    }

    public void bind(CatalogedGift gift, boolean selected) {
        this.gift = gift;
        // Not animated, so a rebound tile shows its selection state at once.
        setSelected(selected, false);

        image.loadUrl(this.gift.gift.getImageUrl(imageSize));

        // True only for a limited, paid gift with a positive remaining count. For example,
        // limited, free=false and remaining=3 gives true; remaining of null or 0 falls back to the
        // price caption.
        boolean hasOther = gift.isLimited() && !gift.free && gift.remaining != null && gift.remaining > 0;

        // Priority: free text first, then the remaining-count plural, otherwise the price plural,
        // with the number used both to pick the plural form and to fill the text.
        countText.setText(gift.free
                ? getContext().getString(R.string.live_gifts_free)
                : hasOther
                ? getContext().getResources().getQuantityString(R.plurals.live_gifts_other, gift.remaining, gift.remaining)
                : getContext().getResources().getQuantityString(R.plurals.live_gifts_stars, gift.price, gift.price));
    }

    public void setSelected(boolean selected, boolean animated) {
        // Does nothing when the state is unchanged, so repeated binds with the same value do not
        // restart the fade.
        if (this.selected != selected) {
            this.selected = selected;
            updateOverlay(this.selected, animated);
        }
    }

    public void setPresenter(GiftsContract.Presenter presenter) {
        presenterRef = new WeakReference<>(presenter);
    }
}
