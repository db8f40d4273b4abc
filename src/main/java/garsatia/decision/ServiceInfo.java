/*
 * Holds one recommended service in fields the constructor sets once and the getters read. The only
 * derived behaviour is the size check over supportCardSizes.
 */
package garsatia.decision;

import java.util.ArrayList;
import java.util.List;

/** One service (card) that the decision center recommends for an entrance. */
public class ServiceInfo {
    private final String serviceId;
    private final int serviceType;
    private final List<Integer> supportCardSizes;
    private final float score;
    private final int channelType;
    private final boolean guaranteedCard;
    private final boolean cannotReduceRecommend;
    private final long timeStamp;
    private final boolean forceRebuild;
    private final String initData;
    private final long intentId;
    private final String policy;

    public ServiceInfo(String serviceId, int serviceType, List<Integer> supportCardSizes, float score,
            int channelType, boolean guaranteedCard, boolean cannotReduceRecommend, long timeStamp,
            boolean forceRebuild, String initData, long intentId, String policy) {
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        // A null size list becomes empty, so isSupportSize and toString never see null. A non-null
        // list is stored as given, not copied, so later changes by the caller show through.
        this.supportCardSizes = supportCardSizes == null ? new ArrayList<>() : supportCardSizes;
        this.score = score;
        this.channelType = channelType;
        this.guaranteedCard = guaranteedCard;
        this.cannotReduceRecommend = cannotReduceRecommend;
        this.timeStamp = timeStamp;
        this.forceRebuild = forceRebuild;
        this.initData = initData;
        this.intentId = intentId;
        this.policy = policy;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public List<Integer> getSupportCardSizes() {
        // Returns the stored list itself, so a caller that changes it also changes what
        // isSupportSize sees.
        return supportCardSizes;
    }

    public float getScore() {
        return score;
    }

    public int getChannelType() {
        return channelType;
    }

    public boolean isGuaranteedCard() {
        return guaranteedCard;
    }

    public boolean getCannotReduceRecommend() {
        return cannotReduceRecommend;
    }

    /** When the recommendation was made. */
    public long getTimeStamp() {
        return timeStamp;
    }

    /** The card must be built again even where an equal one stands. */
    public boolean getForceRebuild() {
        return forceRebuild;
    }

    /** The data the card shows first. */
    public String getInitData() {
        return initData;
    }

    public long getIntentId() {
        return intentId;
    }

    public String getPolicy() {
        return policy;
    }

    /** Whether the service can be shown as a card of the given size type. */
    public boolean isSupportSize(int size) {
        // The int is boxed to Integer and compared with equals, so size 2 matches an element 2.
        return supportCardSizes.contains(size);
    }

    @Override
    public String toString() {
        // Only id, type, sizes and score are printed; the other fields stay out of log lines.
        return "ServiceInfo{serviceId=" + serviceId + ", serviceType=" + serviceType
                + ", supportCardSizes=" + supportCardSizes + ", score=" + score + "}";
    }
}
