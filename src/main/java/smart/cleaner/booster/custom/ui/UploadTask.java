/*
 * Sends a feedback message, tagged with device details, to the feedback URLs on a background
 * thread, then reports a status code to a Handler. startUpload checks the input, runs upload on a
 * new thread, sets finished and sends a Message whose what is the status. The body is a JSON
 * object built by buildPayload, passed through ByteEncoder.encode and posted with HttpClient.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import smart.cleaner.booster.utility.net.ByteEncoder;
import smart.cleaner.booster.utility.http.HttpClient;
import smart.cleaner.booster.utility.net.NetworkUtil;
import smart.cleaner.booster.utility.system.DeviceInfo;
import smart.cleaner.booster.utility.system.UrlUtil;

public class UploadTask {
	private List<String> feedbackUrls;
	private Context context;
	private FeedbackData config;
	private String tag=getClass().getName();
	public boolean finished=false;
	/**
	 * Must be set before startUpload, because the worker thread sends its result here without a
	 * null check.
	 */
	public Handler handler;
	
	public UploadTask(Context context){
		this.context = context;
		this.feedbackUrls = UrlUtil.getFeedbackUrls(context);
	}
	
	public void startUpload(FeedbackData config) {
		// An invalid config returns at once: no thread starts, finished stays false and no message
		// is sent.
		if(!isConfigValid(config)) return;
		
		this.config = config;
		new Thread() {
			@Override
			public void run() {
				int status = upload();
				// finished is set whatever the outcome, so it marks completion, not success.
				finished = true;
				Message msg = new Message();
				msg.what = status;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Both message and contact must be non-null and non-blank after trimming. For example, a
	 * contact of "  " is rejected.
	 */
	private boolean isConfigValid(FeedbackData config) {
		if(config==null) return false;
		if(config.message==null) return false;
		if("".equals(config.message.trim())) return false;
		
		if(config.contact==null) return false;
		if("".equals(config.contact.trim())) return false;
		
		return true;
	}

	/**
	 * Status codes: 2 when the network type is 0, 1 after the post returns, and 3 if the post
	 * throws any exception.
	 */
	private int upload() {
		int netstatus = NetworkUtil.getNetworkType(context);
		if(netstatus==0){
			return 2;// not connected
		}
		
		String content = buildPayload();
		byte[] data = ByteEncoder.encode(content);
		
		try {
			new HttpClient().post(feedbackUrls, data);
			return 1;
		} catch (Exception ex) {
		}
		
		return 3; // sending failed
	}

	private String buildPayload() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		// k2 is always sent as an empty string. The k8, k13 and k16 values are ints and the rest
		// are strings.
		String k1="",k2="",k3="",k4="",k5="",k6="",k7="",k9="",k10="",k11="",k12="",k14="",k15="";
		int k8=0,k13=0,k16=0;
		k1 = deviceInfo.getCid();
		k2 = "";
		k3 = deviceInfo.getAndroidId();
		k4 = deviceInfo.getSerialNumber();
		k5 = deviceInfo.getCpuSerial();
		k6 = deviceInfo.getMacAddress();
		k7 = deviceInfo.getOsVersion();
		k8 = deviceInfo.getSdkInt();
		k9 = deviceInfo.getModel();
		k10 = deviceInfo.getManufacturer();
		k11 = deviceInfo.getLocale();
		k12 = deviceInfo.getNetworkOperator();
		k13 = deviceInfo.getPlatformId();
		k14 = deviceInfo.getPackageName(context);
		k15 = deviceInfo.getChannel();
		k16 = deviceInfo.getVersionCode();
		String k17 = deviceInfo.getVersionName();
		
		int iType = config.type;
		int iSubType = config.subType;
		int iThirdType = config.thirdType;
		String message = config.message;
		String contact = config.contact;
		
		// The keys are written in a fixed order: k1 to k17, then iType, iSubType, iThirdType,
		// message and contact. A JSONException is caught and ignored, and the stringer's text is
		// returned as it stands.
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			{
				stringer.key("k1");
				stringer.value(k1);
				stringer.key("k2");
				stringer.value(k2);
				stringer.key("k3");
				stringer.value(k3);
				stringer.key("k4");
				stringer.value(k4);
				stringer.key("k5");
				stringer.value(k5);
				stringer.key("k6");
				stringer.value(k6);
				stringer.key("k7");
				stringer.value(k7);
				stringer.key("k8");
				stringer.value(k8);
				stringer.key("k9");
				stringer.value(k9);
				stringer.key("k10");
				stringer.value(k10);
				stringer.key("k11");
				stringer.value(k11);
				stringer.key("k12");
				stringer.value(k12);
				stringer.key("k13");
				stringer.value(k13);
				stringer.key("k14");
				stringer.value(k14);
				stringer.key("k15");
				stringer.value(k15);
				stringer.key("k16");
				stringer.value(k16);
				stringer.key("k17");
				stringer.value(k17);

				stringer.key("iType");
				stringer.value(iType);
				stringer.key("iSubType");
				stringer.value(iSubType);
				stringer.key("iThirdType");
				stringer.value(iThirdType);
				stringer.key("message");
				stringer.value(message);
				stringer.key("contact");
				stringer.value(contact);
			}
			stringer.endObject();
		} catch (JSONException ex) {
		}
		return stringer.toString();
	}

}
