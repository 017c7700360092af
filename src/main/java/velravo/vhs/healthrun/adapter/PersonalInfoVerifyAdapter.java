/*
 * Shows member rows with name, card number, email and a select button, allowing one selection
 * identified by the pair of userId and orgId. The adapter stores that pair, plus the description
 * text and icon currently drawn as selected. A click repaints the previous and new rows directly
 * instead of rebinding. An external checkedIcon, when set, is reset whenever a member is picked,
 * and getSelectedUserId and getSelectedOrgId report the current choice.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.R;

public class PersonalInfoVerifyAdapter extends BaseAdapter
{
    private Context                 context;
    private LayoutInflater          inflater;
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private TextView                selectedText;
    private ImageView               selectedIcon;

    private String                  selectedUserId;
    private String                  selectedOrgId;

    /**
     * Icon outside the list, supplied by setCheckedIcon, that is switched to the unchecked image
     * when a list member is chosen.
     */
    private ImageView               checkedIcon;

    /**
     * When false, rows are bound as unselected even if an id pair is stored.
     */
    private boolean                 selectable = true;

    public PersonalInfoVerifyAdapter(Context appContext)
    {
        context = appContext;
        inflater = LayoutInflater.from(appContext);
    }

    public TextView getSelectedText()
    {
        return selectedText;
    }

    public void setCheckedIcon(ImageView selectedIcon)
    {
        this.checkedIcon = selectedIcon;
    }

    public void addItems(List<Map<String, String>> items)
    {
        if (this.items == null)
            this.items = new ArrayList<Map<String, String>>();

        this.items.addAll(items);
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public ImageView getSelectedIcon()
    {
        return selectedIcon;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public String getSelectedUserId()
    {
        return selectedUserId;
    }

    public String getSelectedOrgId()
    {
        return selectedOrgId;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VerifyViewHolder holder;
        // The holder caches the child views so that a recycled row skips the view lookups.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.personalinfoverify_list_item, null);
            holder = new VerifyViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.numberText = (TextView) convertView.findViewById(R.id.numText);
            holder.emailText = (TextView) convertView.findViewById(R.id.emailText);
            holder.descText = (TextView) convertView.findViewById(R.id.btnDescText);
            holder.buttonImage = (ImageView) convertView.findViewById(R.id.btnImg);

            convertView.setTag(holder);
        }
        else
        {
            holder = (VerifyViewHolder) convertView.getTag();
        }
        Map<String, String> memberInfo = items.get(position);

        String userId = memberInfo.get("userId");
        String oid = memberInfo.get("orgId");

        holder.nameText.setText(memberInfo.get("name"));
        holder.numberText.setText(memberInfo.get("cardNo"));
        holder.emailText.setText(memberInfo.get("email"));
        // selectedUserId must be non-null. TextUtils.equals treats two nulls as equal, so a stored
        // null orgId matches rows that have no orgId.
        if (selectable && selectedUserId != null && TextUtils.equals(selectedUserId, userId) && TextUtils.equals(selectedOrgId, oid))
        {
            holder.descText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_ck_color));
            holder.buttonImage.setImageResource(R.drawable.btn_ck_yes);
            // Remembers this row's views so the next click can un-style them.
            selectedText = holder.descText;
            selectedIcon = holder.buttonImage;
        }
        else
        {
            holder.descText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_color));
            holder.buttonImage.setImageResource(R.drawable.btn_ck_no);
        }
        // A new listener per bind captures this row's ids and views.
        holder.buttonImage.setOnClickListener(new VerifySelectListener(userId, oid, holder.descText, holder.buttonImage));

        return convertView;
    }

    public class VerifyViewHolder
    {
        private TextView nameText;
        private TextView numberText;
        private TextView emailText;
        private TextView descText;
        private ImageView buttonImage;
    }

    private class VerifySelectListener implements View.OnClickListener
    {
        private String userId;
        private String orgId;
        private TextView nameText;
        private ImageView checkIcon;

        public VerifySelectListener(String userId, String orgId, TextView descText, ImageView checkIcon)
        {
            this.userId = userId;
            this.orgId = orgId;
            this.nameText = descText;
            this.checkIcon = checkIcon;
        }

        @Override
        public void onClick(View view)
        {
            selectedUserId = userId;
            selectedOrgId = orgId;
            // Un-styles the previously remembered row before marking the clicked one.
            if (selectedText != null)
            {
                selectedText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_color));
                selectedIcon.setImageResource(R.drawable.btn_ck_no);
            }
            // With a checkedIcon set, picking a member resets it and turns selection back on;
            // otherwise selectable keeps its value.
            if (checkedIcon != null)
            {
                checkedIcon.setImageResource(R.drawable.btn_ck_no);
                setSelectable(true);
            }

            nameText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_ck_color));
            checkIcon.setImageResource(R.drawable.btn_ck_yes);

            selectedText = nameText;
            selectedIcon = checkIcon;
        }
    }
}
