/*
 * Shows a small tip screen whose title and description match the charge type passed in the
 * charge_type extra, and closes on any touch not taken by a view.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

public class ActivityChargeTips extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_tips);
        // Reported before the extra is checked, so it is logged even when the screen closes at
        // once.
        FuncReporter.appendFunc(ActivityChargeTips.this, "41");
        Intent intent = getIntent();
        // A missing intent, a type of 0 (also what an absent extra reads as) or any value above 3
        // closes the screen before the views are filled.
        if (intent == null ||  intent.getIntExtra("charge_type", 0) == 0 || intent.getIntExtra("charge_type", 0) > 3) {
            finish();
            return ;
        }
        TextView title = (TextView) findViewById(R.id.charge_title);
        TextView description = (TextView) findViewById(R.id.charge_description);
        // A value that passes the guard but matches none of the three constants leaves the
        // layout's own texts.
        switch (intent.getIntExtra("charge_type", 0)) {
            case ActivityFastCharge.CHARGE_TYPE_FAST: {
                title.setText(R.string.fast_charge);
                description.setText(R.string.fast_charge_tips);
                break;
            }
            case ActivityFastCharge.CHARGE_TYPE_FULL: {
                title.setText(R.string.full_charge);
                description.setText(R.string.full_charge_tips);
                break;
            }
            case ActivityFastCharge.CHARGE_TYPE_TRICKLE: {
                title.setText(R.string.trickle_charge);
                description.setText(R.string.trickle_charge_tips);
                break;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for touches no view consumed; returning true marks the touch handled after
        // finishing.
        finish();
        return true ;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
