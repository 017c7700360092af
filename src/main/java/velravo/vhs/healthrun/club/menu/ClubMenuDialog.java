/*
 * Shows a cancellable dialog anchored at the top right of the screen, listing menu entries that
 * are supplied later through setItems. The dialog and its list adapter share one items list, so
 * setItems refills that list in place and notifies the adapter. Each row shows the entry's name,
 * plus a red dot when the entry has a new message.
 */
package velravo.vhs.healthrun.club.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.club.po.resp.GetClubMoreResp;

/**
 * 鱼乐部页面右上角菜单
 */
public class ClubMenuDialog extends Dialog {

    protected Context context;

    private View contentView;

    private final ListView menuListView;

    /**
     * Shared by reference with the adapter; it must be changed in place and never reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<GetClubMoreResp> items = new ArrayList<GetClubMoreResp>();

    private MenuAdapter adapter ;

    public ClubMenuDialog(Context context) {
        super(context, R.style.clubDialog);

        this.context = context;

        adapter = new MenuAdapter(context, items);
        // 加载菜单布局
        this.contentView = View.inflate(this.context, R.layout.popup_club_menu, null);
        super.setContentView(this.contentView);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 对话框显示在title下方
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        // Offsets from the top-right corner set by the gravity: at density 2.0, 20dp gives 40px
        // and 42dp gives 84px.
        lp.x = dpToPx(context, 20);
        lp.y = dpToPx(context, 42);
        menuListView = (ListView) findViewById(R.id.club_menu_lv);
        menuListView.setAdapter(adapter);
    }
    
    public static int dpToPx(Context context, float dp) { 
        // Adds 0.5 before truncating, which rounds to the nearest pixel: at density 1.33, 20dp is
        // 26.6 and becomes 27 rather than 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f); 
    } 

    /**
     * 设置展示数据
     * 
     * @param items
     * 
     */
    public void setItems(List<GetClubMoreResp> items, AdapterView.OnItemClickListener listener) {
        this.items.clear();
        // The caller's list is copied, so later changes to it do not reach the dialog until
        // setItems is called again.
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
        // The listener receives positions that index into the refilled list, and getItemId returns
        // that same position.
        menuListView.setOnItemClickListener(listener);
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        super.setCancelable(true);
    }
    
    /**
     * ViewHolder内部类，由于反复创建view属于重量级行为，所以用内部类实现对于view的缓存，用来优化listview的运行速度
     * 
     */
    private class ViewHolder {

        private TextView nameView;

        private View redDot;
    }
    
    private class MenuAdapter extends BaseAdapter {

        private Context context;

        private List<GetClubMoreResp> items;

        public MenuAdapter(Context context, List<GetClubMoreResp> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * 获取与指定position关联的菜单项
         * 
         * @param position
         * 
         */
        public GetClubMoreResp getMenuItem(int position) {
            return this.items.get(position);
        }

        /**
         * 菜单项数
         */
        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClubMenuDialog.ViewHolder holder;
            // Rows are recycled: a new row is inflated only when there is no view to reuse, and
            // its holder is kept in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_more, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_more_name);
                holder.redDot = convertView.findViewById(R.id.noteRedCircle);
                convertView.setTag(holder);
            } else {
                //取出holder
                holder = (ViewHolder) convertView.getTag();
            }
            
            GetClubMoreResp item = getMenuItem(position);
            if (item != null) {
                holder.nameView.setText(item.getMoreName());
                // The dot appears only when newMsg equals 1. Null or any other value hides it,
                // which also clears a dot left on a recycled row.
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    holder.redDot.setVisibility(View.VISIBLE);
                } else {
                    holder.redDot.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

}
