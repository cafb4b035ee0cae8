package com.alterio.sdk.activity.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alterio.sdk.activity.ExpandableListChildItem;
import com.alterio.sdk.util.ResourceUtil;

import java.util.List;
import java.util.Map;

/**
 * The pay channel list: one group row per pay way, showing its image, and under it one row per
 * channel, showing the channel's image. getChild gives the channel key (the child's title).
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<Integer> mGroupImages;
    private Map<Integer, List<ExpandableListChildItem>> mChildren;

    public ExpandableListAdapter(Context context, List<Integer> groupImages,
            Map<Integer, List<ExpandableListChildItem>> children) {
        mContext = context;
        mGroupImages = groupImages;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroupImages.size();
    }

    /**
     * A group without an entry in the children map has no rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<ExpandableListChildItem> children = mChildren.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupImages.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition).getTitle();
    }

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
        return row(convertView, parent, "ddl_pay_group_item", mGroupImages.get(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return row(convertView, parent, "ddl_pay_child_item", mChildren.get(groupPosition).get(childPosition).getDraw());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(View convertView, ViewGroup parent, String layout, int image) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, layout), parent, false));
        row.setBackgroundResource(image);
        // The images are plain shapes, so the row writes the channel's word, taken from the
        // image's name: ddl_pay_second_12call gives "12call", ddl_pay_google_first "google".
        row.setText(mContext.getResources().getResourceEntryName(image)
                .replace("ddl_pay_second_", "").replace("ddl_pay_", "").replace("_first", ""));
        return row;
    }
}
