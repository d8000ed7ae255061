package fr.zenberel.modules.inform.core.model;

/**
 * The reporting user, as stored on the device: the e-mail address reports are sent with and
 * looked up by.
 */
public class UserProfile {

	/**
	 * Starts empty rather than null. setEmail can still store null, which getProfile turns back
	 * into "".
	 */
	private String email = "";

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
