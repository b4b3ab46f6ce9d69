/*
 * Binds the views of the update-app-name dialog layout to typed fields. inflate creates the layout
 * and passes its root to bind, which looks up each required child by id and builds the binding
 * only if every one is found. If any child is missing, bind throws a NullPointerException that
 * names the id it failed to find.
 */
package com.vellelor.iReaderFree.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vellelor.iReaderFree.R;

public final class DialogUpdateAppNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivUpdateAppName;

  @NonNull
  public final ScrollView privacyScrollView;

  @NonNull
  public final View privacyShadowBottom;

  @NonNull
  public final View privacyShadowTop;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private DialogUpdateAppNameBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivUpdateAppName, @NonNull ScrollView privacyScrollView,
      @NonNull View privacyShadowBottom, @NonNull View privacyShadowTop,
      @NonNull TextView tvConfirm, @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivUpdateAppName = ivUpdateAppName;
    this.privacyScrollView = privacyScrollView;
    this.privacyShadowBottom = privacyShadowBottom;
    this.privacyShadowTop = privacyShadowTop;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateAppNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateAppNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches with addView only when requested, so bind receives
    // the layout's own root view.
    View root = inflater.inflate(R.layout.dialog_update_app_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateAppNameBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; a failed lookup breaks out of the labelled block with id still
    // set to that view's id.
    int id;
    missingId: {
      id = R.id.iv_update_app_name;
      ImageView ivUpdateAppName = rootView.findViewById(R.id.iv_update_app_name);
      if (ivUpdateAppName == null) {
        break missingId;
      }

      id = R.id.privacy_scroll_view;
      ScrollView privacyScrollView = rootView.findViewById(R.id.privacy_scroll_view);
      if (privacyScrollView == null) {
        break missingId;
      }

      id = R.id.privacy_shadow_bottom;
      View privacyShadowBottom = rootView.findViewById(R.id.privacy_shadow_bottom);
      if (privacyShadowBottom == null) {
        break missingId;
      }

      id = R.id.privacy_shadow_top;
      View privacyShadowTop = rootView.findViewById(R.id.privacy_shadow_top);
      if (privacyShadowTop == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(R.id.tv_confirm);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = rootView.findViewById(R.id.tv_content);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // The root view is cast to LinearLayout, so bind expects the layout's root to be one.
      return new DialogUpdateAppNameBinding((LinearLayout) rootView, ivUpdateAppName,
          privacyScrollView, privacyShadowBottom, privacyShadowTop, tvConfirm, tvContent, tvTitle);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
