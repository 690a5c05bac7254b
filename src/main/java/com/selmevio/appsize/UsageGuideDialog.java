/*
 * Bottom-anchored dialog that asks the user for a permission and reports the choice to a
 * UsageDialogListener. The constructor binds the layout's views and click handling, and onClick
 * passes close and enter taps on to the listener, which is left to dismiss the dialog or act on
 * the choice.
 */
package com.selmevio.appsize;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.albeno.security.pro.ui.RippledTextView;

import java.util.Locale;

public final class UsageGuideDialog extends Dialog implements View.OnClickListener {
  private FrameLayout closeButton;
  public Context context;
  private RippledTextView enterButton;
  public TextView firstText;
  public UsageDialogListener listener;
  public boolean pending;
  public TextView secondText;
  public TextView titleText;

  public interface UsageDialogListener {
    void onClose();

    void onConfirm();
  }

  public UsageGuideDialog(Context context) {
    super(context, R.style.dialog);
    this.context = context;
    setContentView(R.layout.dialog_usage_uninstall);
    this.firstText = findViewById(R.id.usage_guide_dialog_tv1);
    this.secondText = findViewById(R.id.usage_guide_dialog_tv2);
    this.titleText = findViewById(R.id.usage_guide_dialog_title);
    this.closeButton = findViewById(R.id.usage_guide_dialog_close);
    this.enterButton = findViewById(R.id.usage_guide_dialog_btnenter);
    // Fills the title template with the app-manager name, formatting with Locale.US.
    this.titleText.setText(String.format(Locale.US, this.context.getString(com.selritec.cache.R.string.need_your_permissions_to_work), new Object[]{this.context.getString(R.string.string_app_manager)}));
    this.enterButton.setOnClickListener(this);
    this.closeButton.setOnClickListener(this);
    // The enter button's ripple starts when the dialog is built, before it is shown.
    this.enterButton.startRipple();
    // Taps outside the window don't close it; cancelable is left at its default, so the back key
    // still can.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public final void onClick(View v) {
    // Each tap reaches the listener at most once and does nothing when listener is null; the
    // dialog itself stays open.
    if (v.getId() == R.id.usage_guide_dialog_close && this.listener != null) {
      this.listener.onClose();
    }
    if (v.getId() == R.id.usage_guide_dialog_btnenter && this.listener != null) {
      this.listener.onConfirm();
    }
  }

  @Override
  public final void show() {
    // After the window is shown it is pinned to the bottom, as wide as the screen and as high as
    // its content.
    super.show();
    Window window = getWindow();
    window.setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams params = window.getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(params);
  }
}
