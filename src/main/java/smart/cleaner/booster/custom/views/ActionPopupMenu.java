/*
 * Wraps a PopupWindow holding a list of ItemData rows, used as a drop-down action menu. The caller
 * builds it with a list, registers an item click listener, shows it below an anchor view and
 * dismisses it later. The menu and its adapter hold the same list, so a position reported by the
 * click listener can be passed to getAction to fetch the item that row displays.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.ItemData;

public class ActionPopupMenu {

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private ActionMenuAdapter adapter;
    private List<ItemData> actions;

    public ActionPopupMenu(Context context, List<ItemData> actions) {
        this.context = context;
        this.actions = actions;
        View view = LayoutInflater.from(this.context).inflate(R.layout.popup_menu, null);
        // The layout must hold a PopupWindowListView under listViewMenu, otherwise the cast fails.
        listView = (PopupWindowListView) view.findViewById(R.id.listViewMenu);
        adapter = new ActionMenuAdapter(this.context, actions);
        listView.setAdapter(adapter);
        // The popup is sized to its content in both directions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Places the popup 5 px left of and 10 px below the anchor's bottom-left corner. Focus and
     * outside-touch are set after it is shown, so update() is needed to apply them to the window
     * already on screen.
     */
    public void showBelow(View anchor) {
        popupWindow.showAsDropDown(anchor,-5, 10);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Indexes the same list the adapter draws from. A position outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public ItemData getAction(int position) {
        return actions.get(position);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }



    private final class ActionMenuAdapter extends BaseAdapter {

        private Context context;
        private List<ItemData> actions;
        private LayoutInflater inflater;

        public ActionMenuAdapter(Context context, List<ItemData> actions) {
            this.actions = actions;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            return actions.size();
        }

        public Object getItem(int position) {
            return actions.get(position);
        }

        /**
         * The row id is just its position, so ids change if the list is reordered.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows are inflated once and keep their two text views in a tag. Recycled rows are
         * refilled in the else branch, so they never show a previous item's label or title.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemData item = actions.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.battery_locker_popup_menu_item,
                        null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.idView = (TextView) convertView.findViewById(R.id.actionId);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.actionTitle);
                viewHolder.idView.setText(item.label);
                viewHolder.titleView.setText(item.titleResId);
                convertView.setTag(viewHolder);
            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.idView.setText(item.label);
                viewHolder.titleView.setText(item.titleResId);
            }

            return convertView;
        }

        private final class ViewHolder {
            TextView idView;
            TextView titleView;
        }
    }

}
