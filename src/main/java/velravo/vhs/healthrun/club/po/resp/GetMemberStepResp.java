/*
 * A member's step count and distance for one sportDate, adding handMac to the fields inherited
 * from BaseResp.
 */
package velravo.vhs.healthrun.club.po.resp;

/**
 * @see 获取会员每天的步数
 */
public class GetMemberStepResp extends BaseResp {

	private String handMac;
	private Double km;
	/**
	 * A String, not a Date, so populateFromJson copies the text as is rather than parsing it.
	 */
	private String sportDate;
	private Integer step;

	public String getHandMac() {
		return handMac;
	}

	public Double getKm() {
		return km;
	}

	public String getSportDate() {
		return sportDate;
	}

	public Integer getStep() {
		return step;
	}

	public void setHandMac(String handMac) {
		this.handMac = handMac;
	}

	public void setKm(Double km) {
		this.km = km;
	}

	public void setSportDate(String sportDate) {
		this.sportDate = sportDate;
	}

	public void setStep(Integer step) {
		this.step = step;
	}

}
