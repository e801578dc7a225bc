/*
 * Shows a help page made of 34 images. onCreateView inflates the layout, finds the views help01 to
 * help34 and fills each one with the drawable of the same number. Every bitmap is decoded through
 * readBitmap during view creation, so all 34 are in memory whenever the page is shown. readBitmap
 * reads through getActivity(), so it only works while the fragment is attached.
 */
package com.gartezo.wifisecu.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartezo.s3larkipc.R;

public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_help, container, false);
		// The layout must contain every id from help01 to help34. If one is missing, findViewById
		// returns null and the matching setImageBitmap call below throws.
		ImageView imv1 = (ImageView) view.findViewById(R.id.help01);
		ImageView imv2 = (ImageView) view.findViewById(R.id.help02);
		ImageView imv3 = (ImageView) view.findViewById(R.id.help03);
		ImageView imv4 = (ImageView) view.findViewById(R.id.help04);
		ImageView imv5 = (ImageView) view.findViewById(R.id.help05);
		ImageView imv6 = (ImageView) view.findViewById(R.id.help06);
		ImageView imv7 = (ImageView) view.findViewById(R.id.help07);
		ImageView imv8 = (ImageView) view.findViewById(R.id.help08);
		ImageView imv9 = (ImageView) view.findViewById(R.id.help09);
		ImageView imv10 = (ImageView) view.findViewById(R.id.help10);

		ImageView imv11 = (ImageView) view.findViewById(R.id.help11);
		ImageView imv12 = (ImageView) view.findViewById(R.id.help12);
		ImageView imv13 = (ImageView) view.findViewById(R.id.help13);
		ImageView imv14 = (ImageView) view.findViewById(R.id.help14);
		ImageView imv15 = (ImageView) view.findViewById(R.id.help15);
		ImageView imv16 = (ImageView) view.findViewById(R.id.help16);
		ImageView imv17 = (ImageView) view.findViewById(R.id.help17);
		ImageView imv18 = (ImageView) view.findViewById(R.id.help18);
		ImageView imv19 = (ImageView) view.findViewById(R.id.help19);
		ImageView imv20 = (ImageView) view.findViewById(R.id.help20);
		ImageView imv21 = (ImageView) view.findViewById(R.id.help21);
		ImageView imv22 = (ImageView) view.findViewById(R.id.help22);
		ImageView imv23 = (ImageView) view.findViewById(R.id.help23);
		ImageView imv24 = (ImageView) view.findViewById(R.id.help24);
		ImageView imv25 = (ImageView) view.findViewById(R.id.help25);
		ImageView imv26 = (ImageView) view.findViewById(R.id.help26);
		ImageView imv27 = (ImageView) view.findViewById(R.id.help27);
		ImageView imv28 = (ImageView) view.findViewById(R.id.help28);
		ImageView imv29 = (ImageView) view.findViewById(R.id.help29);
		ImageView imv30 = (ImageView) view.findViewById(R.id.help30);
		ImageView imv31 = (ImageView) view.findViewById(R.id.help31);
		ImageView imv32 = (ImageView) view.findViewById(R.id.help32);
		ImageView imv33 = (ImageView) view.findViewById(R.id.help33);
		ImageView imv34 = (ImageView) view.findViewById(R.id.help34);
		// Each view gets the drawable with its own number. Adding a help page needs a new view id,
		// a new drawable and a new pair of lines here.
		imv1.setImageBitmap(readBitmap(R.drawable.help01));
		imv2.setImageBitmap(readBitmap(R.drawable.help02));
		imv3.setImageBitmap(readBitmap(R.drawable.help03));
		imv4.setImageBitmap(readBitmap(R.drawable.help04));
		imv5.setImageBitmap(readBitmap(R.drawable.help05));
		imv6.setImageBitmap(readBitmap(R.drawable.help06));
		imv7.setImageBitmap(readBitmap(R.drawable.help07));
		imv8.setImageBitmap(readBitmap(R.drawable.help08));
		imv9.setImageBitmap(readBitmap(R.drawable.help09));
		imv10.setImageBitmap(readBitmap(R.drawable.help10));
		imv11.setImageBitmap(readBitmap(R.drawable.help11));
		imv12.setImageBitmap(readBitmap(R.drawable.help12));
		imv13.setImageBitmap(readBitmap(R.drawable.help13));
		imv14.setImageBitmap(readBitmap(R.drawable.help14));
		imv15.setImageBitmap(readBitmap(R.drawable.help15));
		imv16.setImageBitmap(readBitmap(R.drawable.help16));
		imv17.setImageBitmap(readBitmap(R.drawable.help17));
		imv18.setImageBitmap(readBitmap(R.drawable.help18));
		imv19.setImageBitmap(readBitmap(R.drawable.help19));
		imv20.setImageBitmap(readBitmap(R.drawable.help20));
		imv21.setImageBitmap(readBitmap(R.drawable.help21));
		imv22.setImageBitmap(readBitmap(R.drawable.help22));
		imv23.setImageBitmap(readBitmap(R.drawable.help23));
		imv24.setImageBitmap(readBitmap(R.drawable.help24));
		imv25.setImageBitmap(readBitmap(R.drawable.help25));
		imv26.setImageBitmap(readBitmap(R.drawable.help26));
		imv27.setImageBitmap(readBitmap(R.drawable.help27));
		imv28.setImageBitmap(readBitmap(R.drawable.help28));
		imv29.setImageBitmap(readBitmap(R.drawable.help29));
		imv30.setImageBitmap(readBitmap(R.drawable.help30));
		imv31.setImageBitmap(readBitmap(R.drawable.help31));
		imv32.setImageBitmap(readBitmap(R.drawable.help32));
		imv33.setImageBitmap(readBitmap(R.drawable.help33));
		imv34.setImageBitmap(readBitmap(R.drawable.help34));
		return view;
	}

	/**
	 * Decodes a drawable resource from its raw stream with memory-saving options. It returns the
	 * decoded Bitmap, or null if the stream cannot be decoded.
	 */
	public Bitmap readBitmap(int id) {
		Options opt = new Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. For example, a 1000×1000
		// image takes 2,000,000 bytes rather than 4,000,000.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// With inPurgeable, the system may free the pixel memory and later re-decode it from the
		// input. inInputShareable lets the bitmap keep a reference to that input instead of
		// copying it.
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		// openRawResource reads the file bytes directly, and decodeStream applies no density
		// scaling here. Images therefore keep their stored pixel size on every screen.
		return BitmapFactory.decodeStream(getActivity().getResources()
				.openRawResource(id), null, opt);
	}
}
