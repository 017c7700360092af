package velravo.vhs.healthrun.entity;

public class TextSextetHolder extends TextSextet {
    public TextSextetHolder() {
        setText3("");
    }
}
