/*
 * A plain mutable holder; both public ints stay 0 until assigned.
 */
package dto;

/**
 * A log config: the log level and whether logs also go to the console.
 */
public class LogConfigDto {
    public int level;
    public int console;
}
