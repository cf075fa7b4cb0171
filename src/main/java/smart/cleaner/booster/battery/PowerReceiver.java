/*
 * Handles power broadcasts in two independent stages. If charge reports are enabled,
 * power-connected starts a charge record on a new thread. Any other action opens the charge report
 * when a record began more than two minutes earlier, and otherwise stops the record on a new
 * thread. Next, on tall enough screens with smart charging on, connect and disconnect are
 * forwarded to the fast-charge activity. With smart charging off, only connect is passed to
 * handlePowerConnected.
 */
package smart.cleaner.booster.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellador.charger.util.ActivityChargeReport;
import com.mellador.charger.util.ChargeUtil;
import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.security.cooler.ActivityFastChargeS;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AnimationHelper;

public class PowerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ChargeUtil.isChargeReportEnabled(context)) {
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				HotNotifier.dismissAlert(context);
				// Recording runs on its own thread, away from the main thread where onReceive is
				// called.
				new Thread(new Runnable(){
					@Override
					public void run() {
						ChargeUtil.startChargeRecord(context);
					}
				}).start();
			} else if (ChargeUtil.getChargeStartTime() > 0 && 
						System.currentTimeMillis() - ChargeUtil.getChargeStartTime() > 120 * 1000) {
				Intent reportIntent = new Intent(context, ActivityChargeReport.class);
				reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(reportIntent);
			} else {
				new Thread(new Runnable(){
					@Override
					public void run() {
						ChargeUtil.stopChargeRecord(context);
					}
				}).start();
			}
		}

		// This is the same screen-height gate that BatteryUtil.launchFastChargeIfCharging applies.
		if (AnimationHelper.getScreenHeight() >= SmartChargingUtil.getMinScreenHeight(context)) {
			if(SmartChargingUtil.isEnabled(context)){
				if(Intent.ACTION_POWER_CONNECTED.equals(action)) {
					// If the activity is not resumed, it is launched with powerConnect true.
					// Otherwise a new handler is sent message 1.
					if(!ActivityFastChargeS.resumed) {
						Intent chargeIntent = new Intent(context, ActivityFastChargeS.class);
						chargeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						chargeIntent.putExtra("powerConnect", true);
						context.startActivity(chargeIntent);
					} else {
						ActivityFastChargeS.ChargeHandler handler = new ActivityFastChargeS.ChargeHandler();
						handler.sendEmptyMessage(1);
					}	
				} else if(Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
					// Disconnect follows the same pattern, with powerConnect false or message 2.
					if(!ActivityFastChargeS.resumed) {
						Intent chargeIntent = new Intent(context, ActivityFastChargeS.class);
						chargeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						chargeIntent.putExtra("powerConnect", false);
						context.startActivity(chargeIntent);
					} else {
						ActivityFastChargeS.ChargeHandler handler = new ActivityFastChargeS.ChargeHandler();
						handler.sendEmptyMessage(2);
					}
				}
			} else {
				// With smart charging off, disconnect is ignored.
				if(Intent.ACTION_POWER_CONNECTED.equals(action)) {
					SmartChargingUtil.handlePowerConnected(context);
				}
			}
		}
	}

}
