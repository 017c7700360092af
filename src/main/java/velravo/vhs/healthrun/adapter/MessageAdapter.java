/*
 * Lists system messages as rows of type, content and time. The adapter owns its list: setItems
 * appends the given entries into it, and clear empties it. Neither method notifies, so the caller
 * invokes notifyDataSetChanged.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.TextTriad;

/**
 * 系统消息的适配器：text1 类型，text2 内容，text3 发布时间
 */
public class MessageAdapter extends BaseAdapter {
    private List<TextTriad> messages = new ArrayList<TextTriad>();
    private LayoutInflater inflater;

    public MessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 清理列表
     */
    public void clear() {
        // clear, then setItems, then one notifyDataSetChanged replaces the whole list in a single
        // refresh.
        messages.clear();
    }

    /**
     * 追加一页消息
     */
    public void setItems(List<TextTriad> items) {
        // A null argument throws from addAll, so pass an empty list when there is nothing to add.
        messages.addAll(items);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
        }
        TextView typeView = (TextView) convertView.findViewById(R.id.tv_message_type);
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_message_content);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_message_time);

        TextTriad message = messages.get(position);
        // All three texts are shown exactly as stored; the time is not formatted here.
        typeView.setText(message.getText1());
        contentView.setText(message.getText2());
        timeView.setText(message.getText3());
        return convertView;
    }
}
