package crashstats;

public class CardCrashStatistics {
}
