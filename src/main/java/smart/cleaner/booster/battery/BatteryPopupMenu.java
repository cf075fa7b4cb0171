/*
 * Builds a one-entry action popup for the battery screen and handles its clicks. buildMenu stores
 * the context, builds the item list and attaches a listener that looks each clicked item up by
 * position and compares its label with string literals. The "b_d_l" entry turns smart charging off
 * and finishes the host when it is an Activity. The "b_r_a" branch records a remove-ads time, may
 * message the fast-charge screen, shows a day count and reports function code "39".
 */
package smart.cleaner.booster.battery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mellador.charger.util.SmartChargingUtil;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFastChargeS;
import smart.cleaner.booster.custom.ui.ItemData;
import smart.cleaner.booster.custom.views.ActionPopupMenu;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

public class BatteryPopupMenu {
	
	private Context context;
    private List<ItemData> items;
    private ItemData pendingItem;

    public ActionPopupMenu buildMenu(Context context) {
        // The context is kept in a field because the click listener reads it later. A second
        // buildMenu call replaces it for menus built earlier as well.
        this.context = context;
        items = buildItems();
        
        ActionPopupMenu menu = new ActionPopupMenu(context, items);
        menu.setOnItemClickListener(createItemClickListener(menu));
        return menu;
    }

    /**
     * The list holds one item.
     */
    private List<ItemData> buildItems() {
        List<ItemData> list = new ArrayList<ItemData>();
        // The field keeps a reference to the only item; its label is the value the listener
        // matches on.
        pendingItem = new ItemData();
        pendingItem.label = "b_d_l";
        pendingItem.titleResId = R.string.disable;
        list.add(pendingItem);
        return list;
    }
    
    private AdapterView.OnItemClickListener createItemClickListener(final ActionPopupMenu menu) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemData item = menu.getAction(position);
                // Labels are compared with ==. This matches because the label was assigned from
                // the same literal, and equal literals share one interned String; a label built at
                // runtime would not match.
                if (item.label == "b_d_l") {
                	SmartChargingUtil.disable(context);
                	if (context instanceof Activity) {
                		((Activity) context).finish();
                	} 
                } else if (item.label == "b_r_a") {
                	// The time is stored before the day count below is read.
                	BatteryUtil.saveRemoveAdsTime(context);
                    // A handler bound to the activity is created and sent message 1 only when the
                    // host is the fast-charge activity.
                    if (context instanceof ActivityFastChargeS) {
                    	ActivityFastChargeS.WeakHandler weakHandler = new ActivityFastChargeS.WeakHandler((ActivityFastChargeS) context);
                		weakHandler.sendEmptyMessage(1);
                	}
                    int days = BatteryUtil.getDaysSinceRemoveAds(context);
                    if (days > 0) {
                    	// The toast text is the first string, a space, the day count, a space,
                    	// then the second string, for example "<first> 3 <second>".
                    	Toast.makeText(context, 
                    			context.getResources().getText(R.string.battery_remove_ads_toast_first) + " "
                    				 + days + " "
                    				 + context.getResources().getText(R.string.battery_remove_ads_toast_second), 
                    				Toast.LENGTH_SHORT).show();
                    }
                	FuncReporter.appendFunc(context, "39");
                }
                // The menu is dismissed after every click, including labels that match neither
                // branch.
                menu.dismiss();
            }
        };
    }
}
