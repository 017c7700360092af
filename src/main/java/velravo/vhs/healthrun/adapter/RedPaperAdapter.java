/*
 * Lists red-packet records from EventInfo objects, whose fields are read as record data:
 * getOrganizer gives the score, getLocation the date line, getTitle the name, and getEndDate a
 * type code that can replace the title. Rows are recycled through a view holder, so every bound
 * field is set again on each call. addRedPapers appends items and clearRedPapers removes them;
 * neither refreshes the list.
 */
package velravo.vhs.healthrun.adapter;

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
import velravo.vhs.healthrun.entity.EventInfo;

public class RedPaperAdapter extends BaseAdapter
{
    Context context;
    List<EventInfo> redPapers;
    EventInfo redPaper;

    private LayoutInflater inflater;

    public RedPaperAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        redPapers = new ArrayList<EventInfo>();
    }

    public void clearRedPapers()
    {
        redPapers.clear();
    }

    public void addRedPapers(List<EventInfo> redPapers)
    {
        this.redPapers.addAll(redPapers);
    }

    @Override
    public int getCount()
    {
        return redPapers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return redPapers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RedPaperViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.score_my_red_paper_item, null);
            holder = new RedPaperViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.mainTV);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTV);
            holder.scoreText = (TextView) convertView.findViewById(R.id.scoreTV);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateTV);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RedPaperViewHolder) convertView.getTag();
        }

        redPaper = redPapers.get(position);
        // getOrganizer must be non-null here. Every minus sign is stripped, so "-20" is shown as
        // "20".
        String redPaperScore = redPaper.getOrganizer();
        if (redPaperScore.contains("-"))
            redPaperScore = redPaperScore.replace("-", "");

        // Type codes "6" and "14" each map to a fixed name; any other code, or null, shows the
        // record's own title.
        if (redPaper.getEndDate() != null && redPaper.getEndDate().equals("6"))
        {
            holder.nameText.setText("运动积分红包");
        }
        else if (redPaper.getEndDate() != null && redPaper.getEndDate().equals("14"))
        {
            holder.nameText.setText("系统积分红包");
        }
        else
        {
            holder.nameText.setText(redPaper.getTitle());
        }

        holder.scoreText.setText(redPaperScore);
        holder.dateText.setText(redPaper.getLocation());

        // The icon is chosen by keywords in the score text after the minus signs are removed,
        // checked in order so the first match wins, with the default red-packet icon when none
        // match. An icon is set on every bind, so a recycled row never keeps the previous row's
        // icon.
        if (redPaperScore != null && redPaperScore.contains("血压"))
        {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.blood_press_icon));
        }
        else if (redPaperScore != null && redPaperScore.contains("手环"))
        {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.shou_huan_icon));
        }
        else if (redPaperScore != null && redPaperScore.contains("体脂"))
        {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tizhiyi_icon));
        }
        else
        {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.my_red_paper_icon));
        }

        return convertView;
    }

    /**
     * Caches a row's child views; iconImage is the ImageView whose id is mainTV.
     */
    class RedPaperViewHolder
    {
        TextView nameText;
        TextView scoreText;
        TextView dateText;
        ImageView iconImage;
    }
}
