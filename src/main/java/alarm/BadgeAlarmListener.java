package alarm;

public class BadgeAlarmListener {
    public BadgeAlarmListener(Object p0) {
    }

}
