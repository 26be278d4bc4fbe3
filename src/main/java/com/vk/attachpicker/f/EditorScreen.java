/*
 * Runs a full-screen photo editor: it loads the image into imageState, prepares the working bitmap
 * off the main thread, then stacks a filter view, a drawing layer and a sticker layer over it. The
 * user can swipe through filters, tune the enhance intensity, draw, add bitmap and text stickers,
 * and crop on a separate CropScreen. Each tool button swaps the top and bottom bars for a tool
 * panel through paired animations. These lock orientation and disable the controls until they end,
 * and isBusy refuses rapid repeat taps. Saving renders the filter output, stickers and drawing
 * into one bitmap in a background task, then either opens avatar area selection or writes a JPEG
 * and hands back a result intent. onPause releases the filter view and onResume rebuilds it
 * through startProcessing; leaving with edits asks for confirmation first.
 */
package com.vk.attachpicker.f;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.attachpicker.AttachResulter;
import com.vk.attachpicker.Picker;
import com.vk.attachpicker.SelectionContext;
import com.vk.attachpicker.state.ImageState;
import com.vk.attachpicker.analytics.EditorAnalytics;
import com.vk.attachpicker.analytics.PhotoAttachesAnalytics;
import com.vk.attachpicker.drawing.DrawingView;
import com.vk.attachpicker.editor.LutManager;
import com.vk.attachpicker.editor.SnapsterImageEditorView;
import com.vk.attachpicker.editor.filters.AllInOneFilter;
import com.vk.attachpicker.editor.api.ApiFilter;
import com.vk.attachpicker.editor.api.ApiFilterWrapper;
import com.vk.attachpicker.editor.api.FiltersController;
import com.vk.attachpicker.stickers.BitmapSticker;
import com.vk.attachpicker.stickers.EditorStickerView;
import com.vk.attachpicker.stickers.Sticker;
import com.vk.attachpicker.stickers.StickersDrawingView;
import com.vk.attachpicker.stickers.text.TextSticker;
import com.vk.attachpicker.stickers.text.TextStickerDialog;
import com.vk.attachpicker.stickers.text.TextStickerInfo;
import com.vk.attachpicker.util.AsyncTask;
import com.vk.attachpicker.util.OrientationLocker;
import com.vk.attachpicker.util.PickerStickers;
import com.vk.attachpicker.util.TooltipController;
import com.vk.attachpicker.util.Utils;
import com.vk.attachpicker.widget.AspectRatioFrameLayout;
import com.vk.attachpicker.widget.BgColorFrameLayout;
import com.vk.attachpicker.widget.ColorSelectorView;
import com.vk.attachpicker.widget.EditorBottomPanel;
import com.vk.attachpicker.widget.FiltersViewPager;
import com.vk.attachpicker.widget.LoadingDialog;
import com.vk.attachpicker.widget.LocalImageView;
import com.vk.attachpicker.widget.ViewPagerAdapter;
import com.vk.attachpicker.widget.VkSeekBar;
import com.vk.bridges.AuthBridge3;
import com.vk.core.files.CameraUtils;
import com.vk.core.files.FileUtils;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.core.util.AnimationUtils;
import com.vk.core.util.BitmapUtils;
import com.vk.core.util.Screen;
import com.vk.core.util.TimeoutLock;
import com.vk.crop.CropAspectRatio;
import com.vk.crop.CropUtils;
import com.vk.crop.RectCropOverlayView;
import com.vk.mediastore.system.MediaStoreEntry;
import com.vk.stickers.Stickers;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKAlertDialog.AlertDialogBuilder;
import com.dalsaza.lite.functions.F0;
import com.dalsaza.lite.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditorScreen extends BaseScreen implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Main-looper handler, created identically by both constructors.
     */
    final Handler handler;
    StickersDrawingView stickersView;
    private final AttachResulter attachResulter;
    private final ResultCallback resultCallback;
    private final boolean avatarMode;
    private final EditorAnalytics analytics = EditorAnalytics.getInstance();
    /**
     * isBusy arms this lock on each action it lets through and refuses actions while it reports
     * locked, so double taps on tool buttons start only one transition.
     */
    private final TimeoutLock actionLock = new TimeoutLock(500);
    /**
     * Fetched once at construction; FilterPagerAdapter puts its own Original entry in front of
     * these, so pager indices are shifted by one relative to this list.
     */
    private final ArrayList<ApiFilterWrapper> filters = FiltersController.getFilters();
    private final OrientationLocker orientationLocker = new OrientationLocker();
    /**
     * Rebuilds the filter only when the selected page differs from the last applied raw page
     * position, so reselecting the applied page does no work.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position != lastFilterIndex) {
                applyFilter();
            }
        }
    };
    private View adjustButton;
    private int backgroundColor;
    private View backButton;
    private BgColorFrameLayout rootLayout;
    private View bottomBar;
    private View bottomPanel;
    private AspectRatioFrameLayout aspectFrame;
    private FrameLayout imageFrame;
    private LocalImageView imageView;
    private View topBar;
    private int topPadding = 0;
    private TextView titleLabel;
    private FrameLayout cropContainer;
    private FrameLayout overlayFrame;
    private boolean controlsEnabled;
    private TextView adjustValueText;
    private View stickerButton;
    private View textButton;
    private EditorBottomPanel editorPanel;
    private DrawingView drawingView;
    private View drawPanel;
    /**
     * Survives between crop sessions: CropScreen reports changes through onRatioChanged and gets
     * the last value back on the next startCrop.
     */
    private CropAspectRatio cropRatio = CropAspectRatio.NOT_SELECTED;
    private FrameLayout adjustPanel;
    private View cropButton;
    private View applyButton;
    private View dimOverlay;
    private View dimShade;
    private FrameLayout stickerContainer;
    private TextView tooltipText;
    /**
     * Non-null only while a processing task exists; onPostExecute and onDestroy both clear it,
     * which lets startProcessing run again on a later resume.
     */
    private AsyncTask<Void, Void, Void> processTask;
    private SnapsterImageEditorView snapsterView;
    private TooltipController tooltip;
    /**
     * Chosen by onResume: when true the animated entry runs before processing; when false
     * processing starts at once. Both entry and exit animations reset it to false right after
     * starting.
     */
    private boolean transitioning;
    private int transparentColor;
    private final ImageState imageState;
    private final MediaStoreEntry mediaEntry;
    private VkSeekBar adjustSeekBar;
    /**
     * Intensity being edited; imageState keeps the committed enhance value. Apply copies this into
     * imageState, cancel copies imageState back into this.
     */
    private float filterValue;
    private FiltersViewPager filtersPager;
    private FilterPagerAdapter filtersAdapter;
    /**
     * Raw pager position, not reduced modulo the filter count, compared against positions in
     * pageListener.
     */
    private int lastFilterIndex;
    private View drawButton;
    private LinearLayout drawToolsRow;
    private ImageView undoIcon;
    private ImageView brushIcon;
    private ImageView redoIcon;
    private ImageView colorIcon;
    private ImageView eraserIcon;
    private ColorSelectorView colorSelector;
    private EditorStickerView stickerView;
    private TextStickerDialog textDialog;
    private int busyState = 0;

    /**
     * Media-store variant: createView loads mediaEntry into imageView and that load callback
     * starts processing, in addition to the start from onResume.
     */
    public EditorScreen(MediaStoreEntry entry, ResultCallback callback, boolean avatar, AttachResulter attachResulter) {
        handler = new Handler(Looper.getMainLooper());
        imageState = new ImageState(entry);
        resultCallback = callback;
        mediaEntry = entry;
        avatarMode = avatar;
        this.attachResulter = attachResulter;
        // Sticker data is preloaded here, before any view exists, so the sticker panel can fill
        // quickly later.
        initStickers();
    }

    /**
     * File variant: mediaEntry stays null, so createView skips the image view load, processing
     * starts only from onResume, and onPhotoEdited receives true as its first argument.
     */
    public EditorScreen(File file, ResultCallback callback, boolean avatar, AttachResulter attachResulter) {
        handler = new Handler(Looper.getMainLooper());
        imageState = new ImageState(file);
        resultCallback = callback;
        mediaEntry = null;
        avatarMode = avatar;
        this.attachResulter = attachResulter;
        initStickers();
    }

    /**
     * Fades the sticker picker out over 200 ms and sets it GONE only when the fade ends; it does
     * nothing when the picker was never created or is already gone.
     */
    final void hideStickerPanel() {
        if (stickerView == null || stickerView.getVisibility() == View.GONE) return;
        stickerView.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        stickerView.setVisibility(View.GONE);
                    }
                })
                .setDuration(200)
                .start();
    }

    /**
     * Shows the bitmap sticker picker, creating it on first use and adding it to the root layout
     * so it sits above the editor. The same view is reused and only refreshed on later openings.
     */
    private void showStickerPanel() {
        dismissTransientUi();
        if (isBusy() || busyState != 0) return;
        Activity activity = getActivity();
        if (activity == null) return;
        if (stickerView == null) {
            stickerView = new EditorStickerView(activity, new EditorStickerView.StickerClickListener() {
                // Picking a sticker adds it to the sticker layer, closes the picker, may show the
                // sticker tooltip and posts a sticker panel analytics event.
                public void onBitmapStickerSelected(BitmapSticker sticker) {
                    stickersView.addSticker(sticker);
                    hideStickerPanel();
                    showStickerTooltip();
                    refreshStickers(false);
                }
            });
            // The top bar's padding holds the current top inset (onTopInsetChanged sets both), so
            // a picker created late still clears the status area; later inset changes reach it
            // through onTopInsetChanged.
            stickerView.setTopPadding(topBar.getPaddingTop());
            stickerView.setVisibility(View.GONE);
            rootLayout.addView(stickerView);
        }
        // Clearing the listener matters: a ViewPropertyAnimator keeps its last listener, so
        // without setListener(null) the GONE listener left by hideStickerPanel would hide the
        // picker again when this fade-in ends.
        stickerView.setAlpha(0);
        stickerView.setVisibility(View.VISIBLE);
        stickerView.refresh();
        stickerView.animate().alpha(1).setListener(null).setDuration(200).start();
    }

    /**
     * Opens the text entry dialog for a new text sticker; at most one dialog exists at a time
     * because a non-null textDialog blocks a second one.
     */
    private void showTextDialog() {
        dismissTransientUi();
        if (isBusy() || busyState != 0) return;
        if (textDialog == null) {
            // Hides the top bar while the dialog is open
            topBar.animate().alpha(0).setDuration(200).start();
            textDialog = new TextStickerDialog(getActivity(), false, new TextStickerDialog.TextStickerListener() {
                @Override
                public void onTextSubmitted(String text, TextStickerInfo info) {
                    // Empty or null text adds nothing, but the dialog's dismiss listener still
                    // restores the top bar.
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    // The new text sticker is given a width 64 dp narrower than the measured
                    // sticker layer.
                    stickersView.addSticker(new TextSticker(stickersView.getMeasuredWidth() - Screen.dp(64), text, info));
                    showTextTooltip();
                    refreshStickerAnalytics(false);
                }
            });
            // Clearing textDialog on dismiss is what allows the next dialog to open and tells
            // onBackPressed that no dialog is showing.
            textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    topBar.animate().alpha(1.0f).setDuration(200).start();
                    textDialog = null;
                }
            });
            textDialog.show();
        }
    }

    /**
     * Drives the draw button: it opens the draw panel and snapshots the drawing so cancelDrawing
     * can roll back to this point.
     */
    private void undoDrawing() {
        dismissTransientUi();
        if (isBusy() || busyState != 0) return;
        // The button that steps back through strokes is enabled only while the drawing history
        // holds at least one stroke.
        redoIcon.setEnabled(drawingView.getHistorySize() > 0);
        // Snapshot restored by cancelDrawing; the eraser icon handler saves again to keep the
        // strokes drawn meanwhile.
        drawingView.saveState();
        // Drawing takes touches and the sticker layer stops receiving them; the same call runs
        // again after the panel animation, since setControlsEnabled does not touch these layers.
        setDrawingTouchEnabled(true);
        hidePanelAnimated(drawPanel, new Runnable() {
            @Override
            public void run() {
                setDrawingTouchEnabled(true);
            }
        });
    }

    /**
     * Animates the image into the crop layout, then opens CropScreen with a listener that maps the
     * result back onto this screen's layers.
     */
    private void startCrop() {
        dismissTransientUi();
        if (isBusy() || busyState != 0) return;
        animateCropOut(new Runnable() {
            @Override
            public void run() {
                // The crop screen opens only if this screen is still resumed once the out
                // animation ends; otherwise the crop is skipped.
                if (!isResumed()) {
                    return;
                }
                final BaseScreen proxy = new CropScreen(imageState, new CropScreen.CropListener() {

                    @Override
                    public RectF getCropRect(float aspectRatio) {
                        return CropUtils.fitRect(aspectRatio, imageFrame.getMeasuredWidth(), imageFrame.getMeasuredHeight(), 0.0f, 0.0f, 0.0f, 0.0f);
                    }

                    @Override
                    public void onCropped(Bitmap sourceBitmap, Matrix matrix) {
                        // The new frame rect comes from the cropped bitmap's aspect ratio; the
                        // drawing and stickers are mapped with the crop screen's matrix and
                        // imageState's crop matrix, so they stay on the same image content, then
                        // both layers are resized to the rect.
                        RectF newRect = getCropRect(BitmapUtils.getAspectRatio(sourceBitmap));
                        Matrix m = imageState.getCropMatrix(newRect);
                        drawingView.transform(matrix, m);
                        stickersView.transform(matrix, m);
                        drawingView.setSize((int) newRect.width(), (int) newRect.height());
                        stickersView.setSize((int) newRect.width(), (int) newRect.height());
                        aspectFrame.setAspectRatio(imageState.getAspectRatio());
                        showBitmap(sourceBitmap);
                    }

                    @Override
                    public void onCropRectChanged(RectF rect) {
                        animateCropResult(rect);
                    }

                    @Override
                    public void onRatioChanged(CropAspectRatio ratio) {
                        cropRatio = ratio;
                    }
                }, cropRatio);

                openScreen(proxy);
            }
        });
    }

    /**
     * Opens the enhance panel with the seek bar set to the committed value. When that value is
     * exactly zero, it animates the intensity up to 0.5 once the panel is in place, with controls
     * disabled for the 300 ms of that animation.
     */
    private void showAdjustPanel() {
        dismissTransientUi();
        if (isBusy() || busyState != 0) return;
        // filterValue is resynced from imageState here, so an earlier cancelled edit cannot leak
        // into this session.
        filterValue = imageState.getEnhanceValue();
        adjustSeekBar.setValue(filterValue);
        hidePanelAnimated(adjustPanel, new Runnable() {
            @Override
            public void run() {
                if (imageState.getEnhanceValue() == 0.0f) {
                    setControlsEnabled(false);
                    // Demonstrates the enhancement by moving the value up
                    ValueAnimator animator = ObjectAnimator.ofFloat(0.0f, 0.5f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Each frame writes the animated value to filterValue, the seek bar
                            // and the live filter. After the animation filterValue is 0.5, which
                            // becomes committed only if the user presses apply.
                            filterValue = (Float) valueAnimator.getAnimatedValue();
                            adjustSeekBar.setValue(filterValue);
                            if (snapsterView != null && snapsterView.getFilter() != null) {
                                snapsterView.getFilter().setIntensity(filterValue);
                            }
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            // Re-enables controls after the demo; the panel transition has already
                            // enabled them once, and they are disabled again at the start of this
                            // animation.
                            setControlsEnabled(true);
                        }
                    });
                    animator.setInterpolator(AnimationUtils.DECELERATE);
                    animator.setDuration(300);
                    animator.start();
                }
            }
        });
    }

    /**
     * Panel visibility is how onBackPressed decides which tool is open; the panel animations set
     * it.
     */
    private boolean isAdjustVisible() {
        return adjustPanel.getVisibility() == View.VISIBLE;
    }

    private boolean isDrawPanelVisible() {
        return drawPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Enter edit mode
     */
    private void enterEditMode() {
        // Locks orientation so a rotation cannot change the measured sizes used below
        // mid-animation; the lock is released when the animation ends.
        final Activity activity = getActivity();
        orientationLocker.lock(activity);
        setControlsEnabled(false);
        // Start coordinates
        final RectF from = CropUtils.fitRect(aspectFrame.getAspectRatio(), imageFrame.getMeasuredWidth(), imageFrame.getMeasuredHeight(), 0.0f, 0.0f, 0.0f, 0.0f);
        // End coordinates
        final RectF to = CropUtils.fitRect(aspectFrame.getAspectRatio(), imageFrame.getMeasuredWidth(), Picker.getContext().getResources().getDimension(2131165614) + imageFrame.getMeasuredHeight(), 0.0f, 0.0f, 0.0f, 0.0f);
        // Scale and offsets place the image as if fitted into a frame made taller by a dimension
        // resource. For example, with a frame width of 1000 and a scale of 1.1, translationX is
        // -(1100 - 1000) / 2 = -50.
        final float scale = to.width() / from.width();
        final float translationY = to.top - from.top;
        final float translationX = -(imageFrame.getMeasuredWidth() * scale - imageFrame.getMeasuredWidth()) / 2f;
        // Animation set
        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(AnimationUtils.DECELERATE);
        // The start pose is applied to the views before the animator starts, so the 16 ms start
        // delay never shows the final layout for a frame.
        topBar.setAlpha(0.0f);
        imageFrame.setTranslationY(translationY);
        imageFrame.setTranslationX(translationX);
        imageFrame.setScaleX(scale);
        imageFrame.setScaleY(scale);
        bottomBar.setTranslationY(bottomBar.getHeight());
        bottomPanel.setTranslationY(bottomBar.getHeight());
        set.playTogether(ObjectAnimator.ofFloat(topBar, View.ALPHA, 0.0f, 1.0f), ObjectAnimator.ofFloat(imageFrame, View.TRANSLATION_X, translationX, 0.0f), ObjectAnimator.ofFloat(imageFrame, View.TRANSLATION_Y, translationY, 0.0f), ObjectAnimator.ofFloat(imageFrame, View.SCALE_X, scale, 1.0f), ObjectAnimator.ofFloat(imageFrame, View.SCALE_Y, scale, 1.0f), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, bottomBar.getHeight(), 0.0f), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, bottomBar.getHeight(), 0.0f));
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // The bitmap processing starts only after the entry animation, so its background
                // work and dim overlay do not overlap the transition.
                startProcessing();
                orientationLocker.unlock(activity);
                setControlsEnabled(true);
            }
        });
        set.setDuration(175);
        set.setStartDelay(16);
        set.start();
        // Cleared right after starting, so a later onResume takes the direct processing path.
        transitioning = false;
    }

    /**
     * Posts a crop analytics event 100 ms later; saveAndFinish calls it only when the crop state
     * is not default.
     */
    private void scheduleDelayedRefresh() {
        Picker.postDelayed(new Runnable() {
            public void run() {
                analytics.trackCrop();
            }
        }, 100);
    }

    /**
     * Sets the brush type and the selector color, and tints the color icon with a color resource;
     * the color icon handler calls it with zero for both.
     */
    private void setBrushAndColor(int brushType, int color) {
        drawingView.setBrushType(brushType);
        colorSelector.setSelectedColor(color);
        colorIcon.setColorFilter(ContextCompat.getColor(getActivity(), 2131100104));
    }

    private void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    private void animateCropResult(final RectF to) {
        // Animates the image from the crop rectangle back into place
        final Activity activity = getActivity();
        // Controls stay off until the animation ends. The unlock at the end pairs with the
        // orientation lock taken in animateCropOut before the crop screen opened.
        setControlsEnabled(false);
        // Deferred to the next layout of aspectFrame so measured sizes reflect the aspect ratio
        // set by the crop result.
        Utils.runOnLayout(aspectFrame, new Runnable() {

            public void run() {
                // Start coordinates
                final RectF from = CropUtils.fitRect(aspectFrame.getAspectRatio(), imageFrame.getMeasuredWidth(), imageFrame.getMeasuredHeight(), 0.0f, 0.0f, 0.0f, 0.0f);
                // aspectFrame is first moved onto the crop rect, then animated back to identity.
                // For example, a crop rect 800 wide at left 100 against a fitted rect 1000 wide at
                // left 0 gives a scale of 0.8 and translationX 100.
                final float scale = to.width() / from.width();
                final float translationX = to.left - from.left;
                final float translationY = to.top - from.top;
                aspectFrame.setTranslationX(translationX);
                aspectFrame.setTranslationY(translationY);
                aspectFrame.setScaleX(scale);
                aspectFrame.setScaleY(scale);
                // Animation
                AnimatorSet set = new AnimatorSet();
                // The background animates back to backgroundColor, reversing the change to
                // transparentColor made in animateCropOut; the bars use accelerate while the image
                // uses decelerate.
                set.playTogether(AnimationUtils.decelerate(ObjectAnimator.ofFloat(overlayFrame, View.ALPHA, 1.0f)), AnimationUtils.decelerate(ObjectAnimator.ofFloat(aspectFrame, View.SCALE_X, 1.0f)), AnimationUtils.decelerate(ObjectAnimator.ofFloat(aspectFrame, View.SCALE_Y, 1.0f)), AnimationUtils.decelerate(ObjectAnimator.ofFloat(aspectFrame, View.TRANSLATION_Y, 0.0f)), AnimationUtils.decelerate(ObjectAnimator.ofFloat(aspectFrame, View.TRANSLATION_X, 0.0f)), AnimationUtils.decelerate(ObjectAnimator.ofFloat(topBar, View.ALPHA, 1.0f)), AnimationUtils.decelerate(AnimationUtils.ofArgb(rootLayout, BgColorFrameLayout.BACKGROUND_COLOR, backgroundColor)), AnimationUtils.accelerate(ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0.0f)), AnimationUtils.accelerate(ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, 0.0f)));
                set.setDuration(175);
                set.addListener(new AnimatorListenerAdapter() {

                    public void onAnimationEnd(Animator animator) {
                        // Unlocking, enabling controls
                        orientationLocker.unlock(activity);
                        setControlsEnabled(true);
                    }
                });
                set.start();
            }
        });
    }

    /**
     * Closes the given tool panel and brings back the top and bottom bars in two 175 ms phases run
     * one after the other: the panel slides down, then the bars return.
     */
    private void showPanelAnimated(final View panel) {
        // Switching from chosen panel to the bottom bar
        final Activity activity = getActivity();
        orientationLocker.lock(activity);
        setControlsEnabled(false);
        // Offsets for bottom bars
        final int bottomOffset = (int) activity.getResources().getDimension(2131165615);
        // First bar out
        panel.setTranslationY(0);
        panel.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        topBar.setAlpha(0);
        AnimatorSet setA = new AnimatorSet();
        setA.playTogether(ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, new float[]{(float) panel.getLayoutParams().height}), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, new float[]{(float) bottomOffset}));
        setA.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                panel.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                topBar.setAlpha(0);
                bottomBar.setVisibility(View.VISIBLE);
                // At the end of phase one, the bottom bar is placed at the offset so phase two
                // slides it from there up to rest.
                bottomBar.setTranslationY((float) bottomOffset);
            }
        });
        setA.setInterpolator(AnimationUtils.ACCELERATE);
        setA.setDuration(175);
        // Second bar in
        AnimatorSet setB = new AnimatorSet();
        setB.playTogether(ObjectAnimator.ofFloat(topBar, View.ALPHA, 1.0f), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0.0f), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, 0.0f));
        setB.setInterpolator(AnimationUtils.DECELERATE);
        setB.setDuration(175);
        // Animation set
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(setA, setB);
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // Resets the seek bar to filterValue, which apply or cancel has just synced with
                // imageState.
                adjustSeekBar.setValue(filterValue);
                setControlsEnabled(true);
                // Unlocking the screen
                orientationLocker.unlock(activity);
            }
        });
        set.start();
    }

    /**
     * Opens the given tool panel: phase one fades the top bar and slides the bars down by
     * bottomOffset, phase two slides the panel up from its own height. The runnables run only
     * after both phases end.
     */
    private void hidePanelAnimated(final View panel, final Runnable... runnables) {
        // Switching from bottom bar to the specified panel
        final Activity activity = getActivity();
        orientationLocker.lock(activity);
        setControlsEnabled(false);
        // Offsets for bottom bars
        final int bottomOffset = (int) activity.getResources().getDimension(2131165615);
        // Bottom bar out
        bottomBar.setTranslationY(0);
        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        // The panel stays GONE during phase one and becomes visible only when phase one ends, so
        // it is not seen behind the leaving bars.
        panel.setVisibility(View.GONE);
        AnimatorSet setA = new AnimatorSet();
        setA.playTogether(ObjectAnimator.ofFloat(topBar, View.ALPHA, 0.0f), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, bottomOffset), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, bottomOffset));
        setA.setInterpolator(AnimationUtils.ACCELERATE);
        setA.setDuration(175);
        setA.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animator) {
                panel.setVisibility(View.VISIBLE);
            }
        });
        // Panel in
        AnimatorSet setB = new AnimatorSet();
        // The bottom panel ends at bottomOffset minus the panel height. For example, an offset of
        // 100 and a panel 300 tall give -200, lifting it 200 px so it sits just above the panel.
        setB.playTogether(ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, panel.getLayoutParams().height, 0), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, bottomOffset - panel.getLayoutParams().height));
        setB.setInterpolator(AnimationUtils.DECELERATE);
        setB.setDuration(175);
        // Animation set
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(setA, setB);
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                setControlsEnabled(true);
                // Runnables run after controls are enabled and before the orientation unlock, so
                // they can disable controls again, as showAdjustPanel's demo does.
                for (Runnable r : runnables)
                    r.run();
                // Unlocking the screen
                orientationLocker.unlock(activity);
            }
        });
        set.start();
    }

    /**
     * Shrinks aspectFrame into the padded crop area below the top bar, hides the overlays and
     * bars, and fades the background to transparentColor. The orientation lock taken here is not
     * released in this method.
     */
    private void animateCropOut(Runnable endAction) {
        orientationLocker.lock(getActivity());
        setControlsEnabled(false);
        // Start coordinates
        final RectF from = CropUtils.fitRect(aspectFrame.getAspectRatio(), imageFrame.getMeasuredWidth(), imageFrame.getMeasuredHeight(), RectCropOverlayView.PADDING, topBar.getPaddingTop() + RectCropOverlayView.PADDING, RectCropOverlayView.PADDING, RectCropOverlayView.PADDING);
        // End coordinates
        final float scale = from.width() / aspectFrame.getMeasuredWidth();
        final float translationY = from.top - aspectFrame.getTop();
        final float translationX = from.left - aspectFrame.getLeft();
        // Interface elements animation

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(overlayFrame, View.ALPHA, 0), ObjectAnimator.ofFloat(aspectFrame, View.SCALE_X, scale), ObjectAnimator.ofFloat(aspectFrame, View.SCALE_Y, scale), ObjectAnimator.ofFloat(aspectFrame, View.TRANSLATION_Y, translationY), ObjectAnimator.ofFloat(aspectFrame, View.TRANSLATION_X, translationX), ObjectAnimator.ofFloat(topBar, View.ALPHA, 0), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, bottomBar.getHeight()), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, bottomBar.getHeight()), AnimationUtils.ofArgb(rootLayout, BgColorFrameLayout.BACKGROUND_COLOR, transparentColor));
        set.setInterpolator(AnimationUtils.ACCELERATE);
        set.setDuration(175);
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // endAction is posted rather than called, so it runs on a later main-loop turn
                // after the animator has finished its own callbacks.
                Picker.post(endAction);
                setControlsEnabled(true);
            }
        });
        set.start();
    }

    /**
     * Shows the dim shade, optionally with a 200 ms fade, and sets dimOverlay to alpha 0.
     */
    private void showDimOverlay(boolean animate) {
        dimShade.setVisibility(View.VISIBLE);
        dimOverlay.setAlpha(0);
        if (animate) {
            dimShade.setAlpha(0);
            // setListener(null) drops the INVISIBLE listener that hideDimOverlay may have left,
            // which would otherwise hide the shade when this fade ends.
            dimShade.animate().alpha(1).setListener(null).setDuration(200).start();
        } else {
            dimShade.setAlpha(1);
        }
    }

    private void hideDimOverlay(boolean animate) {
        // An already invisible shade returns early, so repeated hide calls do not restart the
        // fade.
        if (dimShade.getVisibility() == View.INVISIBLE) return;
        if (animate) {
            dimShade.setAlpha(1);
            dimShade.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    dimShade.setVisibility(View.INVISIBLE);
                }
            }).setDuration(200).start();
        } else {
            dimShade.setVisibility(View.INVISIBLE);
            dimShade.setAlpha(0);
        }
    }

    /**
     * Saves the edit. It records analytics, renders the final bitmap in a background task with a
     * loading dialog, and then either opens avatar area selection (avatar true) or writes a JPEG
     * and delivers a result intent.
     */
    private void saveAndFinish(final boolean avatar) {
        final Activity activity = getActivity();
        if (activity == null) return;
        boolean markedAsOriginal;
        // The image counts as unchanged only when there is no drawing and no sticker, a crop state
        // exists and is default, enhance is at most 0.001, and the original filter is selected. A
        // null crop state therefore counts as changed. The flag only decides whether the saved
        // file is added to the gallery.
        if (drawingView.isEmpty() && stickersView.isEmpty() && imageState.getCropState() != null && imageState.getCropState().isDefault() && imageState.getEnhanceValue() <= 0.001f && isOriginalFilter()) {
            markedAsOriginal = true;
        } else {
            markedAsOriginal = false;
        }

        // These three calls post sticker, sticker panel and text analytics events with true; each
        // runs 100 ms later on the main loop.
        collectStickerBitmaps(true);
        refreshStickers(true);
        refreshStickerAnalytics(true);

        // Drawing, crop, filter and enhance events are posted only for edits that exist; enhance
        // counts as present for any value above zero, a stricter test than the 0.001 limit used
        // above.
        if (!drawingView.isEmpty()) {
            setFilterFlag(true);
        }
        if (imageState.getCropState() != null && !imageState.getCropState().isDefault()) {
            scheduleDelayedRefresh();
        }
        if (!isOriginalFilter()) {
            setHasFilter(true);
        }
        if (imageState.getEnhanceValue() > 0.0f) {
            setAdjustFlag(true);
        }
        this.analytics.trackSave();
        // The sticker argument is a copy of the sticker layer's drawing state, taken here on the
        // main thread before the background render.
        PhotoAttachesAnalytics.INSTANCE.onPhotoEdited(mediaEntry == null, stickersView.getDrawingStateCopy(), !drawingView.isEmpty(), currentFilter(), imageState.getEnhanceValue());

        // Called on the background thread. The filter output comes first, then stickers, then the
        // drawing is drawn over them, so strokes cover stickers in the saved image.
        final F0 bitmapSupplier = new F0() {
            @Override
            public Object call() {
                // Renders the filtered image with the stickers and the drawing on top
                Bitmap result = snapsterView.getBitmap();
                stickersView.drawOn(result);
                drawingView.drawOn(result);
                return result;
            }
        };

        if (avatar) {
            // Show preview to avatar cropping activity
            new AsyncTask<Void, Void, Bitmap>() {

                // Loading dialog created in onPreExecute and dismissed in onPostExecute, both on
                // the main thread.
                Dialog dialog;

                @Override
                protected Bitmap doInBackground(Void... voidArr) throws Throwable {
                    // The task lasts at least 500 ms so the loading dialog does not just flash.
                    // For example, a 120 ms render is followed by a 380 ms sleep; a 700 ms render
                    // gets no sleep.
                    long time = System.currentTimeMillis();
                    Bitmap result = (Bitmap) bitmapSupplier.call();
                    long delta = System.currentTimeMillis() - time;
                    if (delta < 500) {
                        Thread.sleep(500 - delta);
                    }
                    return result;
                }

                protected void onPreExecute() {
                    dialog = LoadingDialog.create(activity, Integer.valueOf(2131822782));
                    dialog.show();
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    LoadingDialog.dismiss(dialog);
                    // A null bitmap shows an error toast and leaves the editor open.
                    if (result != null) {
                        EditorScreen.this.openScreen(new AvatarAreaSelectionScreen(result));
                    } else {
                        Toast.makeText(activity, 2131822783, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(new Void[0]);
        } else {
            // Return an image to the main application
            new AsyncTask<Void, Void, File>() {

                Dialog dialog;

                @Override
                protected File doInBackground(Void... voidArr) throws Throwable {
                    long time = System.currentTimeMillis();
                    Bitmap result = (Bitmap) bitmapSupplier.call();
                    // The render and file creation happen outside the try, so only failures
                    // opening or compressing the stream turn into a null file here.
                    File file = FileUtils.createImageFile();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // JPEG at quality 86.
                        result.compress(Bitmap.CompressFormat.JPEG, 86, out);
                    } catch (Exception e) {
                        Utils.closeQuietly(out);
                        L.d(e, new Object[0]);
                        file = null;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e2) {
                            }
                        }
                    }
                    long delta = System.currentTimeMillis() - time;
                    if (delta < 500) {
                        Thread.sleep(500 - delta);
                    }
                    return file;
                }

                protected void onPreExecute() {
                    dialog = LoadingDialog.create(activity, Integer.valueOf(2131822782));
                    dialog.show();
                }

                @Override
                protected void onPostExecute(File file) {
                    LoadingDialog.dismiss(dialog);
                    if (file != null) {
                        // Adds the file to the gallery unless the image is unchanged
                        if (!markedAsOriginal && PreferenceManager.getDefaultSharedPreferences(Picker.getContext()).getBoolean("saveProcessedImage", true)) {
                            CameraUtils.addToGallery(Picker.getContext(), file, null);
                        }
                        // The result intent copies owner_id and post_id from the launching intent;
                        // an absent extra becomes 0.
                        Intent intent = SelectionContext.createResultIntent(file);
                        Intent data = activity.getIntent();
                        if (data != null) {
                            int ownerId = data.getIntExtra("owner_id", 0);
                            int postId = data.getIntExtra("post_id", 0);
                            intent.putExtra("owner_id", ownerId);
                            intent.putExtra("post_id", postId);
                        }

                        // The explicit attachResulter wins; otherwise the hosting activity
                        // receives the intent if it implements AttachResulter, and if neither
                        // applies the intent is not delivered.
                        if (attachResulter != null) {
                            attachResulter.onResult(intent);
                        } else if (activity instanceof AttachResulter) {
                            ((AttachResulter) activity).onResult(intent);
                        }
                    } else {
                        // Writing failed, so the user stays in the editor with a toast.
                        Toast.makeText(activity, 2131822783, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(new Void[0]);
        }
    }

    private void initStickers() {
        // Sticker data is preloaded only for an authorized session.
        if (AuthBridge3.get().isAuthorized()) {
            PickerStickers.preload();
            Stickers.getInstance().reload();
        }
    }

    /**
     * Toggles the seven tool and navigation buttons together and records the state that
     * onBackPressed checks before acting.
     */
    private void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        backButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        stickerButton.setEnabled(enabled);
        textButton.setEnabled(enabled);
        drawButton.setEnabled(enabled);
        cropButton.setEnabled(enabled);
        adjustButton.setEnabled(enabled);
    }

    /**
     * Resets brush type and color to 0 and tints the color icon with a different color resource
     * than setBrushAndColor uses.
     */
    private void resetBrush() {
        drawingView.setBrushType(0);
        colorSelector.setSelectedColor(0);
        colorIcon.setColorFilter(ContextCompat.getColor(getActivity(), 2131100100));
    }

    /**
     * Touch goes to exactly one of the two layers: enabling drawing disables sticker touch, and
     * the reverse.
     */
    private void setDrawingTouchEnabled(boolean enabled) {
        drawingView.setTouchEnabled(enabled);
        stickersView.setTouchEnabled(!enabled);
    }

    /**
     * Hides the tooltip and the filter pager hint; every tool entry point calls this before its
     * busy check.
     */
    private void dismissTransientUi() {
        tooltip.hide();
        filtersPager.hideHint();
    }

    /**
     * Animates the image back to the taller-frame pose used by enterEditMode, then finishes the
     * screen and reports saved to resultCallback.
     */
    private void finishAnimated(final boolean saved) {
        final Activity activity = getActivity();
        orientationLocker.lock(activity);
        setControlsEnabled(false);
        // Restores the uncropped image before exiting
        if (imageState != null && imageState.getCropState() != null && !imageState.getCropState().isDefault()) {
            // With a non-default crop the overlay is hidden and the uncropped source bitmap is
            // shown at its own aspect ratio, so the exit animation starts from the full image.
            overlayFrame.setVisibility(View.GONE);
            aspectFrame.setAspectRatio(BitmapUtils.getAspectRatio(imageState.getSourceBitmap()));
            showBitmap(imageState.getSourceBitmap());
        }
        // Start coordinates
        RectF from = CropUtils.fitRect(aspectFrame.getAspectRatio(), imageFrame.getMeasuredWidth(), imageFrame.getMeasuredHeight(), 0.0f, 0.0f, 0.0f, 0.0f);
        // End coordinates
        RectF to = CropUtils.fitRect(aspectFrame.getAspectRatio(), imageFrame.getMeasuredWidth(), Picker.getContext().getResources().getDimension(2131165614) + imageFrame.getMeasuredHeight(), 0.0f, 0.0f, 0.0f, 0.0f);
        // Same geometry as enterEditMode, animated from identity to the computed pose, so exit
        // mirrors entry.
        final float scale = to.width() / from.width();
        final float translationY = to.top - from.top;
        final float translationX = -(imageFrame.getMeasuredWidth() * scale - imageFrame.getMeasuredWidth()) / 2f;
        // Animation set
        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(AnimationUtils.ACCELERATE);
        set.playTogether(ObjectAnimator.ofFloat(topBar, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(overlayFrame, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(imageFrame, View.TRANSLATION_X, 0.0f, translationX), ObjectAnimator.ofFloat(imageFrame, View.TRANSLATION_Y, 0.0f, translationY), ObjectAnimator.ofFloat(imageFrame, View.SCALE_X, 1.0f, scale), ObjectAnimator.ofFloat(imageFrame, View.SCALE_Y, 1.0f, scale), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0, bottomBar.getHeight()), ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, 0, bottomBar.getHeight()));
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // super.finish bypasses this class's finish, which would ask about unsaved changes
                // again; the callback runs after the screen is finished.
                EditorScreen.super.finish();
                if (resultCallback != null) {
                    resultCallback.onResult(saved);
                }
            }
        });
        set.setDuration(175);
        set.start();
        transitioning = false;
    }

    /**
     * Shows the swipe hint on the filter pager and the filters tooltip, only while
     * TooltipController allows the filters_tooltip key.
     */
    private void showFiltersTooltip() {
        if (TooltipController.shouldShow("filters_tooltip")) {
            filtersPager.showHint();
            tooltipText.setText(2131822799);
            tooltip.show();
        }
    }

    /**
     * After 100 ms, collects the items of bitmap stickers from a copy of the sticker state,
     * skipping null items; nothing is sent when no sticker has an item.
     */
    final void collectStickerBitmaps(final boolean active) {
        Picker.postDelayed(new Runnable() {

            public void run() {
                ArrayList list = new ArrayList<>();
                for (Sticker sticker : stickersView.getDrawingStateCopy().getStickers()) {
                    if (sticker instanceof BitmapSticker) {
                        BitmapSticker bitmapSticker = (BitmapSticker) sticker;
                        if (bitmapSticker.getItem() != null) {
                            list.add(bitmapSticker.getItem());
                        }
                    }
                }
                if (list.size() > 0) {
                    analytics.trackStickers(list, active);
                }
            }
        }, 100);
    }

    /**
     * Shows the sticker tooltip text, only while TooltipController allows the sticker_tooltip key.
     */
    final void showStickerTooltip() {
        if (TooltipController.shouldShow("sticker_tooltip")) {
            tooltipText.setText(2131822801);
            tooltip.show();
        }
    }

    /**
     * Posts a sticker panel analytics event after 100 ms with the given flag.
     */
    final void refreshStickers(final boolean active) {
        Picker.postDelayed(new Runnable() {
            public void run() {
                analytics.trackStickerPanel(active);
            }
        }, 100);
    }

    private void showTextTooltip() {
        if (TooltipController.shouldShow("text_tooltip")) {
            tooltipText.setText(2131822802);
            tooltip.show();
        }
    }

    /**
     * Despite the name, posts a text analytics event after 100 ms; it is called with false when
     * text is added or edited and with true on save.
     */
    private void refreshStickerAnalytics(final boolean hasStickers) {
        Picker.postDelayed(new Runnable() {
            public void run() {
                analytics.trackText(hasStickers);
            }
        }, 100);
    }

    /**
     * Posts a filter analytics event after 100 ms.
     */
    private void setHasFilter(final boolean hasFilter) {
        Picker.postDelayed(new Runnable() {
            public void run() {
                analytics.trackFilter(hasFilter);
            }
        }, 100);
    }

    /**
     * Returns true while the lock is held; otherwise it arms the lock and returns false. Every
     * call that returns false therefore starts a new lock period, even when the caller then
     * returns early.
     */
    private boolean isBusy() {
        if (actionLock.isLocked()) {
            return true;
        }
        actionLock.lock();
        return false;
    }

    /**
     * Posts an enhance analytics event after 100 ms; apply passes false, save passes true.
     */
    private void setAdjustFlag(final boolean active) {
        Picker.postDelayed(new Runnable() {
            public void run() {
                analytics.trackEnhance(active);
            }
        }, 100);
    }

    /**
     * Posts a drawing analytics event after 100 ms; the eraser icon handler passes false, save
     * passes true.
     */
    private void setFilterFlag(final boolean active) {
        Picker.postDelayed(new Runnable() {
            public void run() {
                analytics.trackDrawing(active);
            }
        }, 100);
    }

    /**
     * Drops the uncommitted intensity by restoring the committed value to the live filter, then
     * closes the adjust panel.
     */
    private void cancelAdjust() {
        filterValue = imageState.getEnhanceValue();
        if (snapsterView != null && snapsterView.getFilter() != null) {
            snapsterView.getFilter().setIntensity(filterValue);
        }
        showPanelAnimated(adjustPanel);
    }

    /**
     * Rolls the drawing back to the snapshot taken when the draw panel opened, gives touch back to
     * the stickers and closes the panel.
     */
    private void cancelDrawing() {
        drawingView.restoreState();
        setDrawingTouchEnabled(false);
        showPanelAnimated(drawPanel);
    }

    /**
     * Runs when processing ends. It replaces any previous image view, creates the filter view
     * inside stickerContainer, applies the current filter and only then enables the controls.
     */
    private void initSnapsterView() {
        // The processing task can finish after the screen is destroyed; building views then is
        // skipped.
        if (isDestroyed()) return;
        // A view with this id is removed from imageFrame first, if one exists.
        View view = imageFrame.findViewById(R.id.imageViewChanged);
        if (view != null) {
            imageFrame.removeView(view);
        }
        snapsterView = new SnapsterImageEditorView(getActivity());
        stickerContainer.addView(snapsterView, new FrameLayout.LayoutParams(-1, -1));
        // imageState.getBitmap was already called in the background task, so this call runs on the
        // main thread after that preparation.
        snapsterView.setImage(imageState.getBitmap());
        aspectFrame.setAspectRatio(BitmapUtils.getAspectRatio(imageState.getBitmap()));
        showBitmap(imageState.getBitmap());
        applyFilter();
        setControlsEnabled(true);
        showFiltersTooltip();
    }

    /**
     * Builds a new combined filter from the previous, current and next filters with the current
     * intensity, and installs it in the filter view if one exists. lastFilterIndex is updated even
     * without a filter view.
     */
    private void applyFilter() {
        if (snapsterView != null) {
            final AllInOneFilter filter = new AllInOneFilter(imageState.getImageInfo(), previousFilter(), currentFilter(), nextFilter());
            filter.setIntensity(filterValue);
            snapsterView.setFilter(new SnapsterImageEditorView.FilterProvider() {
                @Override
                public AllInOneFilter getFilter() {
                    return filter;
                }
            });
        }
        lastFilterIndex = filtersPager.getCurrentItem();
    }

    /**
     * Wraps around to the last filter. For example, with 7 filters and page 497, 497 % 7 = 0, so
     * the previous filter is index 6.
     */
    private ApiFilterWrapper previousFilter() {
        ApiFilterWrapper apiFilterWrapper;
        ArrayList filters = filtersAdapter.filters();
        int pos = filtersPager.getCurrentItem() % filtersAdapter.realCount();
        if (pos == 0) {
            apiFilterWrapper = (ApiFilterWrapper) filters.get(filtersAdapter.realCount() - 1);
        } else {
            apiFilterWrapper = (ApiFilterWrapper) filters.get(pos - 1);
        }
        return apiFilterWrapper;
    }

    /**
     * The page position modulo the real filter count picks the filter, so the 1000 pages cycle
     * through the list repeatedly.
     */
    private ApiFilterWrapper currentFilter() {
        return (ApiFilterWrapper) filtersAdapter.filters().get(filtersPager.getCurrentItem() % filtersAdapter.realCount());
    }

    /**
     * Wraps around to the first filter: with 7 filters, index 6 is followed by index 0.
     */
    private ApiFilterWrapper nextFilter() {
        ApiFilterWrapper apiFilterWrapper;
        ArrayList filters = filtersAdapter.filters();
        int pos = filtersPager.getCurrentItem() % filtersAdapter.realCount();
        if (pos == filtersAdapter.realCount() - 1) {
            apiFilterWrapper = (ApiFilterWrapper) filters.get(0);
        } else {
            apiFilterWrapper = (ApiFilterWrapper) filters.get(pos + 1);
        }
        return apiFilterWrapper;
    }

    /**
     * True only for the entry that FilterPagerAdapter inserts at index 0 with the
     * FILTER_ID_ORIGINAL id.
     */
    private boolean isOriginalFilter() {
        return "FILTER_ID_ORIGINAL".equals(currentFilter().id);
    }

    /**
     * Starts background preparation of the working bitmap, unless a task already exists and is
     * running. The dim shade shows until it finishes, then initSnapsterView builds the filter
     * view.
     */
    private void startProcessing() {
        if (processTask == null || !processTask.isRunning()) {
            processTask = new AsyncTask<Void, Void, Void>() {
                protected void onPreExecute() {
                    showDimOverlay(true);
                }

                @Override
                protected Void doInBackground(Void... voidArr) throws Throwable {
                    // Prepares the working bitmap off the main thread
                    imageState.getBitmap();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Cleared before building views, so a later resume can start a new task.
                    processTask = null;
                    hideDimOverlay(true);
                    initSnapsterView();
                }
            };
            processTask.execute(new Void[0]);
        }
    }

    /**
     * Looks up a view and makes each click run the given action; the cast to T is unchecked, so a
     * wrong type fails where the result is assigned.
     */
    public final <T extends View> T findClickable(int id, final Runnable onClick) {
        T view = findView(id);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClick.run();
            }
        });
        return view;
    }

    /**
     * Inflates the editor layout into a colored root and caches every view. It wires all tool,
     * panel, drawing, sticker and filter listeners and returns with the dim shade hidden and
     * controls disabled until processing completes.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        backgroundColor = ContextCompat.getColor(getActivity(), 2131100106);
        transparentColor = -1;
        // Root view
        rootLayout = new BgColorFrameLayout(getActivity());
        rootLayout.setBackgroundColor(backgroundColor);
        // The empty listener makes the root clickable, so taps on bare areas stop here.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        inflater.inflate(2131493694, rootLayout);
        // Top bar
        topBar = findView(R.id.top_bar);
        backButton = findView(R.id.btn_close_alt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored while busy or while the top bar or back button is mid-fade, so a
                // close cannot start during a transition.
                if (!isBusy() && topBar.getAlpha() == 1.0f && backButton.getAlpha() == 1.0f) {
                    finish();
                }
            }
        });
        cropContainer = (FrameLayout) findView(R.id.crop_container);
        imageFrame = (FrameLayout) findView(R.id.image_frame);
        aspectFrame = (AspectRatioFrameLayout) findView(R.id.aspect_frame);
        stickerContainer = (FrameLayout) findView(R.id.sticker_container);
        overlayFrame = (FrameLayout) findView(R.id.overlay_frame);
        stickersView = (StickersDrawingView) findView(R.id.stickers_view);
        tooltipText = (TextView) findView(R.id.tooltip_text);
        // The tooltip text is limited to the screen width minus 144 dp.
        tooltipText.setMaxWidth(Screen.width() - Screen.dp(144));
        tooltip = new TooltipController(tooltipText);
        titleLabel = (TextView) findView(R.id.top_bar_label);
        // The title label starts fully transparent and is not changed elsewhere in this class.
        titleLabel.setAlpha(0);
        titleLabel.setText(getContext().getString(2131822775));
        // Bottom bar
        bottomBar = findView(R.id.bottom_bar);
        stickerButton = findClickable(R.id.btn_sticker, new Runnable() {

            public void run() {
                showStickerPanel();
            }
        });
        textButton = findClickable(R.id.btn_text, new Runnable() {

            public void run() {
                showTextDialog();
            }
        });
        // The draw button runs undoDrawing, which opens the draw panel.
        drawButton = findClickable(R.id.btn_draw, new Runnable() {
            public void run() {
                undoDrawing();
            }
        });
        cropButton = findClickable(R.id.btn_crop, new Runnable() {

            public void run() {
                startCrop();
            }
        });
        adjustButton = findClickable(R.id.btn_adjust, new Runnable() {

            public void run() {
                showAdjustPanel();
            }
        });
        // Bottom panel
        bottomPanel = findView(R.id.bottom_panel);
        adjustPanel = (FrameLayout) findView(R.id.adjust_panel);
        adjustValueText = (TextView) findView(R.id.adjust_value_text);
        adjustValueText.setText("0");
        adjustSeekBar = (VkSeekBar) findView(R.id.adjust_seekbar);
        adjustSeekBar.setOnSeekBarChangeListener(new VkSeekBar.SimpleValueListener() {

            @Override
            public void onValueChanged(float progress) {
                // Repeated reports of the same value are ignored; a new value updates the live
                // filter and the label, e.g. 0.374 shows as 37.
                if (progress == filterValue) return;
                filterValue = progress;
                if (snapsterView != null && snapsterView.getFilter() != null) {
                    snapsterView.getFilter().setIntensity(filterValue);
                }
                adjustValueText.setText(String.valueOf(Math.round(100.0f * filterValue)));
            }

        });
        editorPanel = (EditorBottomPanel) findView(R.id.editor_panel);
        editorPanel.setOnApplyClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Apply commits filterValue to imageState before closing, so later cancels and the
                // save use it.
                if (isBusy()) return;
                imageState.setEnhanceValue(filterValue);
                showPanelAnimated(adjustPanel);
                setAdjustFlag(false);
            }
        });
        editorPanel.setOnCancelClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelAdjust();
            }
        });
        drawingView = (DrawingView) findView(R.id.drawing_view);
        drawingView.setOnMotionEventListener(new DrawingView.OnMotionEventListener() {
            // Stickers fade to half opacity while a stroke is drawn and return to full opacity
            // when it ends, which also refreshes the step-back button.
            public void onDown() {
                stickersView.setAlpha(0.5f);
            }

            public void onUp() {
                redoIcon.setEnabled(drawingView.getHistorySize() > 0);
                stickersView.setAlpha(1);
            }
        });
        drawPanel = findView(R.id.draw_panel);
        {
            // Draw tools
            drawToolsRow = (LinearLayout) drawPanel.findViewById(R.id.draw_tools_row);
            undoIcon = (ImageView) drawToolsRow.findViewById(R.id.undo_draw);
            brushIcon = (ImageView) drawToolsRow.findViewById(R.id.pen_color);
            redoIcon = (ImageView) drawToolsRow.findViewById(R.id.redo_draw);
            colorIcon = (ImageView) drawToolsRow.findViewById(R.id.selected_color);
            eraserIcon = (ImageView) drawToolsRow.findViewById(R.id.eraser);

            // This icon cancels the whole drawing session via cancelDrawing.
            undoIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    cancelDrawing();
                }
            });
            brushIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    drawingView.setBrushType(0);
                }
            });
            // Each tap removes one stroke from history and disables the icon when none remain.
            redoIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    drawingView.undo();
                    redoIcon.setEnabled(drawingView.getHistorySize() > 0);
                }
            });
            // A long press removes every stroke in history and returns true so no click follows.
            redoIcon.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // Undoes every stroke
                    while (drawingView.getHistorySize() > 0) {
                        drawingView.undo();
                    }
                    redoIcon.setEnabled(false);
                    return true;
                }
            });
            // Starts disabled because the history is empty before any drawing.
            redoIcon.setEnabled(false);

            // Color tools
            colorIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setBrushAndColor(0, 0);
                }
            });
            // This icon keeps the strokes: it saves the state, hands touch back to stickers and
            // closes the draw panel.
            eraserIcon.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    drawingView.saveState();
                    setDrawingTouchEnabled(false);
                    showPanelAnimated(drawPanel);
                    setFilterFlag(false);
                }
            });
        }
        colorSelector = (ColorSelectorView) findView(R.id.color_selector);
        // Selector colors go straight to the drawing's brush color.
        colorSelector.setOnColorSelectedListener(new ColorSelectorView.OnColorSelectedListener() {
            public void onColorChanged(int color) {
                drawingView.setBrushColor(color);
            }
        });
        // Stickers
        stickersView.setOnTextStickerClickListener(new StickersDrawingView.OnTextStickerClickListener() {
            @Override
            public void onTextStickerClick(final TextSticker sticker) {
                // Tapping a text sticker opens the same dialog prefilled with its text and info;
                // editing is marked 100 ms later, and cleared on dismiss.
                if (isBusy()) return;
                if (textDialog == null) {
                    topBar.animate().alpha(0).setDuration(200).start();
                    Picker.postDelayed(new Runnable() {
                        public void run() {
                            sticker.setEditing(true);
                        }
                    }, 100);
                    textDialog = new TextStickerDialog(getActivity(), false, sticker.getText(), sticker.getInfo(), new TextStickerDialog.TextStickerListener() {
                        public void onTextSubmitted(String text, TextStickerInfo info) {
                            // Empty text leaves the sticker unchanged instead of removing it.
                            if (!TextUtils.isEmpty(text)) {
                                sticker.setText(text, info);
                                refreshStickerAnalytics(false);
                            }
                        }
                    });
                    textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialogInterface) {
                            sticker.setEditing(false);
                            topBar.animate().alpha(1.0f).setDuration(200).start();
                            textDialog = null;
                        }
                    });
                    textDialog.show();
                }
            }
        });
        // Filters
        filtersPager = (FiltersViewPager) findView(R.id.filters_pager);
        filtersPager.setPageMargin(Screen.dpToPx(3.0f));
        filtersPager.setPageMarginDrawable(2131232500);
        filtersAdapter = new FilterPagerAdapter(filters);
        filtersPager.setAdapter(filtersAdapter);
        // Starts near the middle of the 1000 pages on a multiple of the filter count, so the
        // Original filter shows and both directions can be swiped. For example, 7 filters gives
        // 1000 / 2 / 7 = 71, then 71 × 7 = 497.
        filtersPager.setCurrentItem((filtersAdapter.getCount() / 2 / filtersAdapter.realCount()) * filtersAdapter.realCount(), false);
        // Registers this screen's onGlobalLayout, which has an empty body.
        filtersPager.getViewTreeObserver().addOnGlobalLayoutListener(this);
        filtersPager.addOnPageChangeListener(pageListener);
        // Done button
        applyButton = findView(R.id.btn_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveAndFinish(avatarMode);
            }
        });
        dimShade = findView(R.id.dim_shade);
        dimOverlay = findView(R.id.dim_overlay);
        stickersView.setOnStickerMoveListener(new StickersDrawingView.OnStickerMoveListener() {
            public void onMoveStarted() {
                showDimOverlay(true);
            }

            public void onMoveFinished() {
                hideDimOverlay(true);
            }
        });
        // While the draw panel is visible, the sticker layer is told to intercept touches.
        stickersView.setInterceptTouchListener(new StickersDrawingView.InterceptTouchListener() {
            public boolean shouldIntercept() {
                return isDrawPanelVisible();
            }
        });
        imageView = (LocalImageView) findView(R.id.image_view);
        // Only the media-store variant loads here; the load callback starts processing whether or
        // not the load succeeded.
        if (mediaEntry != null) {
            this.imageView.setOnLoadCallback(new LocalImageView.OnLoadCallback() {
                public void onLoad(boolean success) {
                    startProcessing();
                }
            });
            imageView.load(mediaEntry, true);
        }
        // Hides the shade at once and keeps controls off until initSnapsterView enables them.
        hideDimOverlay(false);
        setControlsEnabled(false);
        return rootLayout;
    }

    /**
     * Applies the inset to the top bar and to an existing sticker picker, and keeps it in
     * topPadding.
     */
    @Override
    public void onTopInsetChanged(int topInset) {
        topBar.setPadding(0, topInset, 0, 0);
        if (stickerView != null) {
            stickerView.setTopPadding(topInset);
        }
        topPadding = topInset;
    }

    /**
     * Back is always consumed and ignored while controls are disabled. Otherwise it closes, in
     * order, the sticker picker, the text dialog, the adjust panel (cancelling) or the draw panel
     * (cancelling), and only then tries to leave the editor.
     */
    @Override
    public boolean onBackPressed() {
        if (controlsEnabled) {
            if (stickerView != null && stickerView.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
            } else if (textDialog != null) {
                textDialog.dismiss();
            } else {
                if (isAdjustVisible()) {
                    cancelAdjust();
                } else if (isDrawPanelVisible()) {
                    cancelDrawing();
                } else {
                    finish();
                }
            }
        }
        return true;
    }

    /**
     * Its body is empty, so layout passes on the filter pager trigger no work here.
     */
    public void onGlobalLayout() {
    }

    /**
     * Searches only within rootLayout, so it must not be called before createView sets it.
     */
    public final <T extends View> T findView(int id) {
        return (T) rootLayout.findViewById(id);
    }

    /**
     * Either starts processing right away or waits for aspectFrame's next pre-draw, when sizes are
     * measured, to run the entry animation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!transitioning) {
            startProcessing();
        } else {
            aspectFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    // The listener removes itself so the entry animation runs once per resume.
                    aspectFrame.getViewTreeObserver().removeOnPreDrawListener(this);
                    enterEditMode();
                    return true;
                }
            });
        }
    }

    /**
     * Releases the filter view and removes stickerContainer's views, including the one added by
     * initSnapsterView; the next onResume rebuilds it through startProcessing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (snapsterView != null) {
            snapsterView.release();
        }
        stickerContainer.removeAllViews();
    }

    /**
     * Cancels unfinished processing so its result does not arrive after destruction, and releases
     * LutManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (processTask != null) {
            processTask.cancel();
            processTask = null;
        }
        LutManager.release();
    }

    /**
     * Leaves the editor, asking for confirmation when the change check is true. Either way, a
     * screen with a resultCallback exits through the animated path and reports false, and one
     * without finishes directly.
     */
    @Override
    public void finish() {
        boolean hasChanges = drawingView != null && stickersView != null && imageState != null && imageState.getCropState() != null && !drawingView.isEmpty()
                || !stickersView.isEmpty() || !isOriginalFilter() || imageState.getEnhanceValue() != 0.0f
                || imageState.getCropState() != null && !imageState.getCropState().isDefault();
        if (hasChanges) {
            // Changes detected, showing warning
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(2131820990);
            builder.setMessage(2131822761);
            // Confirming discards the edits and exits the same way as the no-change branch below.
            builder.setPositiveButton(2131822807, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (resultCallback != null) {
                        finishAnimated(false);
                    } else {
                        EditorScreen.super.finish();
                    }
                }
            });
            builder.setNegativeButton(2131822773, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            if (resultCallback != null) {
                finishAnimated(false);
            } else {
                super.finish();
            }
        }
    }

    /**
     * Feeds the filter pager with 1000 blank pages; only the page position matters, and it is
     * mapped onto filterList modulo realCount.
     */
    private class FilterPagerAdapter extends ViewPagerAdapter {
        public final int pageCount;
        private final ArrayList<ApiFilterWrapper> filterList;

        public FilterPagerAdapter(ArrayList<ApiFilterWrapper> filters) {
            // pageCount records 1000, while getCount returns the literal directly.
            pageCount = 1000;
            filterList = new ArrayList<>();
            // The Original entry, with an empty ApiFilter, is always at index 0, which
            // isOriginalFilter and the initial page position rely on.
            ApiFilterWrapper original = new ApiFilterWrapper("FILTER_ID_ORIGINAL", EditorScreen.this.getContext().getString(2131822775), new ApiFilter(), 2);
            filterList.add(original);
            filterList.addAll(filters);
        }

        /**
         * Pages carry no content; the filter effect is drawn by the filter view, not the pager.
         */
        public View instantiateItem(int position, ViewPager container) {
            return new View(EditorScreen.this.getActivity());
        }

        public int getCount() {
            return 1000;
        }

        public ArrayList<ApiFilterWrapper> filters() {
            return filterList;
        }

        public int realCount() {
            return filterList.size();
        }
    }

    /**
     * Receives the saved flag after finishAnimated ends the screen; in this class the only call
     * passes false.
     */
    public interface ResultCallback {
        void onResult(Boolean resultOk);
    }
}
