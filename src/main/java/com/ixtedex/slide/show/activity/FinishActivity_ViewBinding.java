/*
 * Connects each view field of FinishActivity to its view in the inflated layout, checking both id
 * and type, and clears those fields again on unbind. ButterKnife.bind in FinishActivity.onCreate
 * fills the fields through this class, so every field it sets must also have a view with the
 * matching id in the layout.
 */
package com.ixtedex.slide.show.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.customComponents.SquareImageView;

public class FinishActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields were filled; it turns null after unbind, which is how a second unbind is
   * caught.
   */
  private FinishActivity target;

  /**
   * Looks the views up under the window's decor view, so the activity's content view must already
   * be set.
   */
  public FinishActivity_ViewBinding(FinishActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FinishActivity_ViewBinding(FinishActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and checks its type; a missing view or one of a different
    // type raises an exception whose message names the field given here.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.newVideo = Utils.findRequiredViewAsType(source, R.id.newVideo, "field 'newVideo'", ImageView.class);
    target.imagePreview = Utils.findRequiredViewAsType(source, R.id.imagePreview, "field 'imagePreview'", SquareImageView.class);
    target.overAllImageView = Utils.findRequiredViewAsType(source, R.id.overAllImageView, "field 'overAllImageView'", SquareImageView.class);
    target.playButtonContainer = Utils.findRequiredViewAsType(source, R.id.playButtonContainer, "field 'playButtonContainer'", RelativeLayout.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", ImageView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.instagram = Utils.findRequiredViewAsType(source, R.id.instagram, "field 'instagram'", ImageView.class);
    target.twitter = Utils.findRequiredViewAsType(source, R.id.twitter, "field 'twitter'", ImageView.class);
    target.facebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'facebook'", ImageView.class);
    target.messenger = Utils.findRequiredViewAsType(source, R.id.messenger, "field 'messenger'", ImageView.class);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", ImageView.class);
    target.viber = Utils.findRequiredViewAsType(source, R.id.viber, "field 'viber'", ImageView.class);
    target.whatsapp = Utils.findRequiredViewAsType(source, R.id.whatsapp, "field 'whatsapp'", ImageView.class);
    target.shareApp = Utils.findRequiredViewAsType(source, R.id.shareApp, "field 'shareApp'", ImageView.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FinishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails at the check above rather
    // than clearing the fields again.
    this.target = null;

    // Dropping every view reference lets the views be released even while this binding object is
    // still held.
    target.progressContainer = null;
    target.header = null;
    target.back = null;
    target.newVideo = null;
    target.imagePreview = null;
    target.overAllImageView = null;
    target.playButtonContainer = null;
    target.playPauseButton = null;
    target.footer = null;
    target.scrollView = null;
    target.instagram = null;
    target.twitter = null;
    target.facebook = null;
    target.messenger = null;
    target.gallery = null;
    target.viber = null;
    target.whatsapp = null;
    target.shareApp = null;
    target.nativeAdContainer = null;
  }
}
