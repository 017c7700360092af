package velravo.vhs.healthrun.entity;

public class DoublePair extends MixedRecord {
}
