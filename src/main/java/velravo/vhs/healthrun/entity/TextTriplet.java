/*
 * Same code, name and data slots as TextTriple, with nothing added.
 */
package velravo.vhs.healthrun.entity;

public class TextTriplet extends TextTriple {
}
