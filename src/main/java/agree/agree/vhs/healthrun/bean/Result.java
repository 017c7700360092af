/*
 * Declares an empty class with no fields or methods, so its instances carry no state.
 */
package agree.agree.vhs.healthrun.bean;

public class Result {
}
