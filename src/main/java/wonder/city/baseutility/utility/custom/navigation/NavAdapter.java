/*
 * Turns a list of NavItem entries into rows for a navigation list. Divider entries get their own
 * layout and view type, and they report as disabled, so they cannot be clicked. Every other entry
 * is bound through a ViewHolder cached in the row's tag. Each such row shows an icon, a title and
 * an optional red dot. An on/off switch image appears only for three switch-capable features. The
 * adapter keeps the caller's list by reference rather than a copy.
 */
package wonder.city.baseutility.utility.custom.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wonder.city.baseutility.R;

public class NavAdapter extends BaseAdapter {
    private List<NavItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The framework uses these values as indexes into its recycled-view pools, so they must stay
     * within 0 to getViewTypeCount() - 1.
     */
    private int TYPE_DIVIDER = 0, TYPE_ITEM = 1;

    public NavAdapter(Context context, List<NavItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider rows return false so the list does not treat them as clickable or selectable.
        if (items.get(position).feature == NavFeature.Feature_Divider) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).feature == NavFeature.Feature_Divider) {
            return TYPE_DIVIDER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycling separate: divider views are only handed back for divider rows,
        // and item views for item rows. getView relies on this split.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        if (type == TYPE_DIVIDER) {
            if (convertView == null) {
                // A divider view has no holder and no data to bind, so a recycled one is returned
                // unchanged.
                convertView = inflater.inflate(R.layout.nav_divider, null);
                convertView.setEnabled(false);
            }
            return convertView;
        }

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.nav_item, null);
            holder.icon = (FrameLayout) convertView.findViewById(R.id.nav_icon);
            holder.redPoint = (ImageView) convertView.findViewById(R.id.red_point);
            holder.title = (TextView) convertView.findViewById(R.id.nav_title);
            holder.switchView = (ImageView) convertView.findViewById(R.id.nav_switch);
            convertView.setTag(holder);
        } else {
            // Because of the view-type split, a recycled view here is always an item row, so its
            // tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        NavItem item = items.get(position);
        // Every branch sets the switch's visibility, because a recycled row may still show the
        // switch from an earlier item. The image follows item.switchOn.
        switch (item.feature) {
            case Feature_SmartCharger:
            case Feature_ChargeReportSetting:
            case Feature_AutoOptimize:
                holder.switchView.setVisibility(View.VISIBLE);
                holder.switchView.setImageResource(item.switchOn ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                break;
            default:
                holder.switchView.setVisibility(View.GONE);
                break;

        }
        // The icon is applied as the FrameLayout's background, not as an image source. All fields
        // are rebound on every call because the row may be recycled.
        holder.icon.setBackgroundResource(item.iconRes);
        holder.title.setText(item.titleRes);
        holder.redPoint.setVisibility(item.showRedDot ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Created once per inflated item row and stored in its tag, so the findViewById lookups happen
     * only at inflation.
     */
    public class ViewHolder {
        public FrameLayout icon;
        public ImageView redPoint;
        public TextView title;
        public ImageView switchView;
    }
}
