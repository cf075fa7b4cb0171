/*
 * List adapter for choosing apps by package name. It shows a tips header row, then one row per
 * AppItem with an icon, a name and a check mark taken from the selectedNames list it was given.
 * Both lists are held by reference, so the caller edits them and calls notifyDataSetChanged to
 * refresh. Two view types keep the header apart from the recycled app rows.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/**
 * Row 0 is a fixed header. Rows 1..n map to items[0..n-1], which is why the count is one more than
 * the item list.
 */
public class NotifCleanAppListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    
    /**
     * Package names of the checked apps; the caller edits this same list.
     */
    private List<String> selectedNames;
    private List<AppItem> items;
    
    public NotifCleanAppListAdapter(Context ctx, List<AppItem> items, List<String> selectedNames)
    {
        this.items = items;
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
        
        this.selectedNames = selectedNames;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The header is type 1 and rows are type 0, matching a view type count of 2, so the
        // ListView recycles headers and rows separately.
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
    
    @Override
    public int getCount()
    {
        // An empty item list still gives one row, the header.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        // The header position has no item and returns null.
        Object item = null;
        if (position != 0)
        {
            // Positions are shifted by one: position 3 reads items.get(2).
            item = items.get(position - 1);
        }
        return item;
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so ids change when the list changes.
        return position;
    }
    
    
    public class AppViewHolder 
    {
        public ImageView icon;
        public TextView name;
        public ImageView check;
        public String packageName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppViewHolder holder;
        
        int type = getItemViewType(position);
        
        // The header is inflated anew on each call and has no tag. Recycled type-0 views therefore
        // always hold an AppViewHolder.
        if (type == 1)
        {
            // Inflated with no parent, so the layout's own root layout params are not applied and
            // the ListView supplies its own.
            convertView = inflater.inflate(R.layout.lock_apps_head_list_item, null);

            TextView disply = (TextView)convertView.findViewById(R.id.firstStr);
            // The header's first line is hidden; only the second line shows the tips text.
            disply.setVisibility(View.GONE);

            TextView des = (TextView)convertView.findViewById(R.id.secondStr);
            des.setText(R.string.clean_switch_tips);
        }
        else
        {        
            if (convertView == null)
            {
                holder = new AppViewHolder();
                convertView = inflater.inflate(R.layout.list_view_app_list_item, null);

                holder.icon = (ImageView)convertView.findViewById(R.id.appIcon);
                holder.name = (TextView)convertView.findViewById(R.id.appName);
                holder.check = (ImageView)convertView.findViewById(R.id.appSelected);
                
                // The check icon is sized only when the row is created, from the noti_cb_width and
                // noti_tips_margin dimensions; recycled rows keep that size.
                ViewGroup.LayoutParams cl = holder.check.getLayoutParams();
                // getDimension returns pixels as a float; the cast drops the fraction.
                cl.width = (int) context.getResources().getDimension(R.dimen.noti_cb_width);
                cl.height = (int) context.getResources().getDimension(R.dimen.noti_tips_margin);
                holder.check.setLayoutParams(cl);
                
                // The tag carries the holder, so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            }
            else
            {
                holder = (AppViewHolder)convertView.getTag();
            }
            
            AppItem item = (AppItem)getItem(position);
            // The icon is loaded again through loadIcon on every bind, using the context kept at
            // construction.
            holder.icon.setImageDrawable(item.loadIcon(context));
            holder.name.setText(item.getAppName());
            
            // Kept on the holder, so code that reads a row's tag can tell which app it shows.
            holder.packageName = item.getPackageName();
            // The checked state is looked up by package name on every bind, so editing
            // selectedNames and refreshing updates the marks. contains scans the whole list.
            if (selectedNames.contains(holder.packageName))
            {
                holder.check.setImageResource(R.drawable.notif_check);
            }
            else
            {
                holder.check.setImageResource(R.drawable.notif_uncheck);
            }
            
            // The item drops its drawable once it has been handed to the ImageView, which keeps
            // its own reference.
            item.setIcon(null);
        }
        
        return convertView;
    }

}
