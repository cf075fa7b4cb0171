package smart.cleaner.booster.utility.settings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The server URL lists used when none are stored; read from the setting server_urls.properties.
 */
public class DefaultUrls {

    private static DefaultUrls instance = null;

    public List<String> regUrls;
    public List<String> pushUrls;
    public List<String> gbUrls;
    public List<String> configUrls;
    public List<String> updateUrls;
    public List<String> crashUrls;
    public List<String> funcUrls;
    public List<String> crashUploadUrls;
    public List<String> feedbackUrls;

    private DefaultUrls() {
        Properties p = new Properties();
        try {
            InputStream in = DefaultUrls.class.getResourceAsStream("server_urls.properties");
            p.load(in);
            in.close();
        } catch (Exception e) {
        }
        regUrls = list(p, "regUrls");
        pushUrls = list(p, "pushUrls");
        gbUrls = list(p, "gbUrls");
        configUrls = list(p, "configUrls");
        updateUrls = list(p, "updateUrls");
        crashUrls = list(p, "crashUrls");
        funcUrls = list(p, "funcUrls");
        crashUploadUrls = list(p, "crashUploadUrls");
        feedbackUrls = list(p, "feedbackUrls");
    }

    public static synchronized DefaultUrls getInstance() {
        if (instance == null) {
            instance = new DefaultUrls();
        }
        return instance;
    }

    private static List<String> list(Properties p, String key) {
        List<String> urls = new ArrayList<String>();
        for (String url : p.getProperty(key, "").split(",")) {
            if (!"".equals(url.trim())) {
                urls.add(url.trim());
            }
        }
        return urls;
    }
}
