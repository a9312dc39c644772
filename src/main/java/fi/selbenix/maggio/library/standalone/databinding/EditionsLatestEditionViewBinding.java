/*
 * Ties the latest-edition view layout to typed fields: a progress view, the cover image, the title
 * and description texts, and the download/read button. inflate makes the layout unattached and
 * passes its root to bind, which finds the five views by id in field order and fails on the first
 * one that is absent. The fields are final, so a binding keeps the same view objects for its
 * lifetime.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for editions_latest_edition_view. The root's tag (compact, narrow or wide) names the layout variant inflated.
 */
public final class EditionsLatestEditionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a plain View, so any view type with this id satisfies bind; no cast is made.
   */
  @NonNull
  public final View issueLoadingProgress;

  @NonNull
  public final ImageView latestEditionCover;

  @NonNull
  public final TextView latestEditionDescription;

  @NonNull
  public final Button latestEditionDownloadReadButton;

  @NonNull
  public final TextView latestEditionTitle;

  private EditionsLatestEditionViewBinding(@NonNull LinearLayout rootView, @NonNull View issueLoadingProgress, @NonNull ImageView latestEditionCover, @NonNull TextView latestEditionDescription, @NonNull Button latestEditionDownloadReadButton, @NonNull TextView latestEditionTitle) {
    this.rootView = rootView;
    this.issueLoadingProgress = issueLoadingProgress;
    this.latestEditionCover = latestEditionCover;
    this.latestEditionDescription = latestEditionDescription;
    this.latestEditionDownloadReadButton = latestEditionDownloadReadButton;
    this.latestEditionTitle = latestEditionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditionsLatestEditionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditionsLatestEditionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets it supply layout parameters. The view is added to
    // parent only afterwards, so a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.editions_latest_edition_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditionsLatestEditionViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error below.
    int id;
    // The lookups run in the order progress, cover, description, button, title. If two views are
    // missing, the error names the earlier one, because the block ends at the first null.
    missingId: {
      id = R.id.issue_loading_progress;
      View issueLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (issueLoadingProgress == null) {
        break missingId;
      }

      id = R.id.latest_edition_cover;
      ImageView latestEditionCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (latestEditionCover == null) {
        break missingId;
      }

      id = R.id.latest_edition_description;
      TextView latestEditionDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latestEditionDescription == null) {
        break missingId;
      }

      id = R.id.latest_edition_download_read_button;
      Button latestEditionDownloadReadButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (latestEditionDownloadReadButton == null) {
        break missingId;
      }

      id = R.id.latest_edition_title;
      TextView latestEditionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latestEditionTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root must be a LinearLayout for the cast
      // to pass.
      return new EditionsLatestEditionViewBinding((LinearLayout) rootView, issueLoadingProgress, latestEditionCover, latestEditionDescription, latestEditionDownloadReadButton, latestEditionTitle);
    }
    // getResourceName turns the integer id back into its full resource name for the message, and
    // throws its own exception if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
