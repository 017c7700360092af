/*
 * Shows a cancellable dialog at the top right of the screen with a fixed set of menu rows taken
 * from the layout. setupItems matches each supplied entry by its exact name against six labels.
 * For each match it reveals that row, its divider line and, when the entry is flagged, its red
 * dot, and it gives every revealed row the same click listener. Rows with no matching entry keep
 * the visibility set in the layout.
 */
package velravo.vhs.healthrun.club.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.club.po.resp.GetClubMoreResp;

/**
 * 鱼乐部页面右上角菜单
 */
public class ClubPopupMenu extends Dialog {

    protected Context context;

    private View contentView;

    public ClubPopupMenu(Context context) {
        super(context, R.style.clubDialog);

        this.context = context;

        // 加载菜单布局
        this.contentView = View.inflate(this.context, R.layout.popup_clubmenu, null);
        super.setContentView(this.contentView);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 对话框显示在title下方
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        // Offsets from the top-right corner set by the gravity, converted from dp so that the gap
        // looks the same at every screen density.
        lp.x = dpToPx(context, 20);
        lp.y = dpToPx(context, 42);
    }
    
    public static int dpToPx(Context context, float dp) { 
        // Rounds to the nearest pixel by adding 0.5 before truncation: 42dp at density 1.5 is
        // 63.0, giving 63; at density 2.75 it is 115.5, which becomes 116.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f); 
    } 

    /**
     * 根据菜单数据显示对应菜单项，设置监听和新消息提示
     */
    public void setupItems(final List<GetClubMoreResp> items, final View.OnClickListener listener) {
        // The labels are, in order, notice, posts, new member applications, club introduction,
        // club members and quit club. An entry whose name matches none of them exactly is skipped,
        // including one that differs only in case or spacing.
        for (GetClubMoreResp item: items) {
            if ("公告".equals(item.getMoreName())) {
                this.contentView.findViewById(R.id.noticeLine).setVisibility(View.VISIBLE);
                View menuView = this.contentView.findViewById(R.id.noticeLayout);
                menuView.setVisibility(View.VISIBLE);
                // One listener serves every row, so it has to tell the rows apart by the clicked
                // view, for example by its id.
                menuView.setOnClickListener(listener);
                // A dot is only ever made visible here and never hidden, so calling setupItems
                // again cannot clear a dot shown earlier.
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    this.contentView.findViewById(R.id.noticeRedCircle).setVisibility(View.VISIBLE);
                }
            } else if ("帖子".equals(item.getMoreName())) {
                this.contentView.findViewById(R.id.noteLine).setVisibility(View.VISIBLE);
                View menuView = this.contentView.findViewById(R.id.noteLayout);
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(listener);
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    this.contentView.findViewById(R.id.noteRedCircle).setVisibility(View.VISIBLE);
                }
            } else if ("新成员申请".equals(item.getMoreName())) {
                this.contentView.findViewById(R.id.newfriendLine).setVisibility(View.VISIBLE);
                View menuView = this.contentView.findViewById(R.id.newfriendLayout);
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(listener);
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    this.contentView.findViewById(R.id.newfriendRedCircle).setVisibility(View.VISIBLE);
                }
            } else if ("俱乐部简介".equals(item.getMoreName())) {
                this.contentView.findViewById(R.id.clubDescLine).setVisibility(View.VISIBLE);
                View menuView = this.contentView.findViewById(R.id.clubDescLayout);
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(listener);
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    this.contentView.findViewById(R.id.clubDescRedCircle).setVisibility(View.VISIBLE);
                }
            } else if ("俱乐部成员".equals(item.getMoreName())) {
                this.contentView.findViewById(R.id.clubPeronLine).setVisibility(View.VISIBLE);
                View menuView = this.contentView.findViewById(R.id.clubPeronLayout);
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(listener);
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    this.contentView.findViewById(R.id.clubPeronRedCircle).setVisibility(View.VISIBLE);
                }
            } else if ("退出俱乐部".equals(item.getMoreName())) {
                // The quit row has no divider line to reveal, unlike the other five rows.
                View menuView = this.contentView.findViewById(R.id.quitClubLayout);
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(listener);
                if (item.getNewMsg() != null && 1 == item.getNewMsg()) {
                    this.contentView.findViewById(R.id.quitClubRedCircle).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Lets the back key dismiss the dialog.
        super.setCancelable(true);
    }

}
