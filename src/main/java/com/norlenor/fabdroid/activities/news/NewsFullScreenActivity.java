/*
 * Shows one image full screen with the action bar hidden. The image path arrives in the intent
 * extras under PARAM_NEWS. onCreate reads it with getBundle before displayImage hands it to the
 * Universal Image Loader singleton, so loading always sees the path that was passed in. The close
 * control and the back button both leave the screen, and each sends an analytics event.
 */
package com.norlenor.fabdroid.activities.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NewsFullScreenActivity extends Activity implements View.OnClickListener {

	/**-----------------------------
	 * 		KEYS
	 * -----------------------------*/
	public static final String TAG = NewsFullScreenActivity.class.getSimpleName();
	/**
	 * newInstance writes this extra key and getBundle reads it, so the two must stay in step.
	 */
	public static final String PARAM_NEWS = "NEWS";	

	/**-----------------------------
	 * 		OBJECTS
	 * -----------------------------*/	
	private String mCurrentNewsPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_news_full_screen);

			getActionBar().hide();
			getBundle();
			displayImage();

			findViewById(R.id.cross_full_img).setOnClickListener(this);

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public static void newInstance(Activity activity, String newsPath) {
		try {
			Intent intent = new Intent(activity, NewsFullScreenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(PARAM_NEWS, newsPath);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void getBundle() {
		try {
			// Without extras, mCurrentNewsPath stays null and displayImage is handed a null path.
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				mCurrentNewsPath = bundle.getString(PARAM_NEWS);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
			// The close control sends an "image" event and then calls onBackPressed, which sends
			// the "back" event too, so one tap logs two events.
			case R.id.cross_full_img:
				Analytics.sendEvent("image", "display", "news post top");
				this.onBackPressed();
				break;
			default:
				break;	
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void displayImage() {
		try {
			// All four listener callbacks are empty. The loader sets the bitmap on the ImageView
			// itself, and failures show nothing extra.
			ImageLoader.getInstance().displayImage(mCurrentNewsPath,(ImageView) findViewById(R.id.fullscreen_img),new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The event is sent after super.onBackPressed has begun finishing the activity.
			super.onBackPressed();
			Analytics.sendEvent("button", "click", "back");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
}
