// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), which no registry serves. A share target by
// name, and the parameters of one share: with no share services, only the image path is kept (a
// missing image file fails the share).
package cn.sharesdk.framework;

public abstract class Platform {

	/** The action a share's result reports. */
	public static final int ACTION_SHARE = 9;
	/** Share type: a web page (its url as a link). */
	public static final int SHARE_WEBPAGE = 4;

	private final String name;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {

		private String imagePath;

		public void setText(String text) {
		}

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setUrl(String url) {
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setFilePath(String filePath) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setComment(String comment) {
		}

		public void setAddress(String address) {
		}

		public void setVenueName(String venueName) {
		}

		public void setVenueDescription(String venueDescription) {
		}

		public void setShareType(int shareType) {
		}
	}
}
