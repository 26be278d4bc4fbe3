/*
 * Builds the live error screen in code: a centred vertical column on a black background with a
 * white message and a retry button. A tap on the button goes to whatever presenter setPresenter
 * last stored.
 */
package com.dalsaza.lite.live.views.error;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.lite.R;

/** Says that the live video could not be loaded, with a button that tries again. */
public class ErrorView extends LinearLayout implements ErrorContract.View {
    private ErrorContract.Presenter presenter;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The colours are ARGB ints: an opaque black background here and opaque white text below.
        setBackgroundColor(0xFF000000);
        TextView message = new TextView(context);
        message.setText(R.string.live_error);
        message.setTextColor(0xFFFFFFFF);
        addView(message);
        Button retry = new Button(context);
        retry.setId(R.id.live_retry);
        retry.setText(R.string.live_retry);
        // A tap before setPresenter, or after it has been set to null, does nothing.
        retry.setOnClickListener(v -> {
            if (presenter != null) presenter.onRetry();
        });
        addView(retry);
    }

    @Override
    public void setPresenter(ErrorContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ErrorContract.Presenter getPresenter() {
        return presenter;
    }
}
