/*
 * Three-text record that adds no fields or behaviour of its own.
 */
package velravo.vhs.healthrun.entity;

public class Category extends TextTriad {
}
