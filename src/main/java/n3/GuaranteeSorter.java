/*
 * Sorts the list in place; List.sort is stable, so cards with equal scores keep their order.
 */
package n3;

import garsatia.decision.ServiceInfo;

import java.util.List;

/** Orders the guarantee cards that fill an entrance: highest score first. */
public class GuaranteeSorter {
    public static void sort(List<ServiceInfo> cards) {
        cards.sort((a, b) -> Float.compare(b.getScore(), a.getScore()));
    }
}
