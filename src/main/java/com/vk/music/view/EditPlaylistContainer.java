/*
 * Builds the edit screen in code and keeps it in step with an EditPlaylistModel. User actions
 * (typing, save, remove) go straight to the model. The static refresh redraws the tracks, the save
 * button and the error line from the model's state. refresh runs once at the end of the
 * constructor and is reachable by package classes such as the change listener.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.vk.core.util.Screen;
import com.vk.music.model.EditPlaylistModel;
import com.vk.music.ui.track.AlbumMusicTrackItemAdapter;

import java.util.ArrayList;

/**
 * Edits a playlist: its title, its tracks (each with a "remove" button) and a save button. The screen closes
 * once the server has the saved playlist; an error of a load or save shows under the title.
 */
@SuppressLint("ViewConstructor")
public class EditPlaylistContainer extends LinearLayout implements TextWatcher {
    final Activity activity;
    private final EditPlaylistModel model;
    private final EditText title;
    private final TextView status;
    private final TextView save;
    private final AlbumMusicTrackItemAdapter adapter;

    public EditPlaylistContainer(Activity activity, EditPlaylistModel model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        title = new EditText(activity);
        title.setId(R.id.music_edit_title);
        title.setSingleLine(true);
        title.setText(model.getTitle());
        // Registered after setText, so the initial title is not written back to the model.
        title.addTextChangedListener(this);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        save = new TextView(activity);
        save.setId(R.id.music_edit_save);
        save.setText(R.string.music_save);
        save.setTextColor(0xff2a5885);
        save.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12));
        // Saves what the model holds; the title is already there, because afterTextChanged writes
        // every edit through.
        save.setOnClickListener(v -> model.save());
        bar.addView(save);
        addView(bar);

        status = new TextView(activity);
        status.setTextColor(0xffc0392b);
        status.setPadding(Screen.dp(16), 0, Screen.dp(16), 0);
        addView(status);

        // Every row gets the same remove label, and because the label is non-null every row shows
        // its action button.
        adapter = new AlbumMusicTrackItemAdapter(activity.getString(R.string.music_remove_from_playlist));
        adapter.setOnItemClickListener((view, track) -> {
            // Only the model changes here; the list is redrawn by refresh, not by this handler.
            model.removeTrack(track);
            return kotlin.Unit.INSTANCE;
        });
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.music_edit_tracks);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        model.setChangeListener(new EditPlaylistContainer$3(this));
        // Draws the model's state at construction; if the model is already saved, the activity
        // finishes at once.
        refresh(this);
    }

    /** Shows the model as it is now; closes the screen once a save has succeeded. */
    static void refresh(EditPlaylistContainer container) {
        EditPlaylistModel model = container.model;
        // A non-null saved result means the save succeeded; finishing returns before any widget is
        // touched.
        if (model.getSaved() != null) {
            container.activity.finish();
            return;
        }
        // The adapter gets a fresh copy each time, so the model's own list object is never handed
        // to it.
        container.adapter.setItems(new ArrayList<>(model.getTracks()));
        // Disabled while a save is in flight, so repeated taps cannot start a second save.
        container.save.setEnabled(!model.isSaving());
        Throwable error = model.getError();
        // With no error the line is cleared, so a message from an earlier failure does not linger.
        container.status.setText(error != null ? error.getMessage() : "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit writes the whole title to the model, so the model always has what the field
        // shows.
        model.setTitle(s.toString());
    }
}
