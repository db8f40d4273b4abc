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

    public ServiceInfo(String serviceId, int serviceType, List<Integer> supportCardSizes, float score,
            int channelType, boolean guaranteedCard, boolean cannotReduceRecommend) {
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.supportCardSizes = supportCardSizes == null ? new ArrayList<>() : supportCardSizes;
        this.score = score;
        this.channelType = channelType;
        this.guaranteedCard = guaranteedCard;
        this.cannotReduceRecommend = cannotReduceRecommend;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public List<Integer> getSupportCardSizes() {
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

    /** Whether the service can be shown as a card of the given size type. */
    public boolean isSupportSize(int size) {
        return supportCardSizes.contains(size);
    }

    @Override
    public String toString() {
        return "ServiceInfo{serviceId=" + serviceId + ", serviceType=" + serviceType
                + ", supportCardSizes=" + supportCardSizes + ", score=" + score + "}";
    }
}
