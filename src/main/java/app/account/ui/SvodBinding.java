/*
 * Gives typed access to the eight named child views of an inflated layout whose root is a
 * FrameLayout. inflate creates the layout and passes its root to bind, which looks each child up
 * in a fixed order and throws on the first one missing, naming its id. On success the private
 * constructor stores every view once in a final field.
 */
package app.account.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.torvonex.videoplayer.television.R;

/**
 * Built only through inflate or bind; unlike the account-details binding, the root has no second
 * field of its own.
 */
public final class SvodBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under the container_scan_and_pay_fragment id, the same id the account-details
   * binding uses for its container.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView continueLogin;

  @NonNull
  public final TextView svodBody;

  @NonNull
  public final ImageView svodLogo;

  @NonNull
  public final ConstraintLayout svodMask;

  @NonNull
  public final TextView svodSubtitle;

  @NonNull
  public final TextView svodTitle;

  @NonNull
  public final ImageView svodVideoBanner;

  private SvodBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull TextView continueLogin, @NonNull TextView svodBody, @NonNull ImageView svodLogo,
      @NonNull ConstraintLayout svodMask, @NonNull TextView svodSubtitle,
      @NonNull TextView svodTitle, @NonNull ImageView svodVideoBanner) {
    this.rootView = rootView;
    this.container = container;
    this.continueLogin = continueLogin;
    this.svodBody = svodBody;
    this.svodLogo = svodLogo;
    this.svodMask = svodMask;
    this.svodSubtitle = svodSubtitle;
    this.svodTitle = svodTitle;
    this.svodVideoBanner = svodVideoBanner;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent to add the view to; inflating with attach off
   * keeps the returned view the layout root, which bind later casts to FrameLayout.
   */
  @NonNull
  public static SvodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_svod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the account-details binding, the root is cast only at construction, so a root of the
   * wrong type is detected only after all eight child lookups have passed.
   */
  @NonNull
  public static SvodBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.container_scan_and_pay_fragment;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.continue_login;
      TextView continueLogin = ViewBindings.findChildViewById(rootView, id);
      if (continueLogin == null) {
        break missingId;
      }

      id = R.id.svod_body;
      TextView svodBody = ViewBindings.findChildViewById(rootView, id);
      if (svodBody == null) {
        break missingId;
      }

      id = R.id.svod_logo;
      ImageView svodLogo = ViewBindings.findChildViewById(rootView, id);
      if (svodLogo == null) {
        break missingId;
      }

      id = R.id.svod_mask;
      ConstraintLayout svodMask = ViewBindings.findChildViewById(rootView, id);
      if (svodMask == null) {
        break missingId;
      }

      id = R.id.svod_subtitle;
      TextView svodSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (svodSubtitle == null) {
        break missingId;
      }

      id = R.id.svod_title;
      TextView svodTitle = ViewBindings.findChildViewById(rootView, id);
      if (svodTitle == null) {
        break missingId;
      }

      id = R.id.svod_video_banner;
      ImageView svodVideoBanner = ViewBindings.findChildViewById(rootView, id);
      if (svodVideoBanner == null) {
        break missingId;
      }

      // Only reached once all eight lookups returned a view; any null jumps past this to the
      // throw.
      return new SvodBinding((FrameLayout) rootView, container, continueLogin, svodBody, svodLogo,
          svodMask, svodSubtitle, svodTitle, svodVideoBanner);
    }
    // id still holds the failed lookup, so the message names exactly the first missing view; for
    // example, svod_body is named if container and continue_login were found but it was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
