package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the maker's gallery library, which can't be had here: lists the jpg, jpeg and png
 * files under the external Pictures and DCIM folders, newest first, and returns the tapped one's
 * absolute path as the "path" extra with RESULT_OK. Back leaves RESULT_CANCELED. Single selection
 * only; the callers ask for no stickers and no camera.
 */
public class GalleryTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE));

		final List<File> images = new ArrayList<>();
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		List<String> names = new ArrayList<>();
		for (File image : images) {
			names.add(image.getName());
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("path", images.get(position).getAbsolutePath()));
				finish();
			}
		});
		setContentView(listView);
	}

	private static void collectImages(File dir, List<File> images) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				collectImages(file, images);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file);
			}
		}
	}
}
