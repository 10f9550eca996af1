/*
 * Feeds an expandable list of groups, each with an icon and a title, whose rows are businesses.
 * The list reads sizes from getGroupCount and getChildrenCount, then asks getGroupView and
 * getChildView for each visible row. Both methods inflate a layout only when no recycled view is
 * passed in, and they keep the looked-up views in a holder stored as the view's tag. Each child
 * row routes its name and buttons to click. click passes an action number and the row's bean to
 * the listener from setItemClick, or drops the action when none is set.
 */
package com.fentador.qcdzhapp.already.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.i.OnItemClick;
import com.fentador.qcdzhapp.bean.CompanyList;

import java.util.List;

/**
 * Done businesses grouped by category. The three lists are held by reference and are parallel:
 * index i of each describes group i, so the fragment refills them in place and then calls
 * notifyDataSetChanged.
 */
public class AlreadyExpandListViewAdapter extends BaseExpandableListAdapter {
    private List<String> listGroup;
    private List<Integer> listIcon;
    /**
     * Only listGroup sets the group count, so listIcon and listChild need an entry for every
     * group. Otherwise getGroupView, getChildrenCount and getChild throw
     * IndexOutOfBoundsException.
     */
    private List<List<? extends CompanyList.InfoBaseBean>> listChild;
    private Context context;
    /**
     * Stays null until setItemClick is called; click checks it before each use.
     */
    private OnItemClick itemClick;

    public AlreadyExpandListViewAdapter(List<String> listGroup, List<Integer> listIcon,
                                        List<List<? extends CompanyList.InfoBaseBean>> listChild, Context context) {
        this.listGroup = listGroup;
        this.listIcon = listIcon;
        this.listChild = listChild;
        this.context = context;
    }

    /**
     * Receives the row actions: 1 open the business, 2 rejection notice, 3 approval notice,
     * 4 licence.
     */
    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listChild.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public CompanyList.InfoBaseBean getChild(int groupPosition, int childPosition) {
        return listChild.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so after a refill the same id can name another group; hasStableIds
     * returning false keeps the list from relying on them.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Only a freshly inflated view gets a new holder; a recycled one brings the holder set
        // here as its tag, which saves the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_already_group, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // listIcon holds drawable resource ids, one per group index.
        holder.ivIcon.setImageResource(listIcon.get(groupPosition));
        holder.tvGroup.setText(listGroup.get(groupPosition));
        // The arrow points down while the group is open.
        holder.ivArrow.setImageResource(isExpanded ? R.drawable.down_icon : R.drawable.right_icon);
        return convertView;
    }

    /**
     * The name opens the business; btnPre offers the rejection notice for a rejected business and
     * the approval notice otherwise; btnLicense shows only when a licence id (yzId) exists.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Rows are recycled, so every text, visibility and listener below is set again for each
        // call; otherwise a row could keep a previous bean's label or click target. Each listener
        // captures this final bean, so a tap reports the business shown now.
        final CompanyList.InfoBaseBean bean = getChild(groupPosition, childPosition);
        String name = bean.getName();
        // A null or empty name only changes the label; tapping it still sends action 1 with the
        // bean.
        holder.tvCompanyName.setText(TextUtils.isEmpty(name) ? "无核名登记" : name);
        holder.tvCompanyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(1, bean);
            }
        });
        // These rows carry no status text and offer no name extension.
        holder.tvTitleLogo.setVisibility(View.GONE);
        holder.btnNameDelay.setVisibility(View.GONE);

        final int preType;
        // Only the exact string "true" counts as rejected (action 2); null or any other value
        // takes the approval branch. There busiType "01" picks the name-reservation title and
        // every other type the approval title, and both send action 3.
        if (TextUtils.equals("true", bean.getIsBoHui())) {
            preType = 2;
            holder.btnPre.setText("驳回通知书");
            holder.btnPre.setBackgroundResource(R.drawable.btn_bohui);
        } else {
            preType = 3;
            holder.btnPre.setText(TextUtils.equals("01", bean.getBusiType()) ? "名称保留通知单" : "核准通知书");
            holder.btnPre.setBackgroundResource(R.drawable.btn_blue);
        }
        holder.btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(preType, bean);
            }
        });

        // A null or empty yzId hides the button; otherwise it is made visible again, because a
        // recycled row may have hidden it.
        if (TextUtils.isEmpty(bean.getYzId())) {
            holder.btnLicense.setVisibility(View.GONE);
        } else {
            holder.btnLicense.setVisibility(View.VISIBLE);
            holder.btnLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(4, bean);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Every row action passes through here, so taps do nothing while no listener is set.
     */
    private void click(int type, CompanyList.InfoBaseBean bean) {
        if (itemClick != null) {
            itemClick.click(type, bean);
        }
    }

    static class GroupHolder {
        ImageView ivIcon;
        TextView tvGroup;
        ImageView ivArrow;

        GroupHolder(View view) {
            ivIcon = view.findViewById(R.id.iv_icon);
            tvGroup = view.findViewById(R.id.tv_group);
            ivArrow = view.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * tvTitleLogo and btnNameDelay are looked up only so that getChildView can hide them in every
     * row.
     */
    static class ChildHolder {
        TextView tvCompanyName;
        TextView tvTitleLogo;
        Button btnPre;
        Button btnLicense;
        Button btnNameDelay;

        ChildHolder(View view) {
            tvCompanyName = view.findViewById(R.id.tv_company_name);
            tvTitleLogo = view.findViewById(R.id.tv_title_logo);
            btnPre = view.findViewById(R.id.btn_pre);
            btnLicense = view.findViewById(R.id.btn_license);
            btnNameDelay = view.findViewById(R.id.btn_name_delay);
        }
    }
}
