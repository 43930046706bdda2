/*
 * Wraps an inflated account-details layout in one object whose final fields give typed access to
 * its named child views. Callers either use inflate, which inflates the layout and passes its root
 * to bind, or call bind directly on a view they already hold. bind looks up each child id in a
 * fixed order and stops at the first one that is absent, throwing an exception that names it. A
 * binding is therefore only built when all nineteen child views are present. The object holds no
 * other state, and every field is set once in the private constructor.
 */
package app.account.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBindings;

import com.torvonex.videoplayer.television.R;

/**
 * Instances come only from inflate or bind, because the constructor is private; each reference it
 * holds is final and non-null.
 */
public final class AccountDetailsBinding {
  /**
   * This is the root returned by getRoot: the very view passed to bind, cast to BrowseFrameLayout.
   */
  @NonNull
  private final BrowseFrameLayout rootView;

  /**
   * Refers to the same object as rootView, since bind assigns one cast of the root view to both.
   */
  @NonNull
  public final BrowseFrameLayout browseFrame;

  /**
   * Found under the container_scan_and_pay_fragment id rather than an id spelled like the field
   * name.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final TextView expireOnDate;

  @NonNull
  public final TextView expireOnLabel;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final TextView logout;

  @NonNull
  public final TextView membershipDetail;

  @NonNull
  public final TextView mobileLabel;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView planDetail;

  @NonNull
  public final TextView planPerPeriod;

  @NonNull
  public final TextView planPeriod;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ConstraintLayout subscriptionDetails;

  @NonNull
  public final ImageView svodLogo;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtMobile;

  @NonNull
  public final TextView txtName;

  /**
   * Only stores its arguments; all lookups and null checks happen in bind before this is reached.
   */
  private AccountDetailsBinding(@NonNull BrowseFrameLayout rootView,
      @NonNull BrowseFrameLayout browseFrame, @NonNull FrameLayout container,
      @NonNull TextView emailLabel, @NonNull TextView expireOnDate, @NonNull TextView expireOnLabel,
      @NonNull TextView loginTitle, @NonNull TextView logout, @NonNull TextView membershipDetail,
      @NonNull TextView mobileLabel, @NonNull TextView nameLabel, @NonNull TextView planDetail,
      @NonNull TextView planPerPeriod, @NonNull TextView planPeriod, @NonNull ProgressBar progress,
      @NonNull LinearLayout rootLayout, @NonNull ConstraintLayout subscriptionDetails,
      @NonNull ImageView svodLogo, @NonNull TextView txtEmail, @NonNull TextView txtMobile,
      @NonNull TextView txtName) {
    this.rootView = rootView;
    this.browseFrame = browseFrame;
    this.container = container;
    this.emailLabel = emailLabel;
    this.expireOnDate = expireOnDate;
    this.expireOnLabel = expireOnLabel;
    this.loginTitle = loginTitle;
    this.logout = logout;
    this.membershipDetail = membershipDetail;
    this.mobileLabel = mobileLabel;
    this.nameLabel = nameLabel;
    this.planDetail = planDetail;
    this.planPerPeriod = planPerPeriod;
    this.planPeriod = planPeriod;
    this.progress = progress;
    this.rootLayout = rootLayout;
    this.subscriptionDetails = subscriptionDetails;
    this.svodLogo = svodLogo;
    this.txtEmail = txtEmail;
    this.txtMobile = txtMobile;
    this.txtName = txtName;
  }

  @NonNull
  public BrowseFrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, since it receives addView; when it is
   * false, parent may be null and is only passed to the inflater for layout parameters.
   */
  @NonNull
  public static AccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view afterwards means bind always receives
    // the inflated layout root, not the parent the inflater would return if it attached the view
    // itself.
    View root = inflater.inflate(R.layout.fragment_account_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing child id, and ClassCastException if
   * rootView is not a BrowseFrameLayout or a child's type differs from its field's type.
   */
  @NonNull
  public static AccountDetailsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the missing view,
    // so leaving the block without returning always leads to the throw below.
    missingId: {
      // The root is cast first, so a root of the wrong type fails before any child lookup.
      BrowseFrameLayout browseFrame = (BrowseFrameLayout) rootView;

      // Lookups run in a fixed order, so when several views are absent only the first in this
      // sequence is reported; if both emailLabel and txtName are gone, the message names
      // emailLabel.
      id = R.id.container_scan_and_pay_fragment;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.emailLabel;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.expire_on_date;
      TextView expireOnDate = ViewBindings.findChildViewById(rootView, id);
      if (expireOnDate == null) {
        break missingId;
      }

      id = R.id.expire_on_label;
      TextView expireOnLabel = ViewBindings.findChildViewById(rootView, id);
      if (expireOnLabel == null) {
        break missingId;
      }

      id = R.id.loginTitle;
      TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.logout;
      TextView logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.membership_detail;
      TextView membershipDetail = ViewBindings.findChildViewById(rootView, id);
      if (membershipDetail == null) {
        break missingId;
      }

      id = R.id.mobileLabel;
      TextView mobileLabel = ViewBindings.findChildViewById(rootView, id);
      if (mobileLabel == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.plan_detail;
      TextView planDetail = ViewBindings.findChildViewById(rootView, id);
      if (planDetail == null) {
        break missingId;
      }

      id = R.id.plan_per_period;
      TextView planPerPeriod = ViewBindings.findChildViewById(rootView, id);
      if (planPerPeriod == null) {
        break missingId;
      }

      id = R.id.plan_period;
      TextView planPeriod = ViewBindings.findChildViewById(rootView, id);
      if (planPeriod == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.subscriptionDetails;
      ConstraintLayout subscriptionDetails = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDetails == null) {
        break missingId;
      }

      id = R.id.svod_logo;
      ImageView svodLogo = ViewBindings.findChildViewById(rootView, id);
      if (svodLogo == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      TextView txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtMobile;
      TextView txtMobile = ViewBindings.findChildViewById(rootView, id);
      if (txtMobile == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // Reached only after all nineteen child lookups succeeded; the root is passed twice, once as
      // rootView and once as browseFrame.
      return new AccountDetailsBinding((BrowseFrameLayout) rootView, browseFrame, container,
          emailLabel, expireOnDate, expireOnLabel, loginTitle, logout, membershipDetail,
          mobileLabel, nameLabel, planDetail, planPerPeriod, planPeriod, progress, rootLayout,
          subscriptionDetails, svodLogo, txtEmail, txtMobile, txtName);
    }
    // getResourceName turns the numeric id into its full resource name, with package, type and
    // entry joined together, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
