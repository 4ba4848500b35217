/*
 * Builds an app-styled dialog from an inflated layout. DialogBuilder collects a title, button
 * texts and listeners; create inflates a layout, fills or hides its panels, wraps it in a
 * CustomDialog and wires button clicks through a Handler. A click copies the button's stored
 * Message and sends it; ButtonHandler then calls the DialogInterface.OnClickListener carried in
 * msg.obj with the dialog and the button constant. setButton with a listener and no message needs
 * the handler made in create, so it only works once create has run. CustomDialog itself only
 * widens its window in onStart when marked full screen.
 */
package com.evberen.ott.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.frndlytv.R;

import java.lang.ref.WeakReference;

public class CustomDialog extends Dialog {

    private boolean fullScreen = false;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Read only in onStart, so a change takes effect the next time the dialog starts.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Copying the current window attributes first means only width and height change: the
        // window fills the screen width while its height still follows the content.
        if (fullScreen) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * The dialog, view, handler and button fields are replaced on each create, so the builder
     * refers to the last dialog it created.
     */
    public static class DialogBuilder {
        // Bit flags for the visible buttons
        private static final int BIT_BUTTON_POSITIVE = 1;
        private static final int BIT_BUTTON_NEGATIVE = 2;
        private static final int BIT_BUTTON_NEUTRAL = 4;

        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        /**
         * Per-button message templates, each targeting the handler with the listener in obj. A
         * null template makes that button's click do nothing.
         */
        private Message positiveMessage;
        private Message negativeMessage;
        private Message neutralMessage;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private View customView;
        private Button positiveButton;
        private Button negativeButton;
        private Button neutralButton;
        private Context context;
        private CustomDialog dialog;
        /**
         * Shared by all three buttons. It sends a copy from Message.obtain because sendToTarget
         * hands the message to the handler, which recycles it after dispatch; copying keeps the
         * stored template reusable for later clicks. The click does not dismiss the dialog; the
         * listener must do that if needed.
         */
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = null;
                if (v == positiveButton && positiveMessage != null) {
                    m = Message.obtain(positiveMessage);
                } else if (v == negativeButton && negativeMessage != null) {
                    m = Message.obtain(negativeMessage);
                } else if (v == neutralButton && neutralMessage != null) {
                    m = Message.obtain(neutralMessage);
                }
                if (m != null) {
                    m.sendToTarget();
                }
            }
        };


        private View view;
        private boolean cancelable = true;
        private int customLayoutId = 0;
        private boolean fullScreen = false;
        private DialogInterface.OnCancelListener cancelListener;

        /**
         * Set in create; null until the first create, and setButton reads it.
         */
        private Handler handler;

        /**
         * DialogBuilder Constructor.
         *
         * @param context The context in which the dialog is being shown.
         */
        public DialogBuilder(Context context) {
            this.context = context;
            float density = this.context.getResources().getDisplayMetrics().density;
        }

        /**
         * Set's the title of the dialog box.
         *
         * @param title The title of the dialog box.
         * @return DialogBuilder
         */
        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the negative button text.
         *
         * @param text     The text to display.
         * @param listener Click listener for the button.
         * @return DialogBuilder
         */
        public DialogBuilder setNegativeButton(CharSequence text,
                                               DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * With no message but a listener, builds one whose what is the button constant and whose
         * obj is the listener, which is the shape ButtonHandler expects. Passing null for both
         * clears that button's message. Values other than the three DialogInterface button
         * constants throw IllegalArgumentException.
         */
        public void setButton(int whichButton, DialogInterface.OnClickListener listener, Message msg) {

            if (msg == null && listener != null) {
                msg = handler.obtainMessage(whichButton, listener);
            }

            switch (whichButton) {

                case DialogInterface.BUTTON_POSITIVE:
                    positiveMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    negativeMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    neutralMessage = msg;
                    break;

                default:
                    throw new IllegalArgumentException("Button does not exist");
            }
        }

        /**
         * A non-zero customLayoutId is used whichever way isRateMe points. The view goes into the
         * field before binding because every bind method looks up children there. The dialog and
         * handler are made after binding, and setupButtons runs only once the handler exists.
         * Returns null when inflation gives no view.
         */
        public CustomDialog create(boolean isRateMe) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view;

            if (isRateMe)
                view = inflater.inflate(customLayoutId == 0 ? R.layout.cad__custom_dialog_rate : customLayoutId, null);
            else
                view = inflater.inflate(customLayoutId == 0 ? R.layout.cad__custom_dialog : customLayoutId, null);

            if (view == null) {
                return null;
            }

            this.view = view;

            bindTitle();
            bindMessage();

            boolean hasCustomPanel = hasCustomPanel();
            boolean hasButtons = bindButtons(true);
            boolean hasCustomView = bindCustomView();

            if (hasCustomPanel) {
                ((LinearLayout) view.findViewById(R.id.contentPanel)).setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams customParams = (LinearLayout.LayoutParams) view.findViewById(R.id.customPanel).getLayoutParams();
                customParams.weight = 0;
            }

            // With a custom view the message panel is emptied and hidden; otherwise the custom
            // panel is hidden and contentPanel stays as bindMessage left it.
            if (hasCustomView) {
                ((LinearLayout) view.findViewById(R.id.contentPanel)).removeAllViews();
                view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.customPanel).setVisibility(View.GONE);
            }

            // The panel is also removed from the root view, so the inflated root must be a
            // ViewGroup.
            if (!hasButtons) {
                View buttonPanel = view.findViewById(R.id.buttonPanel);
                buttonPanel.setVisibility(View.GONE);
                ((ViewGroup) view).removeView(buttonPanel);
            }

            CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            dialog.setContentView(view);
            dialog.setFullScreen(fullScreen);

            this.dialog = dialog;

            this.dialog.setCancelable(cancelable);

            handler = new ButtonHandler(this.dialog);
            setupButtons();

            if (cancelListener != null) {

                this.dialog.setOnCancelListener(cancelListener);
            }

            return this.dialog;
        }

        /**
         * A message already stored is kept as it is, even one built for an earlier handler; only a
         * null message with a listener gets a fresh message for the current handler.
         */
        private void setupButtons() {

            setButton(DialogInterface.BUTTON_POSITIVE, positiveListener, positiveMessage);
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeListener, negativeMessage);
            setButton(DialogInterface.BUTTON_NEUTRAL, neutralListener, neutralMessage);
        }

        /**
         * A null or empty title hides the whole title panel and returns false.
         */
        private boolean bindTitle() {
            if (!TextUtils.isEmpty(title)) {
                ((TextView) view.findViewById(R.id.title_message)).setText(title);
            } else {
                view.findViewById(R.id.title_panel).setVisibility(View.GONE);
                return false;
            }

            return true;
        }

        /**
         * A null or empty message hides contentPanel; create may later empty that panel too when a
         * custom view exists.
         */
        private boolean bindMessage() {
            if (!TextUtils.isEmpty(message)) {
                ((TextView) view.findViewById(R.id.message)).setText(message);
            } else {
                view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
                return false;
            }

            return true;
        }

        /**
         * Each button is shown only when its text is non-empty, and then adds its bit to
         * whichButtons. The result is true when any bit is set. With isRate true the negative
         * button keeps the text color from the layout.
         */
        private boolean bindButtons(boolean isRate) {

            int whichButtons = 0;

            positiveButton = (Button) view.findViewById(R.id.button1);
            positiveButton.setOnClickListener(buttonClickListener);

            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
                whichButtons |= BIT_BUTTON_POSITIVE;
            }

            EditText editText = view.findViewById(R.id.email);
            Spinner spinner = view.findViewById(R.id.spinner_login);
            TextView countryCode = view.findViewById(R.id.countryCode_login);
            View underline = view.findViewById(R.id.ligin_view);

            negativeButton = (Button) view.findViewById(R.id.button2);
            negativeButton.setOnClickListener(buttonClickListener);

            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                if (!isRate) {
                    negativeButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
                whichButtons |= BIT_BUTTON_NEGATIVE;
            }

            // The negative button's final visibility follows its listener and overrides the text
            // check above, while whichButtons keeps the bit set from the text.
            if (negativeListener != null) {
                negativeButton.setVisibility(View.VISIBLE);

            } else {
                negativeButton.setVisibility(View.GONE);
            }

            neutralButton = (Button) view.findViewById(R.id.button3);
            neutralButton.setOnClickListener(buttonClickListener);

            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setText(neutralText);
                neutralButton.setVisibility(View.VISIBLE);
                whichButtons |= BIT_BUTTON_NEUTRAL;
            }

            //center buttons
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(positiveButton);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(negativeButton);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(neutralButton);
            } else {
                // Reached for zero, two or three buttons; a lone button is centered above instead,
                // and its dividers stay as laid out.
                updateDividers(whichButtons);
            }

            return whichButtons != 0;
        }

        private boolean bindCustomView() {
            if (customView == null) {
                return false;
            }

            ((FrameLayout) view.findViewById(R.id.custom)).addView(customView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            return true;
        }

        /**
         * Gives the lone button a weight of 0.5, centers it horizontally and hides both spacers so
         * no space is kept beside it.
         */
        private void centerButton(Button button) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.weight = 0.5f;
            button.setLayoutParams(params);
            view.findViewById(R.id.leftSpacer).setVisibility(View.GONE);
            view.findViewById(R.id.rightSpacer).setVisibility(View.GONE);
        }

        /**
         * For example, 3 (positive and negative) and 6 (negative and neutral) hide divider2, 5
         * (positive and neutral) hides divider1, 0 hides both, and 7 keeps both.
         */
        private void updateDividers(int whichButtons) {
            View divider1 = view.findViewById(R.id.button_divider1);
            View divider2 = view.findViewById(R.id.button_divider2);

            if (whichButtons == 0) {
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            } else if (whichButtons == (BIT_BUTTON_POSITIVE | BIT_BUTTON_NEGATIVE)) {
                divider2.setVisibility(View.GONE);
            } else if (whichButtons == (BIT_BUTTON_POSITIVE | BIT_BUTTON_NEUTRAL)) {
                divider1.setVisibility(View.GONE);
            } else if (whichButtons == (BIT_BUTTON_NEGATIVE | BIT_BUTTON_NEUTRAL)) {
                divider2.setVisibility(View.GONE);
            }
        }

        /**
         * Returns false on every call, so create skips the branch that shows contentPanel and
         * zeroes the custom panel's weight.
         */
        private boolean hasCustomPanel() {
            return false;
        }

        /**
         * Handler's no-argument constructor binds it to the looper of the thread running create,
         * so that thread needs a Looper. The dialog is held weakly, so queued messages do not keep
         * it reachable.
         */
        private static final class ButtonHandler extends Handler {
            // Button clicks use the DialogInterface.BUTTON_* constant as Message.what
            private static final int MSG_DISMISS_DIALOG = 1;

            private WeakReference<DialogInterface> dialogRef;

            public ButtonHandler(DialogInterface dialog) {
                dialogRef = new WeakReference<>(dialog);
            }

            @Override
            public void handleMessage(Message msg) {
                // A button message passes the dialog to the listener, and that dialog is null once
                // it has been collected. what values other than these four are ignored.
                switch (msg.what) {

                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                        break;

                    case MSG_DISMISS_DIALOG:
                        ((DialogInterface) msg.obj).dismiss();
                }
            }
        }
    }
}
