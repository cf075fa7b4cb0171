/*
 * Adapts a list of AppItem objects to a plain ListView. Each row gets the app's icon, its name and
 * a checkbox image that is checked when the package appears in the caller's selected list. The
 * adapter only reads that list and never changes it.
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

public class AppListAdapter extends BaseAdapter{
	private Context context;
	private List<AppItem> apps;
	private LayoutInflater inflater;
	private List<String> selectedPackages;
	
	public AppListAdapter(Context context, List<AppItem> apps,List<String> selected){
		this.apps = apps;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectedPackages = selected;
	}
	
	@Override
	public int getCount() {
		// apps must be non-null, since size is called on it directly.
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		AppItem app = apps.get(position);
		// A new row is inflated only when there is no recycled view. The found child views are
		// stored in a holder in the view's tag, so a reused row skips the lookups.
		if(convertView==null){
			holder = new AppViewHolder();
			convertView = inflater.inflate(R.layout.list_view_app_list_item,null);
			holder.icon = (ImageView)convertView.findViewById(R.id.appIcon);
			holder.name = (TextView)convertView.findViewById(R.id.appName);
			holder.check = (ImageView)convertView.findViewById(R.id.appSelected);
			
			convertView.setTag(holder);
		}else{
			holder= (AppViewHolder)convertView.getTag();
		}
		
		holder.icon.setImageDrawable(app.loadIcon(context));
		holder.name.setText(app.getAppName());
		holder.packageName = app.getPackageName();
		// Selection is looked up by package name, so every item sharing a name is shown checked.
		if(selectedPackages.contains(holder.packageName)){
			holder.check.setImageResource(R.drawable.cb_checked);
		}else{
			holder.check.setImageResource(R.drawable.cb_unchecked);
		}
		
		// The icon is loaded, handed to the ImageView, and then dropped from the item, so the next
		// bind of this position loads it again.
		app.setIcon(null);
		return convertView;
	}

	public class AppViewHolder{
		public ImageView icon;
		public TextView name;
		public ImageView check;
		public String packageName;
	}	
}
