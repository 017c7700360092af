// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), which no registry serves. A share target by
// name, and the parameters of one share.
package cn.sharesdk.framework;

import java.util.HashMap;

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

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setFilePath(String filePath) {
			params.put("filePath", filePath);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setComment(String comment) {
			params.put("comment", comment);
		}

		public void setAddress(String address) {
			params.put("address", address);
		}

		public void setVenueName(String venueName) {
			params.put("venueName", venueName);
		}

		public void setVenueDescription(String venueDescription) {
			params.put("venueDescription", venueDescription);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		/** What the share would send, by parameter name. */
		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(params);
		}
	}
}
