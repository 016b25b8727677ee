/*
 * Builds a themed dialog from dialog_customer: the Builder collects a title, a message and up to
 * two button texts and listeners, and create inflates the layout, hides the parts left unset and
 * wires each shown button. A button calls its listener with this dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE; a button with no listener dismisses the dialog itself. The dialog ignores
 * touches outside it.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;

/**
 * A plain title, message and two-button dialog in the app's look. Built with Builder; each button
 * hands this dialog to its listener, which dismisses it.
 */
public class CustomerDialog extends Dialog {

    public CustomerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only store values and nothing is built until create, so calls may come in any order
     * and the last value set for a field wins.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * A button with no text is left out; with only one button the divider goes too.
         */
        public CustomerDialog create() {
            // Uses the FishDialog theme; each create call returns a new dialog.
            final CustomerDialog dialog = new CustomerDialog(context, R.style.FishDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_customer, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            TextView txtMessage = (TextView) layout.findViewById(R.id.dialog_message);
            // Null hides the message line; an empty string still shows it, blank.
            if (message == null) {
                txtMessage.setVisibility(View.GONE);
            } else {
                txtMessage.setText(message);
            }
            bindButton((TextView) layout.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE, dialog);
            bindButton((TextView) layout.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE, dialog);
            // The divider shows only when both buttons do; e.g. a positive "OK" with no negative
            // text hides both the negative button and the line.
            if (positiveText == null || negativeText == null) {
                layout.findViewById(R.id.dialog_button_line).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            // Back still cancels, since cancelability itself is left at Dialog's default.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener,
                                final int which, final CustomerDialog dialog) {
            if (text == null) {
                button.setVisibility(View.GONE);
                // A hidden button gets no click handler.
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, closing is up to it: the dialog stays open unless the
                    // listener dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
