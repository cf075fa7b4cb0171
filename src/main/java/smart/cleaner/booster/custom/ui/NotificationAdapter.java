/*
 * Adapts a list of CleanNotification for a ListView, using two row types. Type 1 applies only at
 * position 0, and only when that notification's index is 0; it inflates the recom layout and sets
 * just the time. Every other row is type 0, which shows the app icon, title, text and time through
 * a reused NotificationViewHolder. formatTime uses DateUtils.formatTime for posts within the last
 * 24 hours and a "MMM dd" pattern for older ones.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.notification.cleaner.CleanNotification;

import wonder.city.baseutility.utility.CommonUtils;
import wonder.city.baseutility.utility.DateUtils;

public class NotificationAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The list is held by reference, so getCount and getView reflect its current contents.
     */
    List<CleanNotification> notifications;
    private LayoutInflater inflater;
    
    public NotificationAdapter(Context ctx, List<CleanNotification> nfs)
    {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        this.notifications = nfs;
    }
    
    @Override
    public int getCount()
    {
        return notifications.size();
    }

    @Override
    public Object getItem(int position)
    {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position, so it does not follow a notification when the list
        // changes.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) 
    {
        int result = 0;
        
        // Only the first row can be type 1, so later rows skip reading the list.
        if (position > 0)
        {
            result = 0;
        }
        else
        {
            CleanNotification notif = notifications.get(0);
            
            if (notif.index == 0)
            {
                result = 1;
            }
            else
            {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the two values getItemViewType can return, or ListView recycling breaks.
        return 2;
    }
    
    public class NotificationViewHolder 
    {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NotificationViewHolder holder;

        CleanNotification notif = notifications.get(position);
        
        int type = getItemViewType(position);
        if (type == 1)
        {
            // The type-1 row is inflated anew on each call, ignoring convertView and using no
            // holder.
            convertView = inflater.inflate(R.layout.list_item_notif_recom, null);
            
            TextView dateTime = (TextView)convertView.findViewById(R.id.datetime);
            dateTime.setText(formatTime(notif));
        }
        else
        {
            if (convertView == null)
            {
                holder = new NotificationViewHolder();
                convertView = inflater.inflate(R.layout.list_item_notif_msg, null);
    
                holder.icon = (ImageView) convertView.findViewById(R.id.appIcon);
                // The title view is looked up with an id from com.facebook.R rather than the app's
                // R.
                holder.title = (TextView) convertView.findViewById(com.facebook.R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.datetime);
                convertView.setTag(holder);
            }
            else
            {
                // ListView recycles views only within a type, so a type-0 convertView carries a
                // NotificationViewHolder tag.
                holder = (NotificationViewHolder) convertView.getTag();
            }
            
            Drawable appIcon = CommonUtils.getAppIcon(context, notif.packageName);
            // Falls back to default_icon when CommonUtils.getAppIcon returns null for the package.
            if (appIcon == null)
            {
                holder.icon.setImageResource(R.drawable.default_icon);
            }
            else
            {
                holder.icon.setImageDrawable(appIcon);
            }
            
            holder.title.setText(notif.title);
            holder.content.setText(notif.text);
            holder.time.setText(formatTime(notif));
        }
        
        return convertView;
    }
    
    private String formatTime(CleanNotification notif)
    {
        String dateFormat = "";
        
        Date postDate = new Date(notif.postTime);
        
        Calendar c = Calendar.getInstance();
        // The cutoff is the current moment minus one calendar day. A post from 23 hours ago gets
        // DateUtils.formatTime, while one from 25 hours ago gets "MMM dd".
        c.add(Calendar.DAY_OF_MONTH, -1); // yesterday
        Date yesterday = c.getTime();
        
        if (postDate.after(yesterday))
        {
            dateFormat = DateUtils.formatTime(postDate, context);
        }
        else
        {
            // Uses the default locale for the month name.
            dateFormat = new SimpleDateFormat("MMM dd").format(postDate);
        }
        
        return dateFormat;
    }

}
