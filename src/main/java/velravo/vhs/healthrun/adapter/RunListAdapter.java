/*
 * Binds a list of Friend records to rows with a title and an avatar. The avatar is loaded by the
 * app-wide image loader from a path built from the member id and picture name, or is set to a
 * default drawable when there is no picture name; setItems swaps the backing list.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.Friend;

public class RunListAdapter extends BaseAdapter {
	Context context;
	List<Friend> items;
	TextView titleView;
	String imageUrl;
	ImageView headImage;
	private DisplayImageOptions displayOptions ;

	/**
	 * The default drawable stands in for empty or failed image addresses, and images are cached in
	 * memory and on disk, decoded as RGB_565 and faded in over 300 ms.
	 */
	public RunListAdapter(Context context) {
		displayOptions =new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.hear_sex_man)
				.showImageOnFail(R.drawable.hear_sex_man)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
		this.context = context;
		items = new ArrayList<Friend>();
	}

	/**
	 * Replaces the list reference without notifying the attached view.
	 */
	public void setItems(List<Friend> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no row is reused.
		View view = View.inflate(context, R.layout.activity_abtrunning_item,
				null);
		titleView = (TextView) view.findViewById(R.id.tv_run_title);
		headImage = (ImageView) view.findViewById(R.id.iv_head_pic);
		Friend pair = items.get(position);
		// Both null and empty picture names fall back to the default drawable without any image
		// request.
		if (pair.getHeadPic() != null && pair.getHeadPic().length() > 0) {
			imageUrl = "http://app.example/VHS-RUN/uploads/member/" + pair.getMemberId() + "/" + pair.getHeadPic();
			App.getInstance().displayImage(imageUrl, headImage, displayOptions);
		} else {
			headImage.setImageResource(R.drawable.hear_sex_man);
		}
		titleView.setText(pair.getTitle());
		return view;
	}
}
