/*
 * Fills ListView rows from ToolItem resource ids, reusing inflated rows through a ToolViewHolder
 * stored as the view's tag. Before the icon is set, resolveIcon checks the pending mode from
 * setHighlightAndMode. It writes any changed icon back into the ToolItem, so the change outlasts
 * the one-shot mode.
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

public class ToolListAdapter extends BaseAdapter
{
    private List<ToolItem> tools;
    
    private Context context;
    
    private LayoutInflater inflater;
    
    /**
     * Pending one-shot state, where a mode of 0 means nothing is pending.
     */
    private boolean highlighted;
    private int mode;
    
    public ToolListAdapter(Context ctx, List<ToolItem> tools)
    {
        this.context = ctx;
        this.tools = tools;
        inflater = LayoutInflater.from(ctx);
    }
    
    /**
     * Applies once, to the next bound row whose title is the mode; that row gets the icon change,
     * and then the mode is cleared.
     */
    public void setHighlightAndMode(boolean highlighted, int mode)
    {
        this.highlighted = highlighted;
        this.mode = mode;
    }

    @Override
    public int getCount()
    {
        return tools.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ToolViewHolder holder;
        
        if(convertView == null)
        {
            holder = new ToolViewHolder();
            convertView = inflater.inflate(R.layout.list_tool_item, null);

            holder.icon = (ImageView)convertView.findViewById(R.id.iv_tool);
            
            holder.title = (TextView)convertView.findViewById(R.id.tv_tool_name);
            holder.description = (TextView)convertView.findViewById(R.id.tv_tool_desc);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ToolViewHolder)convertView.getTag();
        }
        
        ToolItem tool = tools.get(position);
        
        int desId = tool.getDescription();
        int titleId = tool.getTitle();
        
        int iconId = tool.getIcon();
        // resolveIcon runs on every bind. Any change it makes is also stored in the ToolItem, so
        // later binds read the new icon.
        iconId = resolveIcon(tool, iconId);
        
        holder.icon.setImageResource(iconId);
        holder.title.setText(titleId);
        holder.description.setText(desId);
        
        return convertView;
    }
    
    // Applies a pending mode once to the icon of the tool it names, then clears the mode.
    private int resolveIcon(ToolItem tool, int iconId)
    {
        int resolved = iconId;
        // The mode is a title string id, and it matches a tool by comparing it with getTitle().
        if (mode != 0 && mode == tool.getTitle())
        {
            switch (mode)
            {
                case R.string.notif_clean_title:
                    if(highlighted)
                    {
                        resolved = R.drawable.tool_noti_red;
                    }
                    else
                    {
                        resolved = R.drawable.tool_noti;
                    }
                    break;
                // A matching title without a case keeps its icon but still uses up the mode.
                default:
                    break;
            }
            tool.setIcon(resolved);
            mode = 0;
            highlighted = false;
        }
        return resolved;
    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    static private class ToolViewHolder 
    {
        ImageView icon;
        TextView title;
        TextView description;
    }
}
