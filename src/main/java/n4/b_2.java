/*
 * An empty class with only a public no-argument constructor.
 */
package n4;

public class b_2 {
    public b_2() {
    }

}
