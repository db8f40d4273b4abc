/*
 * A get and set pair; implementers decide where the key is kept.
 */
package garsatia.appplugin.groupcard.widget.carousel;

/** One item of a carousel; its scene key names the scene (card) it shows. */
public interface CarouselItem {
    String getSceneKey();

    void setSceneKey(String key);
}
