package velravo.vhs.healthrun.entity;

/**
 * 带开关的名称（如闹钟的星期）。
 */
public class NamedFlag {
	private String text1;
	private boolean enabled;

	public NamedFlag(String text1, boolean enabled) {
		this.text1 = text1;
		this.enabled = enabled;
	}

	public String getText1() {
		return text1;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
