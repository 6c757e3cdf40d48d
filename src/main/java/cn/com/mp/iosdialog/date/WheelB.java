package cn.com.mp.iosdialog.date;

/**
 * Placeholder for a blood-type wheel: the missing-person screens declare a field of this type but
 * pick the blood type with their own wheel dialog, so it has no members.
 */
public class WheelB {
}
