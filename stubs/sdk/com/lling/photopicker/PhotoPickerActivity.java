// Stand-in for the photo picker (com.lling.photopicker.PhotoPickerActivity), which no registry serves.
// Lists the images in the device's picture folder (Environment DIRECTORY_PICTURES, its sub-folders too),
// newest first, in a grid. With "select_mode" 1 a tap ticks or unticks an image, at most "max_num" of
// them (default 9), and 完成 returns their paths; with any other mode a tap returns that one image.
// The paths come back as the ArrayList<String> extra "picker_result" with RESULT_OK; 返回 cancels.
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lling.photopicker.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This is only a flat grid under a bar with back and done buttons, unlike the library's picker,
 * which also offers a folder chooser and a camera entry.
 */
public class PhotoPickerActivity extends Activity {

	public static final String EXTRA_SELECT_MODE = "select_mode";
	public static final String EXTRA_MAX_MUTIL_NUM = "max_num";
	public static final String KEY_RESULT = "picker_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	private static final int DEFAULT_NUM = 9;

	private final List<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int selectMode;
	private int maxNum;
	private Button commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
		maxNum = intent.getIntExtra(EXTRA_MAX_MUTIL_NUM, DEFAULT_NUM);
		// This scans only the public Pictures folder tree on disk, so images stored elsewhere,
		// such as under DCIM, never appear; the library instead asks the MediaStore for the
		// device's images.
		listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(images, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(new File(b).lastModified(), new File(a).lastModified());
			}
		});
		setContentView(buildViews());
		updateCommit();
	}

	private void listImages(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				listImages(file);
			} else {
				String name = file.getName().toLowerCase(Locale.US);
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".gif") || name.endsWith(".webp")) {
					images.add(file.getAbsolutePath());
				}
			}
		}
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.DKGRAY);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		commitButton = new Button(this);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPaths(selected);
			}
		});
		commitButton.setVisibility(selectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
		bar.addView(commitButton);
		root.addView(bar);

		final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout cell = (FrameLayout) convertView;
				if (cell == null) {
					cell = new FrameLayout(PhotoPickerActivity.this);
					cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
					ImageView image = new ImageView(PhotoPickerActivity.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setBackgroundColor(Color.LTGRAY);
					cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
					CheckBox check = new CheckBox(PhotoPickerActivity.this);
					check.setClickable(false);
					check.setFocusable(false);
					cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
				}
				String path = images.get(position);
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, (ImageView) cell.getChildAt(0));
				CheckBox check = (CheckBox) cell.getChildAt(1);
				check.setVisibility(selectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
				check.setChecked(selected.contains(path));
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (selectMode != MODE_MULTI) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(path);
					returnPaths(one);
					return;
				}
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxNum) {
					Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
					return;
				} else {
					selected.add(path);
				}
				((CheckBox) ((FrameLayout) view).getChildAt(1)).setChecked(selected.contains(path));
				updateCommit();
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		grid.setEmptyView(empty);
		return root;
	}

	private void updateCommit() {
		commitButton.setText("完成(" + selected.size() + "/" + maxNum + ")");
		commitButton.setEnabled(!selected.isEmpty());
	}

	private void returnPaths(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(KEY_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}
}
