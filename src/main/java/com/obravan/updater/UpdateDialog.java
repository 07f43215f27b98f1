/*
 * Builds the update prompt in code, without a layout resource: a vertical stack of close button,
 * message, hidden progress bar, ignore checkbox and two buttons. Only the close button is wired
 * here; callers fetch the other views through the getters to set text, show progress and attach
 * listeners.
 */
package com.obravan.updater;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The update dialog: its views exist from the constructor on, so callers set them up before show().
 */
public class UpdateDialog extends Dialog {

    private final TextView updateContent;
    private final ProgressBar progressBar;
    private final CheckBox ignoreCheckbox;
    private final Button closeButton;
    private final Button cancelButton;
    private final Button okButton;

    public UpdateDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Padding is given in raw pixels, not dp, so it shrinks visually on denser screens.
        root.setPadding(32, 32, 32, 32);

        closeButton = new Button(activity);
        closeButton.setText("×");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; nothing else reacts unless the caller sets a
                // dismiss listener on it.
                dismiss();
            }
        });
        updateContent = new TextView(activity);
        updateContent.setTextColor(Color.BLACK);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // GONE takes no space in the stack until a caller makes it visible through getProgressBar.
        progressBar.setVisibility(View.GONE);
        ignoreCheckbox = new CheckBox(activity);
        ignoreCheckbox.setText("忽略此版本");
        ignoreCheckbox.setTextColor(Color.BLACK);
        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        // Cancel and OK get no click listeners here, so a tap on them does nothing until the
        // caller sets one.
        okButton = new Button(activity);
        okButton.setText("火速更新");

        root.addView(closeButton);
        root.addView(updateContent);
        root.addView(progressBar);
        root.addView(ignoreCheckbox);
        root.addView(cancelButton);
        root.addView(okButton);
        // Views appear top to bottom in the order they were added above.
        setContentView(root);
    }

    public TextView getUpdateContent() {
        return updateContent;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public CheckBox getIgnoreCheckbox() {
        return ignoreCheckbox;
    }

    /**
     * Close and cancel are exposed only as View, enough for click listeners and visibility, while
     * OK is returned as a Button so its text can be changed.
     */
    public View getCloseButton() {
        return closeButton;
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public Button getOkButton() {
        return okButton;
    }
}
