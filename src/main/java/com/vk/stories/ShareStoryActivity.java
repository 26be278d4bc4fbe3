/*
 * A screen that picks where a captured photo, video or story goes: the user's own story, chosen
 * conversations, or a community picked from a horizontal author strip. onCreate reads the camera
 * params from the intent, builds the header and list, and loads conversations page by page through
 * PaginationHelper, which calls loadNext, reload and onNewData in turn. Search text is debounced
 * into a pagination reload. The shared selection state (selectedDialogIds, sendToMyStory,
 * selectedAuthor) drives the counter button and the item check marks. On send, the counter button
 * leads to one of three outcomes: an in-app message send, a background story upload, or handing
 * CameraStoryParams back to the caller.
 */
package com.vk.stories;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.attachpicker.util.TooltipController;
import com.vk.cameraui.entities.CameraPhotoParameters;
import com.vk.cameraui.entities.CameraStoryParams;
import com.vk.cameraui.entities.CameraVideoParameters;
import com.vk.core.extensions.RxExtensions;
import com.vk.core.util.CollectionUtils;
import com.vk.core.util.KeyboardUtils;
import com.vk.core.util.Screen;
import com.vk.dto.stories.model.StoryOwner;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.extensions.ActivityExt;
import com.vk.extensions.ViewExt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgSearchExtCmd;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.SearchMode;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.camera.CameraState;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.utils.ImAttachUtils;
import com.vk.im.ui.ImUiPrefs;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.bridges.ImBridges;
import com.vk.imageloader.view.VKImageView;
import com.vk.lists.AbstractPaginatedView;
import com.vk.lists.PaginationHelper;
import com.vk.lists.PaginationHelperExt;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.stories.authors.AuthorItem;
import com.vk.stories.authors.StoryAuthorsAdapter;
import com.vk.stories.authors.StoryGroups;
import com.vk.stories.dialogs.StoryDialogItem;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKActivity;
import com.dalsaza.lite.api.models.Group;
import com.dalsaza.lite.data.Analytics;
import com.dalsaza.lite.data.Groups;
import com.dalsaza.lite.im.ImEngineProvider;
import com.dalsaza.lite.im.ImSendHelper;
import com.dalsaza.lite.ui.SearchViewWrapper;
import com.dalsaza.lite.utils.L;
import com.dalsaza.lite.utils.OsUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

/**
 * Serves as its own page loader, so every list page comes from the instant-messaging engine's peer
 * search mapped into StoryDialogItem rows.
 */
public class ShareStoryActivity extends VKActivity implements PaginationHelper.PageLoader<List<StoryDialogItem>> {
    private View myStoryRow;
    private CheckBox myStoryCheckBox;
    private TextView ownerNameText;
    private TextView emptyTitleText;
    private TextView secondaryHintText;
    private TextView primaryHintText;
    private TextView counterText;
    private TextView toggleText;
    private FrameLayout counterContainer;
    private VKImageView ownerAvatar;
    private MenuItem shareMenuItem;
    private View headerView;
    private View emptyView;

    private ShareStoryAdapter adapter;
    private RecyclerPaginatedView paginatedView;
    private ViewGroup container;
    private PaginationHelper paginationHelper;
    private Toolbar toolbar;
    private SearchViewWrapper searchView;
    private ImEngine imEngine;

    private TooltipController tooltip;

    /**
     * Holds the negated story owner id once onCreate finds a nonzero owner id in the upload
     * params; a negative value makes onCreate look up a cached group to preselect as author, and
     * any nonzero value hides the author strip.
     */
    private int ownerId = 0;
    /**
     * Set from the "target_me" extra; when true the send button shares as chat attachments instead
     * of publishing a story, and the header hides the my-story row.
     */
    private boolean targetMe = false;

    /**
     * Conversation ids ticked by the user; read when mapping rows so a reload keeps check marks,
     * and used as the recipient list for both message sending and story upload.
     */
    private final Set<Integer> selectedDialogIds = new ArraySet<>();
    /**
     * Whether the story also goes to the author's own story; starts true, is forced false for
     * target_me, and is reset to true whenever a different author is picked.
     */
    private boolean sendToMyStory = true;

    // Story fields
    private StoryUploadParams uploadParams;
    /**
     * Filled from the "camera_video" extra or, when a story extra is present, replaced by the
     * story's own video params; publishStory and returnResult test video after photo.
     */
    private CameraVideoParameters videoParams;
    private CameraPhotoParameters photoParams;
    /**
     * When present, its upload, photo and video params override the separate intent extras.
     */
    private CameraStoryParams storyParams;

    /**
     * Copy of the last list delivered by the loader, kept so refreshList can restore the
     * conversations after they were cleared for a group author.
     */
    private List<StoryDialogItem> lastItems;

    private View authorBar;
    private View authorPanel;
    private View expandArrow;
    private TextView authorNameText;
    private StoryAuthorsAdapter authorsAdapter;
    private AuthorItem selectedAuthor;
    private PublishSubject<String> searchSubject;

    private Disposable queryDisposable;
    private Disposable groupsDisposable;
    private Disposable searchDisposable;
    /**
     * Stays null until the author groups load; a null or empty list keeps the author strip hidden.
     */
    private List<Group> groups;
    /**
     * Cached, replayable first page for the empty query; reload clears it so a pull to refresh
     * always queries again.
     */
    private Observable<List<StoryDialogItem>> cachedFirstPage;

    /**
     * Converts one search result into rows, marking each row checked when its dialog id is already
     * in selectedDialogIds, so selection survives paging and searching.
     */
    private List<StoryDialogItem> mapDialogs(MsgSearchExtCmd.Result data) {
        List<Dialog> dialogs = data.getDialogs();
        ProfilesSimpleInfo profiles = data.getProfiles();

        List<StoryDialogItem> dialogItems = new ArrayList<>(dialogs.size());

        for (Dialog dialog : dialogs) {
            dialogItems.add(StoryDialogItem.Companion.create(dialog, profiles, selectedDialogIds.contains(dialog.getId())));
        }

        return dialogItems;
    }

    // Sends the story to the selected targets
    private void onSendClicked() {
        // Nothing is sent while the counter reads zero, that is with no dialogs, no my-story and
        // no preset owner.
        if (!hasSelection()) {
            return;
        }

        // Share story via message
        if (targetMe) {
            // The message path runs before the upload check, so with target_me set a story upload
            // never starts even when upload params exist.
            shareViaMessages();
            return;
        }

        // Without upload params the activity cannot publish itself and instead returns the picked
        // targets to its caller.
        if (uploadParams != null) {
            publishStory();
        } else {
            returnResult();
        }
    }

    /**
     * Picking a new author resets sendToMyStory and the checkbox to true, blocks the my-story row
     * and share action for groups, then rebuilds the list and counter; picking the same author
     * only closes the panel.
     */
    private void selectAuthor(AuthorItem item) {
        if (!selectedAuthor.equals(item)) {
            selectedAuthor = item;

            sendToMyStory = true;
            authorNameText.setText(selectedAuthor.getName());
            myStoryCheckBox.setChecked(true);

            myStoryRow.setClickable(!selectedAuthor.isGroup());
            myStoryRow.setFocusable(!selectedAuthor.isGroup());
            shareMenuItem.setVisible(!selectedAuthor.isGroup());

            refreshList();
            updateCounter();
        }

        if (authorPanel.getVisibility() == View.VISIBLE) {
            hideAuthorPanel();
        }
    }

    /**
     * The title flag selects the full name when true and the short name when false; with no story
     * owner, or an owner type none of the cases match, the result is an empty string.
     */
    private String buildOwnerTitle(boolean title) {
        if (uploadParams.hasStoryOwner()) {
            StoryOwner owner = uploadParams.getStoryOwner();
            switch (owner.getType()) {
                case GROUP:
                    return getResources().getString(R.string.stories_share_story_title_shareable, title ? StoriesHelper.INSTANCE.getFullName(owner) : StoriesHelper.INSTANCE.getShortName(owner));
                case USER:
                    return getResources().getString(R.string.stories_share_owner_title, title ? owner.getFullName() : owner.getShortName());
                case USER_RESTRICTED:
                    return getResources().getString(R.string.stories_share_anonymous_title);
            }
        }
        return "";
    }

    // Share story via messages
    private void shareViaMessages() {
        // The attachment comes from whichever params exist, checked in the order story, photo,
        // video, and the matching camera state is remembered as the last one used; with none set,
        // an empty attachment list is sent.
        ImBridge imBridge = ImBridges.getImBridge().getBridge();
        final List story = new ArrayList<>();
        Intent intent = getIntent();

        if (storyParams != null) {
            ImUiPrefs.INSTANCE.setLastCameraState(CameraState.STORY);
            story.add(ImAttachUtils.INSTANCE.createStoryAttach(imBridge.getStory(intent)));
        } else if (photoParams != null) {
            ImUiPrefs.INSTANCE.setLastCameraState(CameraState.PHOTO);
            story.add(ImAttachUtils.INSTANCE.createPhotoAttach(imBridge.getPhoto(intent)));
        } else if (videoParams != null) {
            ImUiPrefs.INSTANCE.setLastCameraState(CameraState.VIDEO);
            story.add(ImAttachUtils.INSTANCE.createVideoAttach(imBridge.getVideo(intent)));
        }

        // Sends to every id in selectedDialogIds with an empty message text, then closes with
        // RESULT_OK.
        ImSendHelper.INSTANCE.send("ShareStoryActivity", "", story, selectedDialogIds, "camera");
        setResult(RESULT_OK);
        finish();
    }

    private void publishStory() {
        if (uploadParams == null) {
            return;
        }
        if (!hasSelection()) {
            return;
        }

        ArrayList<Integer> peerIds;
        // A group author cannot send to conversations, so a group publish gets an empty dialog
        // list even if ids are still selected.
        if (!selectedAuthor.isGroup()) {
            peerIds = new ArrayList<>(selectedDialogIds.size());
            peerIds.addAll(selectedDialogIds);
        } else {
            peerIds = new ArrayList<>();
        }

        uploadParams
                .setSendToMyStory(sendToMyStory)
                .setDialogIds(peerIds);

        // Fall back to the selected author when no owner is set
        if (uploadParams.getOwnerId() == 0) {
            // An explicit owner from the caller wins; only a zero owner id falls back to the
            // picked author, for example a community picked in the author strip.
            uploadParams.setOwnerId(selectedAuthor.getOwnerId());
        }

        sendAnalytics(false);

        // Only photo and video params start an upload and close the screen; with neither set the
        // method returns and the activity stays open.
        if (photoParams != null) {
            StoriesController.startStoryUpload(photoParams.getFile(), uploadParams);
            setResult(RESULT_OK);
            finish();
        } else if (videoParams != null) {
            StoriesController.startStoryUpload(videoParams.getFile(), uploadParams);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Logs one event per exit: action is go_back or send, action_facts lists my_story and
     * send_via_message when they apply, and type is photo when photo params exist, otherwise
     * video.
     */
    private void sendAnalytics(boolean isGoBack) {
        Analytics.EventBuilder builder = Analytics.track("stories_send_screen");
        if (isGoBack) {
            builder.addParam("action", "go_back");
        } else {
            builder.addParam("action", "send");
        }

        JSONArray args = new JSONArray();
        if (sendToMyStory) {
            args.put("my_story");
        }
        if (!selectedDialogIds.isEmpty()) {
            args.put("send_via_message");
        }

        if (photoParams != null) {
            builder.addParam("type", "photo");
        } else {
            builder.addParam("type", "video");
        }
        builder.addParam("action_facts", args);
        builder.addParam("recipients_count", selectedDialogIds.size());
        builder.commit();
    }

    // Returns the story params to the caller instead of uploading here
    private void returnResult() {
        Intent data = new Intent();
        // The peer ids are copied into a new list so the result does not share the live selection
        // set.
        ArrayList<Integer> peerIds = new ArrayList<>(selectedDialogIds);
        if (photoParams != null) {
            data.putExtra("story", new CameraStoryParams(photoParams.getFile(), uploadParams, peerIds));
        } else if (videoParams != null) {
            data.putExtra("story", new CameraStoryParams(videoParams.getFile(), uploadParams, peerIds));
        } else {
            // With neither photo nor video params the result still finishes with RESULT_OK, but
            // carries no "story" extra.
            L.e("Something went wrong! ShareStoryActivity intent extra data is incorrect");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {
        authorPanel = findViewById(R.id.authors_view);
        authorNameText = (TextView) findViewById(R.id.author_text);
        // Touches on the footer space only close an open author panel and are consumed in that
        // case; otherwise they pass through.
        findViewById(R.id.footer_space).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (authorPanel.getVisibility() == View.VISIBLE) {
                    hideAuthorPanel();
                    return true;
                }
                return false;
            }
        });
        expandArrow = findViewById(R.id.expand_arrow);
        authorBar = findViewById(R.id.author_bar);
        ViewExt.setSafeClickListener(authorBar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAuthorPanel();
            }
        });

        RecyclerView authorsRecycler = (RecyclerView) findViewById(R.id.authors_recycler);
        authorsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tapping an author in the strip goes straight to selectAuthor, which also closes the
        // panel.
        authorsAdapter = new StoryAuthorsAdapter(new Function1<AuthorItem, Unit>() {
            @Override
            public Unit invoke(AuthorItem item) {
                selectAuthor(item);
                return Unit.INSTANCE;
            }
        });
        authorsRecycler.setAdapter(authorsAdapter);
    }

    /**
     * Shows the owner block only when the upload params carry a story owner, then fills the
     * avatar, the full-name title and a description chosen by owner type and, for groups, by
     * whether the group is shareable.
     */
    private void bindHeader() {
        View ownerContainer = headerView.findViewById(R.id.owner_container);
        ownerContainer.setVisibility(hasOwner() ? View.VISIBLE : View.GONE);

        if (!hasOwner() || uploadParams == null) {
            return;
        }

        StoryOwner owner = uploadParams.getStoryOwner();

        ((VKImageView) headerView.findViewById(R.id.owner_photo_img)).loadUrl(owner.getPhotoUrl());

        String ownerName = buildOwnerTitle(true);
        String description = "";
        switch (owner.getType()) {
            case GROUP:
                if (owner.isShareable()) {
                    description = getResources().getString(R.string.stories_share_shareable_description, StoriesHelper.INSTANCE.getOwnerName(owner));
                } else {
                    description = getResources().getString(R.string.stories_share_send_to_community, StoriesHelper.INSTANCE.getOwnerName(owner));
                }
                break;
            case USER:
                description = getResources().getString(R.string.stories_share_owner_description);
                break;
            case USER_RESTRICTED:
                description = getResources().getString(R.string.stories_share_anonymous_description);
                break;
        }

        TextView nameText = (TextView) headerView.findViewById(R.id.owner_name_text);
        TextView descriptionText = (TextView) headerView.findViewById(R.id.owner_description_text);

        nameText.setText(ownerName);
        descriptionText.setText(description);
    }

    /**
     * The counter turns blue with white text once anything is selected and grey otherwise; the
     * number is shown only for a user author, for example 2 dialogs plus my-story gives 3.
     */
    private void updateCounter() {
        if (hasSelection()) {
            counterContainer.setBackgroundResource(R.drawable.im_circle_bg_blue_button);
            counterText.setTextColor(Color.WHITE);

            if (!selectedAuthor.isGroup()) {
                toggleText.setText(Integer.toString(countSelected()));
                toggleText.setVisibility(View.VISIBLE);
            } else {
                toggleText.setVisibility(View.GONE);
            }
        } else {
            // Explicit ARGB colours for the idle state, applied directly instead of a drawable.
            counterContainer.setBackgroundColor(0xffe6e6e6);
            counterText.setTextColor(0xff909499);
            toggleText.setVisibility(View.GONE);
        }
    }

    /**
     * Depends on groups, toolbar and authorBar already being set, so it runs only after initViews
     * in onCreate and again when groups arrive.
     */
    private void updateAuthorBar() {
        if (isAuthorsVisible()) {
            authorBar.setVisibility(View.VISIBLE);
            authorNameText.setText(selectedAuthor.getName());

            toolbar.setTitle("");
            toolbar.setOnClickListener(null);

            List<AuthorItem> authors = new ArrayList<>();
            // The current user always comes first, followed by one entry per loaded group in the
            // order returned.
            authors.add(AuthorItem.Companion.fromCurrentUser());
            for (Group group : groups) {
                authors.add(AuthorItem.Companion.fromGroup(group));
            }
            authorsAdapter.setItems(authors);
            authorsAdapter.notifyDataSetChanged();

            showTooltip();
        } else {
            authorBar.setVisibility(View.INVISIBLE);

            // Without the author strip the toolbar shows a title, and tapping it scrolls the list
            // back to the top.
            toolbar.setTitle(uploadParams != null ? R.string.stories_share_title : R.string.story_picker_title);
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (paginatedView != null) {
                        paginatedView.getRecyclerView().scrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * Cancels the pending page subscription first, so a late result cannot overwrite the list
     * chosen here.
     */
    private void refreshList() {
        RxExtensions.dispose(searchDisposable);

        // Story mode with a real upload: a user author gets the share hints and the cached
        // conversations back; a group author gets the no-story hints, a disabled checkbox and an
        // empty list.
        if (uploadParams != null && !targetMe) {
            ownerAvatar.loadUrl(selectedAuthor.getPhoto());

            if (!selectedAuthor.isGroup()) {
                primaryHintText.setText(R.string.stories_share_share_via);
                secondaryHintText.setText(R.string.stories_share_send_via_msg_hint);
                myStoryCheckBox.setEnabled(true);
                if (lastItems != null) {
                    adapter.setItems(lastItems);
                }
            } else {
                primaryHintText.setText(R.string.stories_no_story_title);
                secondaryHintText.setText(R.string.stories_no_story_hint);
                myStoryCheckBox.setEnabled(false);
                adapter.setItems(Collections.<StoryDialogItem>emptyList());
            }
        } else {
            // Plain picker mode with no upload or with target_me hides every story-specific header
            // part and only shows conversations.
            myStoryRow.setVisibility(View.GONE);

            headerView.findViewById(R.id.owner_container).setVisibility(View.GONE);
            headerView.findViewById(R.id.s_other_sends_divider).setVisibility(View.GONE);
            headerView.findViewById(R.id.empty_view).setVisibility(View.GONE);

            if (lastItems != null) {
                adapter.setItems(lastItems);
            }
        }
    }

    /**
     * The strip shows only if publishing to groups is allowed, at least one group loaded, no owner
     * is preset, ownerId is zero and there is an upload to publish.
     */
    private boolean isAuthorsVisible() {
        return StoriesController.canPublishToGroups() && CollectionUtils.isNotEmpty(groups)
                && !hasOwner() && (ownerId == 0) && (uploadParams != null);
    }

    private void toggleAuthorPanel() {
        if (authorPanel.getVisibility() == View.VISIBLE) {
            hideAuthorPanel();
        } else {
            showAuthorPanel();
        }
    }

    /**
     * Slides the panel down from one panel height above its position over 300 ms, turns the arrow
     * upside down, and hides the share action until hideAuthorPanel's animation ends.
     */
    private void showAuthorPanel() {
        authorPanel.setVisibility(View.VISIBLE);
        authorPanel.setTranslationY(authorPanel.getHeight() * -1);
        authorPanel.animate()
                .translationY(0)
                .setDuration(300)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                }).start();
        expandArrow.animate().rotation(-180).setDuration(300).start();
        shareMenuItem.setVisible(false);

        dismissTooltip();
    }

    private void hideAuthorPanel() {
        // Visibility and the share action are restored in onAnimationEnd, so the panel keeps
        // counting as visible until the 300 ms slide finishes.
        authorPanel.animate()
                .translationY(authorPanel.getHeight() * -1)
                .setDuration(300)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        authorPanel.setVisibility(View.INVISIBLE);
                        shareMenuItem.setVisible(!selectedAuthor.isGroup());
                    }
                }).start();
        expandArrow.animate().rotation(0).setDuration(300).start();
    }

    private void dismissTooltip() {
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }

    /**
     * Triggers the first list load, then fetches author groups once when none are loaded, no owner
     * is preset and group publishing is allowed; load errors are dropped, leaving the strip
     * hidden.
     */
    private void loadGroups() {
        refreshList();
        paginationHelper.reload();

        if (groups == null && (ownerId == 0) && StoriesController.canPublishToGroups()) {
            groupsDisposable =
                    StoryGroups.INSTANCE.loadGroups()
                            .subscribe(new Consumer<List<Group>>() {
                                @Override
                                public void accept(List<Group> result) throws Exception {
                                    groups = result;
                                    updateAuthorBar();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            });
        }
    }

    @Override
    public Observable<List<StoryDialogItem>> loadNext(int offset, PaginationHelper helper) {
        // Drops the previous page subscription before a new page is built.
        RxExtensions.dispose(searchDisposable);

        String query = searchView.getQuery();
        // Only the first page of an empty search is cached, and it asks for 50 rows; every other
        // page uses the helper's page size at the requested offset.
        boolean useCache = TextUtils.isEmpty(query) && offset == 0;
        if (useCache && cachedFirstPage != null) {
            return cachedFirstPage;
        }

        Observable<List<StoryDialogItem>> result;
        if (useCache) {
            MsgSearchExtCmd cmd = new MsgSearchExtCmd(query, Source.ACTUAL, SearchMode.PEERS, 50, offset, null, null, false);
            // cache() lets repeated subscribers share one engine query instead of searching again.
            result = imEngine.submitCommand("StoryShare", cmd).toObservable().map(new Function<MsgSearchExtCmd.Result, List<StoryDialogItem>>() {
                @Override
                public List<StoryDialogItem> apply(MsgSearchExtCmd.Result search) {
                    return mapDialogs(search);
                }
            }).cache();
            cachedFirstPage = result;
        } else {
            MsgSearchExtCmd cmd = new MsgSearchExtCmd(query, Source.ACTUAL, SearchMode.PEERS, helper.getPageSize(), offset, null, null, false);
            result = imEngine.submitCommand("StoryShare", cmd).toObservable().map(new Function<MsgSearchExtCmd.Result, List<StoryDialogItem>>() {
                @Override
                public List<StoryDialogItem> apply(MsgSearchExtCmd.Result search) {
                    return mapDialogs(search);
                }
            });
        }

        return result;
    }

    @Override
    public Observable<List<StoryDialogItem>> reload(PaginationHelper helper, boolean b) {
        // Clearing the cache before loadNext(0) makes every reload, including each debounced
        // search change, query the engine again.
        cachedFirstPage = null;
        return loadNext(0, helper);
    }

    @Override
    public void onNewData(Observable<List<StoryDialogItem>> observable, boolean reset, PaginationHelper helper) {
        // The subscription is kept so refreshList, loadNext and onDestroy can cancel it; errors
        // are ignored and the current list stays shown.
        searchDisposable = observable
                .subscribe(new Consumer<List<StoryDialogItem>>() {
                    @Override
                    public void accept(List<StoryDialogItem> dialogs) throws Exception {
                        adapter.setItems(dialogs);
                        // Copies the adapter's items rather than the incoming list, so lastItems
                        // reflects what the adapter actually holds.
                        lastItems = new ArrayList<>(adapter.getItems());
                        if (ShareStoryAdapter.getDialogCount(adapter) == 0) {
                            emptyTitleText.setText(R.string.stories_send_nothing_found);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch start anywhere closes a visible tooltip, and the event is still dispatched
        // normally.
        if (tooltip != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (tooltip.isShowing()) {
                dismissTooltip();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back closes the author panel first, then clears the conversation selection and refreshes
        // the check marks, and only with nothing left to undo logs go_back and leaves.
        if (authorPanel.getVisibility() == View.VISIBLE) {
            hideAuthorPanel();
        } else if (!selectedDialogIds.isEmpty()) {
            selectedDialogIds.clear();

            RecyclerView.Adapter adapter = paginatedView.getRecyclerView().getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateCounter();
        } else {
            sendAnalytics(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // First parse story params as they can replace target peer id
        storyParams = intent.getParcelableExtra("story");
        videoParams = intent.getParcelableExtra("camera_video");
        photoParams = intent.getParcelableExtra("camera_photo");

        if (storyParams != null) {
            uploadParams = storyParams.getUploadParams();
            videoParams = storyParams.getVideoParams();
            photoParams = storyParams.getPhotoParams();

            StoryUploadParams uploadParams = storyParams.getUploadParams();
            if (uploadParams != null && uploadParams.getOwnerId() != 0) {
                // The stored id is the negation of the upload owner id, for example an owner id of
                // 42 gives ownerId -42, and the lookup below then asks the group cache for 42.
                ownerId = -uploadParams.getOwnerId();
            }
        }

        targetMe = intent.getBooleanExtra("target_me", false);
        // Sharing to messages never publishes to the own story, so the checkbox starts unchecked
        // in that mode.
        sendToMyStory = !targetMe;

        selectedAuthor = AuthorItem.Companion.fromCurrentUser();
        if (ownerId < 0) {
            Group group = Groups.getById(-ownerId);
            if (group != null) {
                selectedAuthor = AuthorItem.Companion.fromGroup(group);
            }
        }

        // The "instant" extra publishes at once with the current defaults and finishes; setup
        // below still continues in this call.
        if (intent.getBooleanExtra("instant", false)) {
            publishStory();
            finish();
        }

        setContentView(R.layout.activity_share_story);
        KeyboardUtils.configureWindow(getWindow());
        imEngine = ImEngineProvider.getInstance();

        container = (ViewGroup) findViewById(android.support.design.R.id.container);
        adapter = new ShareStoryAdapter(this, null);

        paginatedView = (RecyclerPaginatedView) findViewById(R.id.paginated_view);
        paginatedView.createLayoutConfig(AbstractPaginatedView.LayoutType.LINEAR).apply();
        paginatedView.setPadding(0, Screen.dp(8), 0, 0);
        paginatedView.setAdapter(adapter);
        RecyclerView recyclerView = paginatedView.getRecyclerView();
        recyclerView.setClipToPadding(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && authorPanel.getVisibility() == View.VISIBLE) {
                    hideAuthorPanel();
                }
            }
        });

        // Reloads are delayed by 300 ms and the old list stays on screen until the new page
        // arrives.
        paginationHelper = PaginationHelperExt.bindPaginationHelper(
                PaginationHelper.builder(this)
                        .setReloadDelay(300L)
                        .setClearOnReload(false),
                paginatedView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.vk_icon_arrow_left_24)));
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.gray_800), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow closes an open author panel first; otherwise it logs go_back
                // and finishes without the selection-clearing step that the system back button
                // has.
                if (authorPanel.getVisibility() == View.VISIBLE) {
                    hideAuthorPanel();
                } else {
                    sendAnalytics(true);
                    finish();
                }
            }
        });
        if (OsUtil.isAtLeastLollipop()) {
            toolbar.setElevation(0);
        }

        searchSubject = PublishSubject.create();
        searchView = new SearchViewWrapper(this, new SearchViewWrapper.SearchListener() {
            @Override
            public void onQuerySubmit(String query) {
            }

            @Override
            public void onQueryChange(String query) {
                searchSubject.onNext(query);
            }

            @Override
            public void onQueryConfirm(String query) {
            }
        });
        // Typing is debounced for 300 ms and then reloads the first page on the main thread;
        // loadNext reads the query text from searchView, not from this stream.
        queryDisposable =
                searchSubject
                        .debounce(300L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                paginationHelper.reload();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });

        Menu menu = toolbar.getMenu();
        searchView.setupMenu(menu, getMenuInflater());
        searchView.setExpanded(false);
        searchView.setOnSearchModeChangeListener(new SearchViewWrapper.OnSearchModeChangeListener() {
            @Override
            public void onSearchModeChanged(boolean open) {
                // Opening search hides the author strip so the two do not overlap; nothing changes
                // when the strip is not in use.
                if (isAuthorsVisible()) {
                    authorBar.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        shareMenuItem = menu.findItem(R.id.action_share);

        headerView = getLayoutInflater().inflate(R.layout.stories_share_layout, null);
        // The header must be attached and bound before its child views are looked up below.
        adapter.setHeader(headerView);
        bindHeader();
        myStoryRow = headerView.findViewById(R.id.my_story_row);
        myStoryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group authors cannot post to my story, so the row ignores taps for them; a user
                // tap flips the flag and syncs the checkbox.
                if (!selectedAuthor.isGroup()) {
                    sendToMyStory = !sendToMyStory;
                    myStoryCheckBox.setChecked(sendToMyStory);
                    updateCounter();
                }
            }
        });
        myStoryCheckBox = (CheckBox) headerView.findViewById(R.id.mystory_checkbox);
        myStoryCheckBox.setChecked(true);
        myStoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendToMyStory = isChecked;
                updateCounter();
            }
        });

        emptyTitleText = (TextView) headerView.findViewById(R.id.empty_title_text);
        ownerNameText = (TextView) headerView.findViewById(R.id.owner_text);
        emptyView = headerView.findViewById(R.id.empty_view);
        ownerAvatar = (VKImageView) headerView.findViewById(R.id.author_photo);
        primaryHintText = (TextView) headerView.findViewById(R.id.primary_hint);
        secondaryHintText = (TextView) headerView.findViewById(R.id.secondary_hint);
        counterText = (TextView) findViewById(R.id.counter_text);
        toggleText = (TextView) findViewById(R.id.toggle_text);
        counterContainer = (FrameLayout) findViewById(R.id.counter_container);
        ViewExt.setSafeClickListener(counterContainer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClicked();
            }
        });

        // Order matters: initViews creates the author views that updateAuthorBar reads, and the
        // header views must exist before refreshList and updateCounter run.
        initViews();

        updateAuthorBar();
        refreshList();
        updateCounter();
        loadGroups();

        ActivityExt.setupStatusBar(this);
        handleStatusBar = false;
    }

    @Override
    protected void onDestroy() {
        // Disposes the group load, the page load and the search stream, so no callback touches
        // views after the activity is gone.
        RxExtensions.dispose(groupsDisposable);
        RxExtensions.dispose(searchDisposable);
        RxExtensions.dispose(queryDisposable);
        super.onDestroy();
    }

    private void showTooltip() {
        // Shown at most when the controller allows the given key, and only once updateAuthorBar
        // has made the strip visible.
        if (TooltipController.shouldShow("story_group_publish_tooltip")) {
            TextView tooltipView = new TextView(ShareStoryActivity.this);
            tooltipView.setTextSize(14);
            tooltipView.setTextColor(Color.WHITE);
            tooltipView.setText(R.string.stories_group_select_tooltip);
            tooltipView.setLineSpacing(Screen.dpFloat(4), 1);
            tooltipView.setBackgroundResource(R.drawable.bg_tooltip_top);
            tooltipView.setPaddingRelative(Screen.dp(20), Screen.dp(23), Screen.dp(20), Screen.dp(19));
            tooltipView.setMaxWidth(Screen.dp(250));
            tooltipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTooltip();
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both absolute and relative margins are set, so the tooltip sits 56dp from the start
            // edge in left-to-right and right-to-left layouts.
            params.setMargins(Screen.dp(56), Screen.dp(42), Screen.dp(16), 0);

            params.setMarginStart(Screen.dp(56));
            params.setMarginEnd(Screen.dp(16));

            container.addView(tooltipView, params);
            tooltip = new TooltipController(tooltipView);
            tooltip.show();
        }
    }

    private int countSelected() {
        // Counts picked dialogs, plus one for my-story when an upload exists, plus one for a
        // preset owner; for example 2 dialogs with my-story and an owner give 4.
        return selectedDialogIds.size() + ((uploadParams != null && sendToMyStory) ? 1 : 0) + (hasOwner() ? 1 : 0);
    }

    private boolean hasSelection() {
        return countSelected() > 0;
    }

    private boolean hasOwner() {
        // True only when upload params exist and name a story owner, so a screen without upload
        // params never counts an owner.
        return (uploadParams != null) && uploadParams.hasStoryOwner();
    }
}
