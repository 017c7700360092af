/*
 * Feeds a club list view whose rows come in four layouts chosen by each ClubResp's layoutType.
 * Types 1 and 3 are header rows with no bound data. Types 2 and 4 are club rows that show cover,
 * name, slogan, member count and a new-message dot, using item_club and item_club_last
 * respectively. getItemViewType maps layoutType 1 to 4 onto view types 0 to 3, so the list hands
 * back only recycled views of the same layout, which keeps the holder casts in getView valid.
 * Callers fill the list through clear and addClubs.
 */
package velravo.vhs.healthrun.club.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.club.image.ClubImageLoader;
import velravo.vhs.healthrun.club.po.resp.ClubResp;

/**
 * 俱乐部首页列表适配器
 * 
 */
public class ClubAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * One loader per adapter, created from the constructor's context and used for every cover
	 * image.
	 */
	private ClubImageLoader imageLoader;

	// ListView列表
	private List<ClubResp> clubs = new ArrayList<ClubResp>();

	// 布局类型数
	private final int columnCount = 4;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ClubAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = new ClubImageLoader(context);
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		// Neither clear nor addClubs notifies the view; callers must call notifyDataSetChanged
		// after changing the list.
		clubs.clear();
	}

	/**
	 * 追加列表
	 * 
	 * @param clubs
	 */
	public void addClubs(List<ClubResp> clubs) {
		// Appends in order without removing duplicates; a null list throws NullPointerException.
		this.clubs.addAll(clubs);
	}

	@Override
	public int getCount() {
		return clubs == null ? 0 : clubs.size();
	}

	@Override
	public Object getItem(int position) {
		return (clubs == null || clubs.isEmpty()) ? null : clubs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns; with layoutType 1 to 4 that is 0 to 3.
		return columnCount;
	}

	@Override
	public int getItemViewType(int position) {
		// layoutType 2 gives view type 1, for example; a position past the end falls back to
		// BaseAdapter's default of 0.
		if (clubs != null && position < clubs.size())
			return clubs.get(position).getLayoutType() - 1;
		else
			return super.getItemViewType(position);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A negative position returns the recycled view unchanged.
		if (inflater == null || position < 0) {
			return view;
		}
		int type = getItemViewType(position);
		ClubResp club = clubs.get(position);

		// Switching on layoutType rather than the computed view type picks the same branch, since
		// one is the other minus 1; any other layoutType binds nothing and returns the passed view
		// as is.
		switch (club.getLayoutType()) {
		case 1:
			MineHeadHolder mineHolder = null;
			if (view == null) {
				mineHolder = new MineHeadHolder();
				// Header rows inflate a fixed layout; the empty holder is set as tag only to mark
				// the recycled view.
				view = inflater.inflate(R.layout.item_club_minehead, null);
				view.setTag(mineHolder);
			} else {
				mineHolder = (MineHeadHolder) view.getTag();
			}

			break;
		case 2:
			ClubHolder clubHolder = null;
			if (view == null) {
				clubHolder = new ClubHolder();
				view = inflater.inflate(R.layout.item_club, null);

				clubHolder.photo = (ImageView) view.findViewById(R.id.clubPhotoImg);
				clubHolder.name = (TextView) view.findViewById(R.id.clubNameText);
				clubHolder.slogan = (TextView) view.findViewById(R.id.sloganText);
				clubHolder.memberCount = (TextView) view.findViewById(R.id.memberCountText);
				clubHolder.redCircle = view.findViewById(R.id.redCircle);

				view.setTag(clubHolder);
			} else {
				clubHolder = (ClubHolder) view.getTag();
			}

			// A missing or empty cover clears the image and its tag so a recycled row does not
			// keep the previous club's cover.
			if (club.getCoverUrl() != null && !club.getCoverUrl().equals(""))
				imageLoader.loadImage(club.getCoverUrl(), clubHolder.photo);
			else {
				clubHolder.photo.setTag(null);
				clubHolder.photo.setImageDrawable(null);
			}

			clubHolder.name.setText(club.getClubName());
			clubHolder.slogan.setText(club.getSlogan());
			// Shown as e.g. "已有 12 人" for a member count of 12.
			clubHolder.memberCount.setText("已有 " + club.getMemberCount() + " 人");
			// The red dot shows for any nonzero newMsg, including negative values.
			if (club.getNewMsg() == 0)
				clubHolder.redCircle.setVisibility(View.GONE);
			else
				clubHolder.redCircle.setVisibility(View.VISIBLE);

			break;
		case 3:
			AllHeadHolder allHolder = null;
			if (view == null) {
				allHolder = new AllHeadHolder();
				view = inflater.inflate(R.layout.item_club_allhead, null);
				view.setTag(allHolder);
			} else {
				allHolder = (AllHeadHolder) view.getTag();
			}
			break;
		case 4:
			// Same binding as case 2; only the inflated layout differs.
			ClubHolder clubLastHolder = null;
			if (view == null) {
				clubLastHolder = new ClubHolder();
				view = inflater.inflate(R.layout.item_club_last, null);

				clubLastHolder.photo = (ImageView) view.findViewById(R.id.clubPhotoImg);
				clubLastHolder.name = (TextView) view.findViewById(R.id.clubNameText);
				clubLastHolder.slogan = (TextView) view.findViewById(R.id.sloganText);
				clubLastHolder.memberCount = (TextView) view.findViewById(R.id.memberCountText);
				clubLastHolder.redCircle = view.findViewById(R.id.redCircle);

				view.setTag(clubLastHolder);
			} else {
				clubLastHolder = (ClubHolder) view.getTag();
			}

			if (club.getCoverUrl() != null && !club.getCoverUrl().equals(""))
				imageLoader.loadImage(club.getCoverUrl(), clubLastHolder.photo);
			else {
				clubLastHolder.photo.setTag(null);
				clubLastHolder.photo.setImageDrawable(null);
			}

			clubLastHolder.name.setText(club.getClubName());
			clubLastHolder.slogan.setText(club.getSlogan());
			clubLastHolder.memberCount.setText("已有 " + club.getMemberCount() + " 人");
			if (club.getNewMsg() == 0)
				clubLastHolder.redCircle.setVisibility(View.GONE);
			else
				clubLastHolder.redCircle.setVisibility(View.VISIBLE);

			break;

		}

		return view;
	}

	/**
	 * 俱乐部头
	 */
	private final class MineHeadHolder {

	}
	
	/**
	 * 所有俱乐部头
	 */
	private final class AllHeadHolder {

	}

	/**
	 * 俱乐部项
	 */
	private final class ClubHolder {
		/**
		 * Fields are filled once when the row is inflated and reused on every rebind of a recycled
		 * view.
		 */
		public ImageView photo; // 俱乐部头像
		public TextView name; // 俱乐部名称
		public TextView slogan; // 标语
		public TextView memberCount; // 人数
		public View redCircle; // 红点
	}

}
