/*
 * Shows one image, local or remote, on its own screen with pinch-zoom from PhotoViewAttacher, and
 * closes the screen when the photo is tapped.
 */
package com.valvavia.kf5sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.kf5chat.photoview.PhotoViewAttacher;
import com.kf5sdk.utils.ImageLoaderManager;
import com.kf5sdk.utils.ResourceIDFinder;

public class ImageBrowerActivity extends BaseActivity {

	private ImageView imageview;
	private ProgressBar progressbar;
	private String path;

	private PhotoViewAttacher mAttacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIDFinder
				.getResLayoutID("kf5_activity_image_brower"));

		// The "url" extra must be present, because startsWith below is called on it without a null
		// check.
		path = getIntent().getStringExtra("url");
		imageview = (ImageView) findViewById(ResourceIDFinder
				.getResIdID("kf5_image"));
		progressbar = (ProgressBar) findViewById(ResourceIDFinder
				.getResIdID("kf5_loading"));

		// The attacher wraps the ImageView before loading and is passed to the loader along with
		// the view and progress bar.
		mAttacher = new PhotoViewAttacher(imageview);
		mAttacher
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}

					@Override
					public void onOutsidePhotoTap() {
					}

				});

		String imageUrl;
		if (path.startsWith("http"))
			imageUrl = path;
		else
			imageUrl = "file://" + path;

		ImageLoaderManager.getInstance()
				.displayImageWithProgressInFragmentAndToast(activity, imageUrl,
						imageview, mAttacher, progressbar);

	}

}
