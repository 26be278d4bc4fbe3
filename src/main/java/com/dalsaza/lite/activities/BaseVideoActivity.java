/*
 * Base for video player screens. onCreate reads the VideoFile from the intent and lets the
 * subclass build its layout. It then finds the toolbar and bottom bar, makes the toolbar the
 * action bar, and hands the video to the subclass to show its info and start playing. A friend
 * flag copied from the video decides whether the options menu offers to remove the owner from
 * friends. Choosing that item sends a FriendsDelete, and its UnfriendCallback clears the flag and
 * rebuilds the menu. A main-looper handler lets subclasses post and cancel delayed work.
 */
package com.dalsaza.lite.activities;

import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalsaza.lite.R;
import com.vk.api.base.ApiCallback;
import com.vk.api.friends.FriendsDelete;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.util.ToastUtils;
import com.dalsaza.lite.data.Friends;
import com.vk.dto.common.VideoFile;

/**
 * A screen that plays one video, the VideoFile of its intent (EXTRA_VIDEO): a toolbar and a bottom bar over the
 * player, the video's info, and a menu that removes the video's owner from friends. Subclasses give the layout
 * (with a toolbar and a video_bottom_bar) and the player.
 */
public abstract class BaseVideoActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO = "file";

    VideoFile video;
    boolean immersive;
    /** The title goes in the toolbar, and the bottom bar stays hidden. */
    boolean showTitleInBar;
    View toolbar;
    View bottomBar;
    final TimeInterpolator showInterpolator = new DecelerateInterpolator();
    final TimeInterpolator hideInterpolator = new AccelerateInterpolator();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Whether the owner is the user's friend, as the menu shows it. */
    private boolean friend;

    abstract void setupLayout(Bundle bundle);

    abstract void startPlayerIfNeeded(VideoFile videoFile);

    abstract void showVideoInfo(VideoFile videoFile);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The intent must carry EXTRA_VIDEO; every later step reads this field.
        video = (VideoFile) getIntent().getSerializableExtra(EXTRA_VIDEO);
        // setupLayout must set the content view, because the lookups just after find the toolbar
        // and bottom bar in it. The toolbar must be a Toolbar for the cast.
        setupLayout(bundle);
        toolbar = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.video_bottom_bar);
        setSupportActionBar((Toolbar) toolbar);
        // The menu reads this copy, not the video's field.
        friend = video.isFriend;
        showVideoInfo(video);
        startPlayerIfNeeded(video);
    }

    VideoFile getVideoFile() {
        return video;
    }

    void setActionBarVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        // Before the toolbar is set as the action bar there is none, and the call does nothing.
        if (bar == null) return;
        if (visible) bar.show();
        else bar.hide();
    }

    /** The player could not start: the video stays unplayed. */
    void onInitFailed() {
        ToastUtils.show(R.string.video_cant_play);
    }

    void postDelayed(Runnable runnable, int delay) {
        // Runs the runnable on the main thread after delay milliseconds.
        handler.postDelayed(runnable, delay);
    }

    void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a friend owner gets the item. Returning true keeps the menu shown even when it is
        // empty.
        if (friend) menu.add(0, R.id.video_remove_friend, 0, R.string.video_remove_from_friends);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.video_remove_friend) {
            // The callback keeps this activity, and the menu changes only once the answer arrives.
            new FriendsDelete(video.ownerId).exec(new UnfriendCallback(this));
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    static void setFriendState(BaseVideoActivity activity, boolean friend) {
        // Writes the private flag that the menu reads; the callback calls it before the menu is
        // invalidated.
        activity.friend = friend;
    }

    private static class UnfriendCallback
      implements ApiCallback<Integer>
    {
      final BaseVideoActivity activity;

      UnfriendCallback(BaseVideoActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void onError(VKApiExecutionException e)
      {
        // On failure a toast is shown and the flags stay set, so the item remains for another try.
        ToastUtils.show(2131821192);
      }

      /**
       * The Integer result is never read. Any success drops the owner from Friends, clears both friend
       * flags, and rebuilds the menu to match.
       */
      @Override
      public void onSuccess(Integer result)
      {
        Friends.remove(this.activity.video.ownerId);
        BaseVideoActivity.setFriendState(this.activity, false);
        this.activity.video.isFriend = false;
        // Both flags are already false here, so the rebuilt menu leaves the item out.
        this.activity.invalidateOptionsMenu();
      }
    }
}
