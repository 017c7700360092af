/*
 * MixedRecord with nothing added: two texts, two ints, longitude and latitude.
 */
package velravo.vhs.healthrun.entity;

public class TrackPoint extends MixedRecord {
}
