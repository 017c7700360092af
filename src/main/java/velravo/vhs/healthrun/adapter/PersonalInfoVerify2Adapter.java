/*
 * Shows a list with two row kinds, chosen by each item's "itemType" value: 0 is a member row with
 * name, card number, email and a select button, and 1 is a row with a single toggle icon. Member
 * rows allow one selection, identified by the pair of userId and orgId. The adapter remembers that
 * pair, plus the description text and icon currently drawn as selected, so a click can restyle the
 * old and new rows directly without rebinding. The toggle row flips the adapter-wide verified
 * flag, and an external toggleIcon, when set, is reset whenever a member is picked.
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
import java.util.Map;

import velravo.vhs.healthrun.R;

public class PersonalInfoVerify2Adapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount returns 0 until addItems is called.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    /**
     * Views currently styled as the selected row; null when that row is not bound to any visible
     * view.
     */
    private TextView selectedText;
    private ImageView selectedIcon;

    private String selectedUserId;
    private String selectedOrgId;

    private ImageView toggleIcon;

    /**
     * When false, no member row is drawn as selected, even if an id pair is stored.
     */
    private boolean selectable;

    /**
     * Must cover the itemType values 0 and 1, because list views expect every view type to lie
     * between 0 and this count minus one.
     */
    private final int viewTypeCount = 2;

    /**
     * Starts true and is flipped only by clicks on the toggle row.
     */
    private boolean verified = true;

    public PersonalInfoVerify2Adapter(Context appContext)
    {
        selectable = true;

        context = appContext;
        inflater = LayoutInflater.from(appContext);
    }
    public TextView getSelectedText()
    {
        return selectedText;
    }

    public void setToggleIcon(ImageView toggleIcon)
    {
        this.toggleIcon = toggleIcon;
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

    public boolean isVerified()
    {
        return verified;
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
    public int getItemViewType(int position)
    {
        // itemType must be a decimal integer, or parseInt throws. Positions past the end fall back
        // to the BaseAdapter type.
        return items != null && position < items.size() ? Integer.parseInt(items.get(position).get("itemType")) : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);

        if (type == 0)
        {
            Verify2ViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.personalinfoverify2_list_item, null);
                holder = new Verify2ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.numberText = (TextView) convertView.findViewById(R.id.numText);
                holder.emailText = (TextView) convertView.findViewById(R.id.emailText);
                holder.descText = (TextView) convertView.findViewById(R.id.btnDescText);
                holder.buttonImage = (ImageView) convertView.findViewById(R.id.btnImg);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Verify2ViewHolder) convertView.getTag();
            }
            Map<String, String> memberInfo = items.get(position);

            String userId = memberInfo.get("userId");
            String oid = memberInfo.get("orgId");

            holder.nameText.setText(memberInfo.get("name"));
            holder.numberText.setText(memberInfo.get("cardNo"));
            holder.emailText.setText(memberInfo.get("email"));
            // A row counts as selected only when selection is enabled, its userId is non-null and
            // equals the stored one, and the org ids match, with two nulls counting as a match.
            boolean isSelected = selectable && userId != null && userId.equals(selectedUserId)
                    && (oid == null ? selectedOrgId == null : oid.equals(selectedOrgId));
            if (isSelected)
            {
                holder.descText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_ck_color));
                holder.buttonImage.setImageResource(R.drawable.btn_ck_yes);
                selectedText = holder.descText;
                selectedIcon = holder.buttonImage;
            }
            else
            {
                holder.descText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_color));
                holder.buttonImage.setImageResource(R.drawable.btn_ck_no);
                // If this recycled view was the one remembered as selected but now shows another
                // member, the references are dropped. This stops the next click from un-styling a
                // row that is no longer the selection.
                if (selectedIcon == holder.buttonImage)
                {
                    selectedText = null;
                    selectedIcon = null;
                }
            }
            // A new listener is attached on each bind so that it carries this row's ids and views.
            holder.buttonImage.setOnClickListener(new Verify2SelectListener(userId, oid, holder.descText, holder.buttonImage));
        }
        else if (type == 1)
        {
            OldMemberViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.oldmember_list_item, null);
                holder = new OldMemberViewHolder();
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.btnImg);

                convertView.setTag(holder);
            }
            else
            {
                holder = (OldMemberViewHolder) convertView.getTag();
            }

            // Each bind attaches a new listener, but all of them flip the same adapter-wide
            // verified flag.
            holder.checkIcon.setOnClickListener(new ToggleClickListener(holder.checkIcon));
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount;
    }

    private class ToggleClickListener implements View.OnClickListener
    {
        private ImageView icon;

        public ToggleClickListener(ImageView icon)
        {
            this.icon = icon;
        }

        public void toggle()
        {
            // The image shows the state after the flip: when verified was true, the "no" image is
            // set and verified becomes false.
            if(verified)
                icon.setImageResource(R.drawable.btn_identify_no);
            else
                icon.setImageResource(R.drawable.btn_identify_yes);

            verified = ! verified;
        }

        @Override
        public void onClick(View view)
        {
            toggle();
        }
    }

    private class Verify2SelectListener implements View.OnClickListener
    {
        private String userId;
        private String orgId;
        private TextView nameText;
        private ImageView checkIcon;

        public Verify2SelectListener(String userId, String orgId, TextView descText, ImageView checkIcon)
        {
            this.userId = userId;
            this.orgId = orgId;
            this.nameText = descText;
            this.checkIcon = checkIcon;
        }

        @Override
        public void onClick(View view)
        {
            // Stores the new id pair first, then repaints the old and new rows in place rather
            // than calling notifyDataSetChanged.
            selectedUserId = userId;
            selectedOrgId = orgId;
            if (selectedText != null)
            {
                selectedText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_color));
                selectedIcon.setImageResource(R.drawable.btn_ck_no);
            }
            // Picking a member resets the external toggle icon and re-enables selection; without a
            // toggle icon, the selectable flag keeps its value.
            if (toggleIcon != null)
            {
                toggleIcon.setImageResource(R.drawable.btn_ck_no);
                setSelectable(true);
            }

            nameText.setTextColor(context.getResources().getColor(R.color.pinfoverity_title_ck_color));
            checkIcon.setImageResource(R.drawable.btn_ck_yes);

            selectedText = nameText;
            selectedIcon = checkIcon;
        }
    }

    public class OldMemberViewHolder
    {
        private ImageView checkIcon;
    }

    public class Verify2ViewHolder
    {
        private TextView nameText;
        private TextView numberText;
        private TextView emailText;
        private TextView descText;
        private ImageView buttonImage;
    }
}
