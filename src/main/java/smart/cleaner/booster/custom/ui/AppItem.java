/*
 * Holds one app's display data: name, package name, version name, a selected flag and a lazily
 * loaded icon. loadIcon looks up the icon through PackageManager once and keeps it until
 * setIcon(null) or releaseIcon clears it.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class AppItem {
	private Drawable icon;
	private int weight;
	private String appName;
	private String packageName;
	private String versionName;
	private boolean selected=false;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String name) {
		appName = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	/**
	 * Returns the cached icon if there is one. Otherwise it returns null when packageName is null,
	 * or looks the icon up and caches it. If the package is not found or the icon resource is
	 * missing, the stack trace is printed and null comes back.
	 */
	public Drawable loadIcon(Context context){
		if (icon != null)
			return icon;
		
		if (packageName == null)
			return icon;
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			icon = packageInfo.applicationInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}
	
	public void setIcon(Drawable icon){
		this.icon = icon;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public boolean isSelected(){
		return this.selected;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}

	/**
	 * Detaching the callback stops the drawable from keeping a reference to the last view it was
	 * drawn in before the cache is cleared.
	 */
	public void releaseIcon(){
		if (icon != null){
			icon.setCallback(null);
			icon=null;
		}
	}
	
}
