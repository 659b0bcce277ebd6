/*
 * Plain holder of one port's settings in package-private fields with no methods; most numeric
 * values are kept as text rather than numbers.
 */
package app.dorvilix;

public class PortSettings {

    long elapsedMillis = 0;
    long totalMillis = 0;
    int pageCount = 0;

    int count;
    String offset;
    String minValue;
    String maxValue;
    String highLimit;
    String lowLimit;
    int precision;
    short mode;
    String rate;
    String gain;
    String scale;
    String alarmLimit;
    String label;
    String notes;
    String unit;
    boolean enabled;

    /**
     * The constructor does not set count or unit, so a new instance has count 0 and unit null.
     */
    public PortSettings() {
        this.precision = 1;
        this.mode = 0;
        this.minValue = "0.0";
        this.maxValue = "0.0";
        this.offset = "0.0";
        this.gain = "0.0";
        this.scale = "0.0";
        this.rate = "0.0";
        this.highLimit = "50.0";
        this.lowLimit = "50.0";
        this.alarmLimit = "50.0";
        this.label = "";
        this.notes = "";
        this.enabled = false;
    }
}
