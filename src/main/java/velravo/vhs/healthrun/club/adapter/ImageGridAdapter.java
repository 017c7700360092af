/*
 * Backs the photo grid with a list of file paths in which a trailing null stands for the add tile.
 * addPaths always appends exactly one null after the given paths, so callers clear first and then
 * add to keep a single add tile at the end. The delete overlay on each photo rebuilds the list the
 * same way. getView draws the null entry as the add picture and real paths as square thumbnails of
 * itemSize pixels.
 */
package velravo.vhs.healthrun.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lling.photopicker.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;

public class ImageGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> paths = new ArrayList<String>();
	private int itemSize; // 每个图片的大小

	public ImageGridAdapter(Context context, int itemSize) {
		inflater = LayoutInflater.from(context);
		this.itemSize = itemSize;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list; a null result means the
	 * add tile.
	 */
	public String getPath(int position) {
		return paths.get(position);
	}

	/**
	 * 清空
	 */
	public void clear() {
		paths.clear();
	}

	/**
	 * 追加
	 * 
	 * @param paths
	 */
	public void addPaths(List<String> paths) {
		this.paths.addAll(paths);
		// Every branch appends one null whatever the remainder, so 3 paths become 4 entries and 4
		// become 5.
		if (this.paths.size() % 4 == 1) {
			this.paths.add(null);
		} else if (this.paths.size() % 4 == 2) {
			this.paths.add(null);
		} else if (this.paths.size() % 4 == 3) {
			this.paths.add(null);
		} else {
			this.paths.add(null);
		}

	}
	
	/**
	 * Returns the live list, trailing null included; changes made through it affect the grid.
	 */
	public List<String> getPaths(){
		return paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ImageHolder holder = null;

		if (view == null) {
			holder = new ImageHolder();
			view = inflater.inflate(R.layout.item_image, null);
			holder.deleteLayout = (LinearLayout) view.findViewById(R.id.delPicLayout);
			holder.image = (ImageView) view.findViewById(R.id.imageView);

			// The square size is set once when the view is inflated, and recycled views keep it.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
			holder.image.setLayoutParams(params);

			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}

		final String path = getPath(position);
		if (path != null) {
			if (!path.equals("")) {
				ImageLoader.getInstance(4, ImageLoader.Type.FIFO).loadImage(path, holder.image);
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click rebuilds the list from the paths other than the tapped one and
						// the null tile, so duplicates of the tapped path go too and exactly one
						// null ends up last again.
						paths.remove(path);
						List<String> temp = new ArrayList<String>();
						for (String p : paths ) {
							if (p != null && !path.equals(p))
								temp.add(p);
						}
						clear();
						addPaths(temp);
						notifyDataSetChanged();
					}
				});
			}
		} else {
			// The add tile hides the delete overlay so it cannot be removed.
			holder.image.setImageResource(R.drawable.add_picture);
			holder.deleteLayout.setVisibility(View.GONE);
		}

		return view;
	}

	private final class ImageHolder {
		public ImageView image;
		public LinearLayout deleteLayout;
	}
}
