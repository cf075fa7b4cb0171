/*
 * Backs a GridView of tool tiles, each showing an icon and a label resource taken from a ToolItem.
 * setHighlight arms a single icon swap that the next getView call applies and then clears.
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

public class FunctionGridAdapter extends BaseAdapter {
	private Context context;
	private List<ToolItem> items;
	private LayoutInflater inflater;
	private int mode;
	private boolean highlighted;
	
	public FunctionGridAdapter(Context context, List<ToolItem> items){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only stores the request; it does not refresh the grid, so the caller must trigger a redraw
	 * for getView to apply it. mode is compared against the string resource id
	 * R.string.junk_cleaner, and 0 means no request.
	 */
	public void setHighlight(boolean highlight, int mode){
		this.highlighted = highlight;
		this.mode = mode;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LabelViewHolder holder;
		if(convertView == null){
			holder = new LabelViewHolder();
			convertView = inflater.inflate(R.layout.grid_view_functions_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.imageView_function);
			holder.label = (TextView)convertView.findViewById(R.id.textView_function);
			convertView.setTag(holder);
		}else{
			holder = (LabelViewHolder)convertView.getTag();
		}
		
		ToolItem item = items.get(position);
		int labelId = item.getTitle();
		int iconId = item.getIcon();

		// Whatever resolveIcon returns is also written back into the item, so a swapped icon stays
		// after the request is cleared.
		iconId = resolveIcon(item, iconId);
		
		holder.icon.setImageResource(iconId);
		holder.label.setText(labelId);
		return convertView;
	}

	private int resolveIcon(ToolItem item, int iconId) {
		// The request applies to whichever item is bound first after setHighlight, whatever its
		// position. When mode matches junk_cleaner, highlighted picks function_junk_red or
		// function_junk; any other non-zero mode keeps the item's icon. Then mode and highlighted
		// are reset to 0 and false.
		if(mode!=0){
			// replace with the new icon
			switch(mode){
			case R.string.junk_cleaner:
				iconId = highlighted?R.drawable.function_junk_red:R.drawable.function_junk;
			break;
			}
			item.setIcon(iconId);
			mode = 0;
			highlighted = false;
		}
		
		return iconId;
	}
	
	private static class LabelViewHolder{
		ImageView icon;
		TextView label;
	}

}
