package velravo.vhs.healthrun.entity;

public class TextTripleWriter extends TextTriad {
}
