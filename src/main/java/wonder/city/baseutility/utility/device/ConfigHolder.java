/*
 * Mutable holder for a label, a value, an extra string, a count and an enabled flag. Only value
 * and extra can be read back; label, count and enabled have setters but no getters.
 */
package wonder.city.baseutility.utility.device;

public class ConfigHolder {
    private String label;
    private String value;
    private String extra;
    private int count;
    /**
     * Starts false until setEnabled is called.
     */
    private boolean enabled = false;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
