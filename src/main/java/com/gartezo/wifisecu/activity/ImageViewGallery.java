/*
 * Full-screen gallery of the images in PhotoFragment.mList, the static list it shares with that
 * fragment. It starts at the intent's "position" extra, which defaults to 0. onResume attaches the
 * scale animation each time the screen comes back.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.adapter.ImageGalleryAdapter;
import com.gartezo.wifisecu.fragment.PhotoFragment;
import com.gartezo.wifisecu.util.GalleryExt;

public class ImageViewGallery extends Activity {
	public int i_position = 0;
	GalleryExt g;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mygallery);
		g = (GalleryExt)findViewById(R.id.ga);
		i_position = getIntent().getIntExtra("position", 0);
		ImageGalleryAdapter ia = new ImageGalleryAdapter(this,PhotoFragment.mList);	
		g.setAdapter(ia);
		g.setSelection(i_position);
	}
	
	@Override
	protected void onResume() {
		Animation an = AnimationUtils.loadAnimation(this,R.anim.scale);  
		g.setAnimation(an);
		super.onResume();
	}
}
