/*
 * Shows a rotating banner of advertisement images and opens the current advertisement's link when
 * it is tapped. onCreate loads and shuffles the list, or restores it from saved state.
 * onCreateView then shows the first image, and onNextImage rotates the list and reschedules itself
 * every 30 seconds on the shared handler. onPause cancels that timer and onResume restarts it.
 */
package io.univercity.top.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.univercity.api.models.Advertisement;
import io.univercity.top.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class AdvertisementFragment extends Fragment implements View.OnClickListener {
  
  private static final long DELAY = TimeUnit.SECONDS.toMillis(30);
  private static final String STATE_ADVERTISEMENTS = "state_advertisements";
  
  public static AdvertisementFragment createInstance(){
    return new AdvertisementFragment();
  }
  
  /**
   * Used as a queue: the head is shown next and then moved to the tail, so [A, B, C] becomes [B,
   * C, A] while A is on screen.
   */
  private ArrayList<Advertisement> advertisements;
  private Advertisement currentAdvertisement;
  private Handler handler = new Handler();
  private ImageView imageView;
  /**
   * Kept so the previous bitmap can be recycled before the next one is decoded.
   */
  private Bitmap lastDecodedBitmap;
  
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    imageView = (ImageView) inflater.inflate(R.layout.fragment_advertisement, container, false);
    assert imageView != null;
    imageView.setOnClickListener(this);
    // Shows an image at once instead of waiting for the first tick; relies on onCreate having
    // already filled the list.
    onNextImage();
    return imageView;
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      advertisements = Advertisement.all();
      // Shuffled only on a fresh start, so a restored order is kept.
      Collections.shuffle(advertisements);
    } else {
      advertisements = savedInstanceState.getParcelableArrayList(STATE_ADVERTISEMENTS);
    }
    
  }
  
  @Override
  public void onPause() {
    super.onPause();
    handler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Clears any pending tick first so only one rotation is queued at a time.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(() -> onNextImage(), DELAY);
  }
  
  public void onNextImage() {
    // With an empty list nothing is shown and no timer is scheduled from here.
    if (!advertisements.isEmpty()) {
      currentAdvertisement = advertisements.remove(0);
      advertisements.add(currentAdvertisement);
      if (lastDecodedBitmap != null) {
        lastDecodedBitmap.recycle();
        lastDecodedBitmap = null;
      }
      byte[] decodedString = Base64.decode(currentAdvertisement.content, Base64.DEFAULT);
      lastDecodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
      imageView.setImageBitmap(lastDecodedBitmap);
      // Drops the pending tick so a manual call restarts the 30-second wait instead of adding a
      // second timer.
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(() -> onNextImage(), DELAY);
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the rotated order so a recreated fragment resumes the same sequence.
    outState.putParcelableArrayList(STATE_ADVERTISEMENTS, advertisements);
  }
  
  @Override
  public void onClick(View v) {
    // Before the first advertisement is shown there is nothing to open.
    if (currentAdvertisement == null) return;
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAdvertisement.actionUrl));
    getActivity().startActivity(browserIntent);
  }
}
