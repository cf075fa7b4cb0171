/*
 * Shows a RecyclerView list of installed apps with a check image on each row, kept in step with a
 * shared list of selected package names. The caller owns that list, and the adapter changes it in
 * place through row taps and updateSelection. Each row tap also passes the change to AppListLoader
 * and records a usage event. A header row type with its own tri-state select image exists, but
 * getItemViewType returns 1 for every position, so only app rows are created.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.AppListLoader;
import wonder.city.baseutility.utility.usage.UsageLogger;

public class AppBoostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The state and mode constants share values: stateOff and modeOff are both 0, and stateOn and
     * modeOn are both 1. A comparison with either name in a pair tests the same number.
     */
    private final int stateOff = 0;
    private final int stateOn = 1;
    private final int modeOff = 0;
    private final int modeOn = 1;
    private final int statePartial = 2;
    private Context context;
    private List<AppItem> appItems;
    private List<String> selectedPackages;
    private List<String> allPackages;
    private LayoutInflater inflater;
    /**
     * Holds the header's last shown state (0, 1 or 2). It is compared before each image change so
     * the image is only set when the state changes.
     */
    private int selectState = 0;
    String TAG = getClass().getSimpleName();

    public AppBoostAdapter(Context context, List<AppItem> apps, List<String> selected) {
        this.appItems = apps;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedPackages = selected;
    }

    /**
     * Does nothing unless both lists are non-null and packages is non-empty. An unknown action
     * changes nothing but still refreshes every row. addAll does not skip names already present,
     * so duplicates can build up. For example, [a] plus [a] gives [a, a], while removeAll drops
     * every copy.
     */
    public void updateSelection(List<String> packages, String action) {
        if(selectedPackages != null && packages != null && packages.size() != 0) {
            switch (action) {
                case "intent.action.APP_ADD":
                    selectedPackages.addAll(packages);
                    break;
                case "intent.action.APP_REMOVE":
                    selectedPackages.removeAll(packages);
                    break;
                default: break;
            }
            notifyDataSetChanged();
        }
    }

    // items whose package is not in selectedPackages
    public List<AppItem> getUnselectedItems() {
        // selectedPackages must be non-null here whenever appItems is non-null, because contains
        // is called on it for each item.
        List<AppItem> unselectedApps = new ArrayList<>();
        if(appItems != null) {
            for(AppItem item : appItems) {
                String packageName = item.getPackageName();
                if(!selectedPackages.contains(packageName)) {
                    unselectedApps.add(item);
                }
            }
        }
        return unselectedApps;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, which makes onCreateViewHolder build an AppItemHolder for
        // each row.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(inflater.inflate(
                        R.layout.item_boost_header, parent, false));
                break;
            case 1:
                holder = new AppItemHolder(inflater.inflate(
                        R.layout.item_boost, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) return;
        if (viewHolder instanceof AppItemHolder) {
            // The holder's current adapter position replaces the passed one before the item is
            // looked up in appItems.
            position = viewHolder.getAdapterPosition();
            final AppItem item = appItems.get(position);
            final AppItemHolder holder = (AppItemHolder)viewHolder;
            holder.icon.setImageDrawable(item.loadIcon(context));
            holder.name.setText(item.getAppName());
            // On devices running Android N or later the memory view shows the version name; on
            // older ones it is hidden.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.memory.setText(item.getVersionName());
            } else {
                holder.memory.setVisibility(View.GONE);
            }
            holder.packageName = item.getPackageName();
            // A package in the selected list gets icon_check_off and any other package gets
            // icon_check_on. The tap handler below uses the same mapping.
            if (selectedPackages.contains(holder.packageName)) {
                holder.check.setImageResource(R.drawable.icon_check_off);
            } else {
                holder.check.setImageResource(R.drawable.icon_check_on);
            }

            // loadIcon stores the drawable it loads in the item, and clearing it here makes each
            // bind ask PackageManager again rather than keep a drawable per item.
            item.setIcon(null);// drop the cached icon

            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    String pkg = item.getPackageName();
                    // The tap changes only this row's image and the shared list, without a
                    // refresh. AppListLoader gets the same add or remove, and the event is logged
                    // as "30" for add or "31" for remove. remove drops a single copy, so a package
                    // added twice stays selected after one tap.
                    if (selectedPackages.contains(pkg)) {
                        selectedPackages.remove(pkg);
                        holder.check.setImageResource(R.drawable.icon_check_on);

                        AppListLoader.removePackage(context, pkg);

                        // record remove
                        UsageLogger.recordFunction(context, "31");

                    } else {
                        selectedPackages.add(pkg);
                        holder.check.setImageResource(R.drawable.icon_check_off);

                        AppListLoader.addPackage(context, pkg);

                        // record add
                        UsageLogger.recordFunction(context, "30");

                    }
                }
            });
        } else if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder header = (HeaderViewHolder)viewHolder;

            // The checks run in this order: an empty list sets state 0, no selection sets 1, every
            // name in allPackages selected sets 0, at least one selected sets 2, and otherwise 1.
            if(appItems == null || appItems.size() == 0) {
                if(selectState != modeOff) {
                    header.hint.setImageResource(R.drawable.icon_check_off);
                    selectState = modeOff;
                }
            } else {
                if(selectedPackages == null || selectedPackages.size() == 0) {
                    if(selectState != modeOn) {
                        header.hint.setImageResource(R.drawable.icon_check_on);
                        selectState = modeOn;
                    }
                } else {
                    if(selectedPackages.containsAll(allPackages)) {
                        if(selectState != modeOff) {
                            header.hint.setImageResource(R.drawable.icon_check_off);
                            selectState = modeOff;
                        }
                    } else {
                        boolean foundSelected = false;
                        for(String pkg : allPackages) {
                            if(selectedPackages.contains(pkg)) {
                                foundSelected = true;
                                if(selectState != statePartial) {
                                    header.hint.setImageResource(R.drawable.icon_check_part);
                                    selectState = statePartial;
                                }
                                break;
                            }
                        }
                        if(!foundSelected && selectState != stateOn) {
                            header.hint.setImageResource(R.drawable.icon_check_on);
                            selectState = stateOn;
                        }
                    }
                }
            }
            // toggle the header's select state
            header.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Tapping flips selectState between modeOn and modeOff and swaps the image. It
                    // does not change selectedPackages or any row.
                    if(appItems == null || appItems.size() == 0) return;
                    if (selectState == modeOn) {
                        selectState = modeOff;
                        header.hint.setImageResource(R.drawable.icon_check_on);
                    } else {
                        selectState = modeOn;
                        header.hint.setImageResource(R.drawable.icon_check_off);
                    }
                }

            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, the same as an empty one.
        return (appItems == null || appItems.size() == 0) ? 0 : appItems.size();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        public ImageView hint;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            hint = (ImageView)itemView.findViewById(R.id.select_hint);

        }
    }

    private class AppItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView memory;
        public ImageView check;
        public String packageName;
        public AppItemHolder(View v) {
            super(v);
            this.icon = (ImageView)v.findViewById(R.id.appIcon);
            this.name = (TextView)v.findViewById(R.id.appName);
            this.memory = (TextView)v.findViewById(R.id.memory);
            this.check = (ImageView)v.findViewById(R.id.appSelected);
        }
    }
}
