/*
 * Has no fields, so an instance carries meaning only through its type.
 */
package agree.agree.vhs.healthrun.bean;

public class DialogEvenBusBean {
}
